/*
 * A VideoView that stores a chosen display mode and measures itself to the sizes offered by its
 * parent's measure specs.
 */
package com.evbedex.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoPlayer extends VideoView {
    public DisplayMode displayMode;

    public enum DisplayMode {
        ORIGINAL,
        FULL_SCREEN,
        ZOOM
    }

    public VideoPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for exact or at-most specs and 0 when unspecified;
        // the mode checks below leave both sizes unchanged.
        int defaultSize = getDefaultSize(0, widthMeasureSpec);
        int defaultSize2 = getDefaultSize(0, heightMeasureSpec);
        if (this.displayMode == DisplayMode.ORIGINAL) {
        } else if (this.displayMode == DisplayMode.FULL_SCREEN) {
        } else if (this.displayMode == DisplayMode.ZOOM) {
        }
        setMeasuredDimension(defaultSize, defaultSize2);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }
}
