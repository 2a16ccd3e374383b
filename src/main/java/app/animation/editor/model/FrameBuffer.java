package app.animation.editor.model;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The picture to animate with its layers, and the strokes that give its motion: the anchors of
 * StrokeLoader plus every layer added. The flow field and pixels are cached until flush().
 */
public class FrameBuffer {
    /** The flow is worked out on a grid of this step and interpolated between. */
    public static final int gridStep = 4;

    public final Bitmap source;
    public final List<Layer> layers = new CopyOnWriteArrayList<>();
    public final List<Layer> strokes = new CopyOnWriteArrayList<>();
    public Bitmap base;

    private float[] flow;
    private int[] pixels;

    public FrameBuffer(Bitmap source) {
        this.source = source;
        strokes.addAll(StrokeLoader.load(source));
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
        strokes.add(layer);
        flush();
    }

    /** Drops the layers and their strokes, keeping the anchors. */
    public void clear() {
        layers.clear();
        strokes.clear();
        strokes.addAll(StrokeLoader.load(source));
        flush();
    }

    public void setBase(Bitmap base) {
        this.base = base;
    }

    /** Drops what a preview cached, so the next frame follows the current strokes. */
    public void flush() {
        flow = null;
        pixels = null;
    }

    public synchronized int[] pixels() {
        if (pixels == null) {
            pixels = new int[source.getWidth() * source.getHeight()];
            source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        }
        return pixels;
    }

    /**
     * The motion of each pixel over one loop, as dx, dy pairs: the strokes' motions weighted by the
     * inverse square of their distance, so a pixel on a stroke moves as that stroke does.
     */
    public synchronized float[] flow() {
        if (flow != null) {
            return flow;
        }
        int width = source.getWidth(), height = source.getHeight();
        int gridWidth = (width - 1) / gridStep + 2, gridHeight = (height - 1) / gridStep + 2;
        float[] grid = new float[gridWidth * gridHeight * 2];
        for (int gy = 0; gy < gridHeight; gy++) {
            for (int gx = 0; gx < gridWidth; gx++) {
                flowAt(gx * gridStep, gy * gridStep, grid, (gy * gridWidth + gx) * 2);
            }
        }
        flow = new float[width * height * 2];
        for (int y = 0; y < height; y++) {
            int gy = y / gridStep;
            float fy = (y % gridStep) / (float) gridStep;
            for (int x = 0; x < width; x++) {
                int gx = x / gridStep;
                float fx = (x % gridStep) / (float) gridStep;
                int i00 = (gy * gridWidth + gx) * 2, i10 = i00 + 2;
                int i01 = i00 + gridWidth * 2, i11 = i01 + 2;
                for (int c = 0; c < 2; c++) {
                    float top = grid[i00 + c] + (grid[i10 + c] - grid[i00 + c]) * fx;
                    float bottom = grid[i01 + c] + (grid[i11 + c] - grid[i01 + c]) * fx;
                    flow[(y * width + x) * 2 + c] = top + (bottom - top) * fy;
                }
            }
        }
        return flow;
    }

    /** Writes the flow at (px, py) into out[at], out[at + 1]. */
    public void flowAt(float px, float py, float[] out, int at) {
        double sumX = 0, sumY = 0, sumWeight = 0;
        for (Layer stroke : strokes) {
            double distance = (stroke.x - px) * (stroke.x - px) + (stroke.y - py) * (stroke.y - py);
            if (distance < 1e-6) {
                out[at] = stroke.dx();
                out[at + 1] = stroke.dy();
                return;
            }
            double weight = 1.0 / distance;
            sumX += weight * stroke.dx();
            sumY += weight * stroke.dy();
            sumWeight += weight;
        }
        out[at] = sumWeight == 0 ? 0f : (float) (sumX / sumWeight);
        out[at + 1] = sumWeight == 0 ? 0f : (float) (sumY / sumWeight);
    }

    /** The base picture where it stays still (it moves less than half a pixel), clear elsewhere. */
    public Bitmap toBitmap(Bitmap.Config config) {
        Bitmap picture = base != null ? base : source;
        int width = picture.getWidth(), height = picture.getHeight();
        int[] still = new int[width * height];
        picture.getPixels(still, 0, width, 0, 0, width, height);
        float[] motion = flow();
        for (int i = 0; i < still.length; i++) {
            if (Math.hypot(motion[i * 2], motion[i * 2 + 1]) >= 0.5) {
                still[i] = 0;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.setPixels(still, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
