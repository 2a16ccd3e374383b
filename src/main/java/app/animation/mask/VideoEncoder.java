/*
 * Opens an MP4 sequence encoder on a file at a whole-number frame rate and turns each Android
 * bitmap into an RGB picture for it, scaling it first when its size differs. finish must run after
 * the last frame to close the file.
 */
package app.animation.mask;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/** Writes frames into an H.264 MP4 file (jcodec). */
public class VideoEncoder {
    public final int width, height;
    public final int durationMs;
    private final SequenceEncoder encoder;

    public VideoEncoder(File file, int width, int height, float fps, int durationMs) throws IOException {
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        // The frame rate is rounded to whole frames per second, so 29.97 becomes 30.
        this.encoder = SequenceEncoder.createSequenceEncoder(file, Math.round(fps));
    }

    /** Adds one frame; it is scaled to the video's size when it differs. */
    public void addFrame(Bitmap frame) throws IOException {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < argb.length; i++) {
            // Each 0-255 channel is shifted by 128 into the signed byte range, so 0 becomes -128
            // and 255 becomes 127.
            rgb[i * 3] = (byte) (((argb[i] >> 16) & 0xff) - 128);
            rgb[i * 3 + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
            rgb[i * 3 + 2] = (byte) ((argb[i] & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    public void finish() throws IOException {
        encoder.finish();
    }
}
