package app.animation.editor.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A point on the photo, in editing-bitmap pixels: a fixed point that holds its pixels still, or the
 * start of a motion arrow whose end is (endX, endY).
 */
public class Layer {
    public static final float radius = 12f;

    public long id;
    public float x, y;
    public float originX, originY;
    public float endX, endY;
    public boolean fixed;
    public boolean selected;

    public Layer(float x, float y, boolean fixed) {
        this(x, y, x, y);
        this.fixed = fixed;
    }

    public Layer(float x1, float y1, float x2, float y2) {
        this.x = this.originX = x1;
        this.y = this.originY = y1;
        this.endX = x2;
        this.endY = y2;
    }

    /** Moves the end of the arrow to the touch point. */
    public void snapTo(float x, float y) {
        endX = x;
        endY = y;
    }

    public double distanceTo(Layer other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    /** The motion of this point over one loop, in pixels; none for a fixed point. */
    public float dx() {
        return fixed ? 0f : endX - x;
    }

    public float dy() {
        return fixed ? 0f : endY - y;
    }

    /** A copy at another scale, e.g. the export size. */
    public Layer render(float scale) {
        Layer copy = new Layer(x * scale, y * scale, endX * scale, endY * scale);
        copy.fixed = fixed;
        copy.id = id;
        return copy;
    }

    /** The point itself: red for a fixed point, white for an arrow, yellow when selected. */
    public void draw(Canvas canvas, int alpha, float zoom) {
        Paint paint = paint(Paint.Style.FILL, selected ? Color.YELLOW : fixed ? Color.RED : Color.WHITE, alpha);
        canvas.drawCircle(x, y, radius / zoom, paint);
        if (!fixed) {
            canvas.drawCircle(endX, endY, radius / 2f / zoom, paint);
        }
    }

    /** The arrow from its origin to its end. */
    public void drawGuide(Canvas canvas, int alpha, float zoom) {
        Paint paint = paint(Paint.Style.STROKE, selected ? Color.YELLOW : Color.WHITE, alpha);
        paint.setStrokeWidth(4f / zoom);
        canvas.drawLine(originX, originY, endX, endY, paint);
    }

    public void drawOutline(Canvas canvas, int alpha, float zoom) {
        Paint paint = paint(Paint.Style.STROKE, Color.BLACK, alpha);
        paint.setStrokeWidth(2f / zoom);
        canvas.drawCircle(x, y, radius / zoom, paint);
    }

    private static Paint paint(Paint.Style style, int color, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }
}
