package app.animation.mask;

import android.graphics.Bitmap;

import app.animation.editor.model.Layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The editing steps of the open project, newest last: layers added or removed, mask edits. */
public class HistoryManager {
    public static final int maxSteps = 20;

    public static HistoryManager instance;

    public final List<Step> steps = new ArrayList<>();

    public static class Step {
        public final List<Layer> layers;
        public final Bitmap bitmap;
        public final boolean added;

        Step(List<Layer> layers, Bitmap bitmap, boolean added) {
            this.layers = layers;
            this.bitmap = bitmap;
            this.added = added;
        }
    }

    public void clear() {
        steps.clear();
    }

    public void recordLayer(Layer layer, boolean added) {
        record(Collections.singletonList(layer), added);
    }

    public void recordLayers(List<Layer> layers, boolean added) {
        record(layers, added);
    }

    public void record(List<Layer> layers, boolean added) {
        push(new Step(new ArrayList<>(layers), null, added));
    }

    /** Keeps the mask as it was before an edit; erase is true for the erase brush. */
    public void recordBitmap(Bitmap before, boolean erase) {
        push(new Step(Collections.<Layer>emptyList(), before, erase));
    }

    private void push(Step step) {
        steps.add(step);
        if (steps.size() > maxSteps) {
            steps.remove(0);
        }
    }
}
