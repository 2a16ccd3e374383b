package com.evbedex.photoeditor.Views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The magnifier: the editor's picture around (focusX, focusY), shown at scale through matrix. */
public class LupaView extends ImageView {
    public float focusX, focusY;
    public float scale = 2f;
    public float zoomFactor = 2f;
    public float maxScale = 6f;
    public Matrix matrix = new Matrix();

    public LupaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }
}
