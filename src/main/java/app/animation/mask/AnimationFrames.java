package app.animation.mask;

import android.graphics.Bitmap;

import app.animation.editor.model.FrameBuffer;

/**
 * Frames of the loop: the picture with each pixel moved along the flow of its strokes. Two phases
 * half a loop apart, weighted by alphaAt, blend into a loop without a jump.
 */
public class AnimationFrames {
    private static AnimationFrames instance;

    public static synchronized AnimationFrames getInstance() {
        if (instance == null) {
            instance = new AnimationFrames();
        }
        return instance;
    }

    /** Where in the loop timeMs falls, from 0 up to 1. */
    public static float phase(int durationMs, float timeMs) {
        float time = timeMs % durationMs;
        return (time < 0 ? time + durationMs : time) / durationMs;
    }

    /**
     * The picture at timeMs (snapped to its frame at fps): each pixel shows the source pixel that
     * the flow has carried there by this phase. Clear pixels of the source (masked areas) stay clear.
     */
    public Bitmap frameAt(FrameBuffer buffer, int durationMs, float fps, float timeMs, Bitmap.Config config) {
        float frameTime = Math.round(timeMs * fps / 1000f) * 1000f / fps;
        float phase = phase(durationMs, frameTime);
        int width = buffer.source.getWidth(), height = buffer.source.getHeight();
        int[] source = buffer.pixels();
        float[] flow = buffer.flow();
        int[] frame = new int[source.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (source[i] >>> 24 == 0) {
                    continue;
                }
                int sx = Math.round(x - phase * flow[i * 2]);
                int sy = Math.round(y - phase * flow[i * 2 + 1]);
                sx = Math.max(0, Math.min(width - 1, sx));
                sy = Math.max(0, Math.min(height - 1, sy));
                int from = source[sy * width + sx];
                frame[i] = from >>> 24 == 0 ? source[i] : from;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.setPixels(frame, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The 0-255 weight of the frame at timeMs: none at the start of the loop, where the motion
     * restarts, full half way, so it and the frame half a loop later always add up to 255.
     */
    public int alphaAt(int durationMs, float timeMs) {
        return Math.round(255f * (1f - Math.abs(2f * phase(durationMs, timeMs) - 1f)));
    }
}
