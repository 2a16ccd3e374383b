package app.animation.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;

import app.animation.editor.model.FrameBuffer;
import app.animation.editor.model.Layer;
import app.animation.editor.model.Project;

import java.util.ArrayList;
import java.util.List;

/** The open project at editing size, its layers, and the preview loop. */
public class Editor {
    public static final float previewFps = 15f;
    /** How near (in pixels) a touch must be to a layer to hit it. */
    public static final float hitRadius = 20f;

    public static Editor instance;

    public Bitmap bitmap;
    public Canvas canvas;
    public FrameBuffer frameBuffer;
    public Layer tempLayer;
    public CountDownTimer timer;
    /** Length of the preview loop, in ms. */
    public int speed;
    public EditorListener listener;

    public interface EditorListener {
        /** A frame of the preview loop is ready to be shown. */
        void onFrame(Bitmap frame);
    }

    public Editor(Project project) {
        setProject(project);
    }

    public void setProject(Project project) {
        bitmap = project.image.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        frameBuffer = new FrameBuffer(bitmap);
        for (Layer layer : project.layers) {
            frameBuffer.addLayer(layer);
        }
        tempLayer = null;
        speed = project.durationMs;
    }

    /** True when a layer other than this one lies within hitRadius of it. */
    public boolean hitTest(Layer layer) {
        for (Layer other : frameBuffer.layers) {
            if (other != layer && other.distanceTo(layer) <= hitRadius) {
                return true;
            }
        }
        return false;
    }

    public List<Layer> selectedLayers() {
        List<Layer> selected = new ArrayList<>();
        for (Layer layer : frameBuffer.layers) {
            if (layer.selected) {
                selected.add(layer);
            }
        }
        return selected;
    }

    /** Starts the preview loop over, at the current speed and strokes. */
    public void refresh() {
        if (timer != null) {
            timer.cancel();
        }
        frameBuffer.flush();
        final long start = System.currentTimeMillis();
        timer = new CountDownTimer(Integer.MAX_VALUE, Math.round(1000f / previewFps)) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onFrame(frameAt(System.currentTimeMillis() - start));
                }
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    /** The preview at timeMs: two phases half a loop apart blended, masked areas held still. */
    public Bitmap frameAt(float timeMs) {
        AnimationFrames frames = AnimationFrames.getInstance();
        float later = timeMs + speed / 2f;
        Bitmap frame = frames.frameAt(frameBuffer, speed, previewFps, timeMs, Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(frames.alphaAt(speed, later));
        frameCanvas.drawBitmap(frames.frameAt(frameBuffer, speed, previewFps, later, Bitmap.Config.ARGB_8888), 0, 0, paint);
        Bitmap mask = MaskTool.currentBitmap();
        if (mask != null) {
            frameCanvas.drawBitmap(ImageUtils.applyMaskIn(bitmap, mask, Bitmap.Config.ARGB_8888), 0, 0, null);
        }
        return frame;
    }
}
