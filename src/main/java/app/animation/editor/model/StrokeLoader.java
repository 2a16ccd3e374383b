/*
 * Builds 32 fixed anchors, 8 per side, walking the border clockwise from the top-left corner; each
 * side's first sample is its corner. Example: width 101 puts top samples at x 0, 12.5, up to 87.5.
 */
package app.animation.editor.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** The anchor samples every animation starts from: the picture's borders hold still. */
public class StrokeLoader {
    public static final int samplesPerSide = 8;

    public static List<Layer> load(Bitmap source) {
        List<Layer> anchors = new ArrayList<>();
        float right = source.getWidth() - 1, bottom = source.getHeight() - 1;
        for (int i = 0; i < samplesPerSide; i++) {
            float along = i / (float) samplesPerSide;
            anchors.add(new Layer(along * right, 0f, true));
            anchors.add(new Layer(right, along * bottom, true));
            anchors.add(new Layer(right - along * right, bottom, true));
            anchors.add(new Layer(0f, bottom - along * bottom, true));
        }
        return anchors;
    }
}
