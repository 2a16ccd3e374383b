/*
 * Shows a picture fitted and centred in the view, then scaled by a zoom from 1 to 8 about the
 * point where the last pinch was centred. Each pinch, picture change or size change rebuilds the
 * image matrix from scratch, so the matrix always matches the current zoom and focus. Pinches are
 * read only while zoom is enabled, and a listener can follow each scale step after the view has
 * updated.
 */
package com.evbedex.photoeditor.Views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The editor's picture, fitted to the view; while zoom is on, a pinch zooms it about the fingers.
 * The activity maps touches to picture pixels through getImageMatrix().
 */
public class ZoomView extends ImageView {
    public static final float maxZoom = 8f;

    /**
     * Zoom and focus persist between pinches; a new pinch multiplies the current zoom.
     */
    private float zoom = 1f;
    private float focusX, focusY;
    private boolean zoomAtivado;
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;
    private final ScaleGestureDetector detector;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Clamped to 1 to 8: zoom 6 times a factor of 1.5 gives 9, which becomes 8.
                zoom = Math.max(1f, Math.min(maxZoom, zoom * gesture.getScaleFactor()));
                focusX = gesture.getFocusX();
                focusY = gesture.getFocusY();
                updateMatrix();
                if (scaleListener != null) {
                    // The outside listener is called after the matrix is updated, so it sees the
                    // new zoom.
                    scaleListener.onScale(gesture);
                }
                return true;
            }
        });
    }

    public void setZoomAtivado(boolean enabled) {
        zoomAtivado = enabled;
    }

    public float getZoomScale() {
        return zoom;
    }

    public void resetZoom() {
        // Focus is kept, but at zoom 1 it has no effect.
        zoom = 1f;
        updateMatrix();
    }

    public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener listener) {
        scaleListener = listener;
    }

    /** The pinch is seen before the touch listener, which consumes the moves. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomAtivado) {
            detector.onTouchEvent(event);
        }
        // The event always goes on to the view's own handling, pinch or not.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Layout changes the view's size, so the fit has to be worked out again.
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Before layout or without a picture there is nothing to fit to.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio: a 1080x720 picture in a 540x540 view scales by 0.5 and
        // sits 90 pixels down.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Zoom is applied after the fit, about the pinch focus in view coordinates.
        matrix.postScale(zoom, zoom, focusX, focusY);
        setImageMatrix(matrix);
    }
}
