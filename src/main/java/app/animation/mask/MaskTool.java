/*
 * Drives the animation editor's tool bar. Button clicks set a numeric mode, show the matching size
 * or speed panel, and pass preview bitmaps to a ToolCallback. The code casts that callback to
 * PreviewCallback to reach the owning screen's editor, project, zoom view and menu.
 * setToInitialState must run before anything else, once the static activity is set, because it
 * finds every view, builds the paints and the MaskBuffer, and attaches the listeners.
 * startPlayback and dismiss start and stop preview playback, and the speed bar saves the chosen
 * duration to the project. Touch handling calls createEraseBitmap and createMaskBitmap to add to
 * or cut from the shared MaskBuffer bitmap, and calls selectInside to mark layers in the frame
 * buffer.
 */
package app.animation.mask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.animation.editor.model.FrameBuffer;
import app.animation.editor.model.Layer;
import app.animation.editor.model.Project;
import app.animation.editor.model.StrokeLoader;

import com.evbedex.photoeditor.AddAnimationActivity.PreviewCallback;
import com.evbedex.photoeditor.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaskTool implements View.OnClickListener{

    /**
     * Upper bound for sequenceSize: round(80 * 3) = 240.
     */
    public static final int maxSize = Math.round(80 * 3f);
    /**
     * Lower bound for sequenceSize: round(8 * 3) = 24. With maxSize, this gives the sequence bar a
     * range of 216.
     */
    public static final int minSize = Math.round(8 * 3f);
    /**
     * Starting sequenceSize: round(64 * 1) = 64, which puts the sequence bar at progress 40.
     */
    public static final int defaultSize = Math.round(64 * 1f);

    /**
     * Last point passed to createMaskBitmap or createEraseBitmap. It is stored even when
     * createMaskBitmap returns null.
     */
    public float touchX;
    public float touchY;

    /**
     * Only selectInside sets hasSelection, and it sets it to true. clearSelection does not change
     * it.
     */
    public boolean active = false;
    public boolean hasSelection = false;
    /**
     * startPlayback sets this to true. dismiss, setToolsEnabled and setToInitialState set it to
     * false.
     */
    public boolean previewing = false;
    public boolean showBrush = false;

    /**
     * Brush radius in pixels. The size bar keeps it between 3 and 100 as progress + 3, so the
     * default of 20 shows as progress 17.
     */
    public int brushSize = 20;
    /**
     * Length used by createSequenceBitmap. The size bar keeps it between minSize and maxSize while
     * in mode 5.
     */
    public int sequenceSize = defaultSize;
    /**
     * Preview duration in milliseconds. The speed listener keeps it between 2000 and 10000 as
     * 10000 minus the progress.
     */
    public int speed = 10000;
    // 0 none, 1 movement, 2 stabilize, 3 mask, 4 select, 5 sequence, 6 erase, 7 zoom
    public int mode = 0;
    /**
     * Alpha that setToInitialState gives the buffer's overlay paint. getDefaultAlpha returns it.
     */
    public int alpha = 150;
    public boolean enabled = true;

    /**
     * Shared instance that the static accessors read. createBrushIcon, createMaskBitmap and the
     * blur filter take the brush size from here rather than from this.
     */
    public static MaskTool instance;
    /**
     * Outline width of the brush icon. createBrushIcon also adds it twice to the icon's side.
     */
    public static float strokeWidth = 4f;
    /**
     * Must be set before setToInitialState, which looks up every view through it.
     */
    public static Activity activity;
    public Paint outlinePaint;
    public Paint strokePaint;
    public Paint fillPaint;

    public RelativeLayout maskSubTool;
    public SeekBar sizeSeekBar;
    public RelativeLayout speedSubTool;
    public SeekBar speedSeekBar;
    public ImageView speedIndicator;

    /**
     * Holds the mask bitmap and its canvas. setToInitialState replaces it with a fresh, empty
     * buffer.
     */
    public MaskBuffer buffer;
    /**
     * Receives brush and sequence previews. Every use casts it to PreviewCallback, so any other
     * implementation fails with a ClassCastException.
     */
    public ToolCallback callback;

    public ImageView stabilizeButton;

    public ImageView movementButton;

    public ImageView sequenceButton;


    public ImageView selectButton;

    public ImageView zoomButton;

    public ImageButton deleteButton;

    public ImageView maskButton;

    public ImageView eraseButton;

    /**
     * Returns null when no instance exists, and also before the first createEraseBitmap call
     * allocates the mask.
     */
    public static Bitmap currentBitmap() {
        return instance != null ? instance.buffer.bitmap : null;
    }

    /**
     * Falls back to 150, the same value as the alpha field's default, when no instance exists.
     */
    public static int getDefaultAlpha() {
        if (instance == null)
            return 150;

        return instance.alpha;
    }

    /**
     * Hides the size panel, speed panel and delete button, then switches on the clicked view's id.
     * Each tool button stops playback through dismiss and sets mode. Most also clear the layer
     * selection and turn zoom off. The zoom button keeps the selection and turns zoom on. Any
     * unknown id only sets mode to 0.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        maskSubTool.setVisibility(View.INVISIBLE);
        speedSubTool.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            // Deletes the selected layers from the stored project, rebuilds the frame buffer
            // without them, records the change in history and refreshes the screen. The delete
            // button stays hidden afterwards.
            case R.id.btDelete: {
                dismiss();
                PreviewCallback callback = (PreviewCallback) this.callback;
                List<Layer> layers = callback.owner.editor.selectedLayers();
                // With nothing selected, the store, frame buffer and history are left untouched,
                // but the screen is still refreshed.
                if (!layers.isEmpty()) {
                    callback.owner.project.removeLayers(callback.owner.projectStore,layers);

                    // drop the selected layers and rebuild the frame buffer from the remaining ones
                    Editor editor = callback.owner.editor;
                    List<Layer> selected = editor.selectedLayers();
                    FrameBuffer frameBuffer = editor.frameBuffer;
                    frameBuffer.layers.removeAll(selected);
                    // The remaining layers are copied before the clear below, since the clear
                    // would otherwise empty the list this loop needs to re-add.
                    CopyOnWriteArrayList<Layer> remaining = new CopyOnWriteArrayList<>(frameBuffer.layers);
                    frameBuffer.strokes.clear();
                    frameBuffer.layers.clear();
                    // Strokes are reloaded from the frame buffer's source, and then each remaining
                    // layer is added back through addLayer in its old order.
                    frameBuffer.strokes.addAll(StrokeLoader.load(frameBuffer.source));
                    for (Layer layer : remaining)
                        frameBuffer.addLayer(layer);

                    // The layers are captured before the frame buffer is rebuilt, so history
                    // receives the deleted ones.
                    callback.owner.history.record(layers, false);
                }
                callback.owner.toolManager.setDeleteVisible(false);
                callback.owner.zoomView.setZoomAtivado(false);
                callback.owner.redraw();
                callback.owner.updateMenuIcons(callback.owner.menu);
                break;
            }

            case R.id.btMovimento:
                clearSelection();
                dismiss();
                mode = 1;
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(false);
                ((PreviewCallback) callback).owner.redraw();
                break;

            // Sequence tool. The size bar gets a range of 216 (240 - 24), and the default 64 shows
            // as progress 40. A preview strip is sent right away.
            case R.id.btMovSequence:
                clearSelection();
                dismiss();
                mode = 5;
                maskSubTool.setVisibility(View.VISIBLE);
                // The bar's range starts at zero, so its progress is sequenceSize shifted by
                // minSize.
                sizeSeekBar.setMax(maxSize - minSize);
                sizeSeekBar.setProgress(sequenceSize - minSize);
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(false);
                ((PreviewCallback) callback).owner.redraw();
                ((PreviewCallback) callback).onFrameReady(sequenceSize, createSequenceBitmap());
                break;
            case R.id.btSelect:
                clearSelection();
                dismiss();
                mode = 4;
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(false);
                ((PreviewCallback) callback).owner.redraw();
                break;
            case R.id.btZoom:
                dismiss();
                mode = 7;
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(true);
                ((PreviewCallback) callback).owner.redraw();
                break;

            case R.id.btEstabilizar:
                clearSelection();
                dismiss();
                mode = 2;
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(false);
                ((PreviewCallback) callback).owner.redraw();
                break;

            // Mask tool (mode 3). Mode is set before createBrushIcon runs, so the icon is drawn
            // red. The bar shows brushSize - 3 out of 97.
            case R.id.btMask:
                clearSelection();
                dismiss();
                mode = 3;
                maskSubTool.setVisibility(View.VISIBLE);
                sizeSeekBar.setMax(97);
                sizeSeekBar.setProgress(brushSize - 3);
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(false);
                ((PreviewCallback) callback).owner.redraw();
                ((PreviewCallback) callback).onFrameDraw(instance.brushSize, createBrushIcon());
                break;

            // Erase tool (mode 6). Its steps match the mask tool's, except that mode 6 makes
            // createBrushIcon draw the icon green.
            case R.id.btApagarMascara:
                clearSelection();
                dismiss();
                mode = 6;
                maskSubTool.setVisibility(View.VISIBLE);
                sizeSeekBar.setMax(97);
                sizeSeekBar.setProgress(brushSize - 3);
                ((PreviewCallback) callback).owner.zoomView.setZoomAtivado(false);
                ((PreviewCallback) callback).owner.redraw();
                ((PreviewCallback) callback).onFrameDraw(instance.brushSize, createBrushIcon());
                break;

            // Any id without a case, such as a button that has no branch here, sets mode 0 and
            // leaves the panels hidden.
            default:
                mode = 0;
                break;
        }
    }

    /**
     * Starts preview playback. It resets zoom, reloads the project's resolution and duration from
     * the database, moves the speed bar to match, restarts the editor's refresh and shows the
     * pause icon. Without a callback, only the flag and the speed panel change.
     */
    public void startPlayback() {
        previewing = true;
        speedSubTool.setVisibility(View.VISIBLE);
        if (callback != null) {
            PreviewCallback callback = (PreviewCallback) this.callback;

            callback.owner.zoomView.resetZoom();

            // Zoom is disabled during playback when the zoom tool is active. dismiss turns it back
            // on.
            if (callback.owner.toolManager.mode == 7)
                callback.owner.zoomView.setZoomAtivado(false);

            Project project = callback.owner.project;
            SQLiteOpenHelper dbHelper = callback.owner.projectStore;

            // The lock on project covers reading the row and writing the two values, so other code
            // that locks the project never sees one value updated without the other.
            synchronized (project) {
                String tableName = "tb_projeto";
                String[] fieldName = { "resolucao", "tempo" };
                String whereClause = "id=?";
                String[] whereArgs = { String.valueOf(project.id) };
                // Reads the resolution and duration columns of the project's row by its id.
                Cursor cursor = dbHelper.getReadableDatabase().query(tableName, fieldName, whereClause, whereArgs, null, null, "id", null);

                if (cursor != null) {
                    // When no row matches, the project keeps its current resolution and duration.
                    if (cursor.moveToFirst()) {
                        project.setMaxDimension(cursor.getInt(0));
                        project.setDurationMs(cursor.getInt(1));
                    }

                    cursor.close();
                }
            }

            MaskTool toolManager = callback.owner.toolManager;
            int speed = toolManager.speed = callback.owner.project.durationMs;
            // Setting 1, then 2, then the target makes the last call move the bar in most cases,
            // so the listener runs again. The listener then recomputes speed from the bar, which
            // clamps it to 2000 to 10000. For example, a duration of 3500 gives progress 6500 and
            // speed 3500.
            toolManager.speedSeekBar.setProgress(1);
            toolManager.speedSeekBar.setProgress(2);
            toolManager.speedSeekBar.setProgress(10000 - speed);
            // The editor gets the raw durationMs, even when the bar clamped speed to a different
            // value.
            callback.owner.editor.speed = callback.owner.project.durationMs;
            callback.owner.editor.refresh();


            // The pause icon is set only once the menu exists.
            if (callback.owner.menu != null) {
                callback.owner.menu.findItem(R.id.action_preview).setIcon(ImageUtils.tintDrawable(callback.owner, R.drawable.ic_round_pause_circle_outline_24, Color.WHITE));
                callback.owner.playPauseIcon.setImageResource(R.drawable.big_pause);
            }
        }
    }

    /**
     * Stops playback: hides the speed panel, restores zoom if the zoom tool is active, cancels the
     * editor's timer, flushes the frame buffer, shows the play icon and redraws. onClick calls it
     * for every tool change, so switching tools always ends a preview.
     */
    public void dismiss() {
        previewing = false;
        speedSubTool.setVisibility(View.INVISIBLE);

        if (callback != null) {
            PreviewCallback callback = (PreviewCallback) this.callback;

            if (callback.owner.toolManager.mode == 7)
                callback.owner.zoomView.setZoomAtivado(true);

            // Without an editor there is no timer to cancel and no frame buffer to flush.
            if (callback.owner.editor != null) {
                if (callback.owner.editor.timer != null)
                    callback.owner.editor.timer.cancel();

                callback.owner.editor.frameBuffer.flush();
            }

            if (callback.owner.menu != null) {
                callback.owner.menu.findItem(R.id.action_preview).setIcon(ImageUtils.tintDrawable(callback.owner, R.drawable.ic_round_play_circle_outline_24, Color.WHITE));
                callback.owner.playPauseIcon.setImageResource(R.drawable.big_play);
            }

            callback.owner.redraw();
        }
    }

    /**
     * Builds the paints and the empty mask buffer, finds every tool view through the static
     * activity, and attaches this object and the two seek bar listeners. It must run before
     * onClick or any other method that touches these views.
     */
    public void setToInitialState() {
        buffer = new MaskBuffer();

        // The speed bubble stays hidden until the speed bar is dragged.
        speedIndicator = (ImageView) activity.findViewById(R.id.detalhesTopo);
        speedIndicator.setVisibility(View.INVISIBLE);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setFilterBitmap(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(strokeWidth);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill paint copies the overlay paint's alpha, then its color.
        fillPaint.setAlpha(buffer.overlayPaint.getAlpha());
        fillPaint.setColor(buffer.overlayPaint.getColor());

        movementButton = (ImageView) activity.findViewById(R.id.btMovimento);
        movementButton.setOnClickListener(this);

        sequenceButton = (ImageView) activity.findViewById(R.id.btMovSequence);
        sequenceButton.setOnClickListener(this);

        selectButton = (ImageView) activity.findViewById(R.id.btSelect);
        selectButton.setOnClickListener(this);

        zoomButton = (ImageView) activity.findViewById(R.id.btZoom);
        zoomButton.setOnClickListener(this);

        stabilizeButton = (ImageView) activity.findViewById(R.id.btEstabilizar);
        stabilizeButton.setOnClickListener(this);

        maskButton = (ImageView) activity.findViewById(R.id.btMask);
        maskButton.setOnClickListener(this);

        eraseButton = (ImageView) activity.findViewById(R.id.btApagarMascara);
        eraseButton.setOnClickListener(this);

        deleteButton = (ImageButton) activity.findViewById(R.id.btDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(this);

        // The size bar means different things in different modes. In mask and erase it is
        // brushSize - 3. In sequence it is sequenceSize - minSize.
        sizeSeekBar = (SeekBar) activity.findViewById(R.id.seekbarSize);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size;

                // Progress set from code, such as in onClick, does not send a new preview.
                if (!fromUser)
                    return;

                // In any mode other than 3, 5 or 6, dragging the bar changes nothing.
                switch (mode) {
                    case 6: // erase
                        size = progress + 3;
                        brushSize = size;
                        ((PreviewCallback) callback).onFrameDraw(size, createBrushIcon());
                        break;
                    case 3: // mask
                        size = progress + 3;
                        brushSize = size;
                        ((PreviewCallback) callback).onFrameDraw(size, createBrushIcon());
                        break;
                    case 5: // sequence
                        // For example, progress 40 gives 24 + 40 = 64.
                        sequenceSize = minSize + progress;
                        ((PreviewCallback) callback).onFrameReady(sequenceSize, createSequenceBitmap());
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release, the callback gets the current sequenceSize with a null strip, whatever
            // the mode.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((PreviewCallback) callback).onFrameReady(sequenceSize, null);
                Log.e("Stop", "yes");
            }
        });

        speedSeekBar = (SeekBar) activity.findViewById(R.id.seekbarSpeed);
        // The bar covers 8000 ms, so speed can go from 2000 to 10000.
        speedSeekBar.setMax(8000);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Speed is recomputed before the fromUser check, so progress set from code also
                // updates it. Progress 6500 gives 10000 - 6500 = 3500 ms.
                speed = 10000 - Math.round((progress / (float) seekBar.getMax()) * 8000f);

                // Only drags by the user redraw the bubble and update the editor.
                if (!b)
                    return;

                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(1);

                // The bubble is drawn at the indicator's current size, so the indicator must
                // already be laid out with a width and height above zero.
                Bitmap bitmap = Bitmap.createBitmap(speedIndicator.getWidth(), speedIndicator.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    paint.setColor(activity.getResources().getColor(R.color.appColor, null));
                else
                    paint.setColor(activity.getResources().getColor(R.color.appColor));

                paint.setStyle(Paint.Style.FILL);
                // A filled circle in the app color, then a white ring 4 px wide on the same
                // radius, 2 px inside the bitmap's edge.
                canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2 - 2, paint);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2 - 2, paint);

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(60f);
                paint.setFakeBoldText(true);

                // Seconds with at most one decimal, in the default locale. For example, 3500 ms
                // shows as "3.5s".
                String text = format.format(speed / 1000f) + "s";

                // Subtracting the mean of descent and ascent centers the text on the middle of the
                // bitmap, because ascent is negative.
                canvas.drawText(text, Math.round(canvas.getWidth() / 2f), Math.round((canvas.getHeight() / 2f) - ((paint.descent() + paint.ascent()) / 2f)), paint);

                speedIndicator.setImageBitmap(bitmap);

                ((PreviewCallback) callback).owner.editor.speed = speed;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                speedIndicator.setVisibility(View.VISIBLE);
            }

            // The duration is saved to the project only when the drag ends, not on every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                speedIndicator.setVisibility(View.INVISIBLE);

                int speed = MaskTool.this.speed;
                PreviewCallback callback = (PreviewCallback) MaskTool.this.callback;

                callback.owner.editor.speed = speed;
                callback.owner.project.setDurationMs(speed);
                callback.owner.project.save(callback.owner.projectStore);
            }
        });

        maskSubTool = (RelativeLayout) activity.findViewById(R.id.subToolTamMascara);
        maskSubTool.setVisibility(View.INVISIBLE);

        speedSubTool = (RelativeLayout) activity.findViewById(R.id.subToolVelocidadePreview);
        speedSubTool.setVisibility(View.INVISIBLE);

        // A fresh MaskBuffer has no bitmap yet. createEraseBitmap allocates it on first use.
        if (buffer.bitmap != null)
            buffer.bitmap = null;

        buffer.overlayPaint.setAlpha(alpha);
        previewing = false;
    }

    @SuppressLint("WrongConstant")
    public void setDeleteVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enables or disables all seven tool buttons. When tools change from disabled to enabled, it
     * also clears the preview flag and hides the panels and delete button.
     */
    @SuppressLint("WrongConstant")
    public void setToolsEnabled(boolean enable) {
        if (enable && !this.enabled) {
            previewing = false;
            maskSubTool.setVisibility(View.INVISIBLE);
            speedSubTool.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }

        this.enabled = enable;
        stabilizeButton.setEnabled(enable);
        movementButton.setEnabled(enable);
        sequenceButton.setEnabled(enable);
        maskButton.setEnabled(enable);
        eraseButton.setEnabled(enable);
        selectButton.setEnabled(enable);
        zoomButton.setEnabled(enable);
    }

    /**
     * Draws a single Layer spanning sequenceSize along the middle of a 10 px tall bitmap, with a 5
     * px margin on each side. For example, 64 gives a 74 x 10 bitmap with the layer from x = 5 to
     * x = 69 at y = 5.
     */
    public final Bitmap createSequenceBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(sequenceSize + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Layer layer = new Layer(5f, 5f, sequenceSize + 5, 5f);
        layer.draw(canvas, 255, 1f);
        layer.drawOutline(canvas, 255, 1f);
        return bitmap;
    }

    /**
     * Draws a circle the size of the brush for the callback's cursor: red fill in mode 3, green in
     * any other mode, with a white outline.
     */
    public final Bitmap createBrushIcon() {
        // The side is twice the radius plus twice the stroke width, so the outline fits. For
        // example, brushSize 20 with stroke 4 gives 48 x 48 and a circle of radius 20 centered at
        // 24.
        int width = Math.round((instance.brushSize * 2f) + (strokeWidth * 2));
        int height = Math.round((instance.brushSize * 2f) + (strokeWidth * 2));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        strokePaint.setStrokeWidth(strokeWidth);

        if (mode == 3)
            fillPaint.setColor(Color.RED);
        else
            fillPaint.setColor(Color.GREEN);

        canvas.drawCircle(Math.round(bitmap.getWidth() / 2f), Math.round((bitmap.getHeight() / 2f)), instance.brushSize, fillPaint);
        canvas.drawCircle(Math.round(bitmap.getWidth() / 2f), Math.round((bitmap.getHeight() / 2f)), instance.brushSize, strokePaint);

        return bitmap;
    }

    /**
     * Cuts a brush circle out of the mask and returns a new bitmap holding only the part that was
     * removed. Returns null until createEraseBitmap has allocated the mask.
     */
    public Bitmap createMaskBitmap(float x, float y, float zoom) {
        touchX = x;
        touchY = y;

        Bitmap bitmap = buffer.bitmap;

        if (bitmap == null)
            return null;

        bitmap = Bitmap.createBitmap(buffer.bitmap.getWidth(), buffer.bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // The blur radius and the circle's radius both scale with 1 / zoom. For example, brushSize
        // 20 at zoom 2 gives a 10 px circle with a 1 px blur.
        buffer.paint.setMaskFilter(buffer.createBlurFilter(zoom));
        canvas.drawCircle(x, y, instance.brushSize * (1f / zoom), buffer.paint);
        // DST_IN keeps the circle only where the mask already has pixels, so the result is the
        // overlap of the brush and the mask.
        buffer.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(buffer.bitmap, 0, 0, buffer.paint);
        // CLEAR then removes that same circle from the mask itself.
        buffer.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        buffer.canvas.drawCircle(x, y, instance.brushSize * (1f / zoom), buffer.paint);
        // No xfermode is left on buffer.paint, as redraw draws the mask with it.
        buffer.paint.setXfermode(null);

        return bitmap;
    }

    /**
     * The two points of the last selectInside call.
     */
    public Layer endPoint;
    public Layer startPoint;

    /**
     * Selects every layer whose rounded position falls inside the rectangle between the two
     * points. Rect.contains leaves out the right and bottom edges.
     */
    public void selectInside(Layer start, Layer end, float zoom) {
        startPoint = start;
        endPoint = end;

        // The two corners are sorted so that dragging in any direction gives a valid rectangle.
        int left = Math.round((end.x < start.x) ? end.x : start.x);
        int top = Math.round((end.y < start.y) ? end.y : start.y);
        int right = Math.round((end.x > start.x) ? end.x : start.x);
        int bottom = Math.round((end.y > start.y) ? end.y : start.y);
        Rect area = new Rect(left, top, right, bottom);

        hasSelection = true;

        // Each layer's selected flag is overwritten here, so layers outside the rectangle lose any
        // earlier selection.
        for (Layer layer : Editor.instance.frameBuffer.layers)
            layer.selected = area.contains(Math.round(layer.x), Math.round(layer.y));

        // a short drag counts as a tap: select the layers close to it
        if (start.distanceTo(end) <= 20.0 * zoom) {
            // Layers within 20 px times zoom of the start point are also selected. At zoom 1.5,
            // that means within 30 px. Only this branch shows the delete button.
            for (Layer layer1 : Editor.instance.frameBuffer.layers) {
                boolean b = layer1.distanceTo(start) <= 20.0 * zoom;

                if (b) {
                    layer1.selected = true;
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the mask bitmap, its canvas and the paints that draw on it. A new, empty buffer comes
     * from setToInitialState.
     */
    public class MaskBuffer {
        public Canvas canvas;
        /**
         * A near-zero blur used until createBlurFilter replaces the brush paint's filter.
         */
        public BlurMaskFilter blurFilter = new BlurMaskFilter(0.1f, BlurMaskFilter.Blur.NORMAL);
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Bitmap bitmap;
        public Paint overlayPaint;

        /**
         * The overlay paint draws the mask in red over the frame with a blur. The brush paint
         * fills red circles into the mask.
         */
        public MaskBuffer() {
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setAntiAlias(true);
            overlayPaint.setFilterBitmap(true);
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setAlpha(150);
            overlayPaint.setColor(Color.RED);
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            overlayPaint.setMaskFilter(blurFilter);

            paint.setStyle(Paint.Style.FILL);
            paint.setFilterBitmap(true);
            paint.setColor(Color.RED);
            paint.setMaskFilter(blurFilter);
        }

        public BlurMaskFilter createBlurFilter(float zoom) {
            // The radius is a tenth of the brush size, divided by zoom. For example, brushSize 30
            // at zoom 1 gives 3.
            return new BlurMaskFilter(1f / zoom * instance.brushSize * 0.1f, BlurMaskFilter.Blur.NORMAL);
        }
    }

    /**
     * Adds a brush circle to the mask and returns a new bitmap holding only the part that was not
     * already in the mask. On the first call, it allocates the mask at the editor bitmap's size.
     */
    public Bitmap createEraseBitmap(float x, float y, float zoom) {
        touchX = x;
        touchY = y;

        if (buffer.bitmap == null) {
            buffer.bitmap = Bitmap.createBitmap(Editor.instance.bitmap.getWidth(), Editor.instance.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            buffer.canvas = new Canvas(buffer.bitmap);
        }

        buffer.paint.setMaskFilter(buffer.createBlurFilter(zoom));

        // A new bitmap is made on each call, so the caller gets only this stroke's change.
        Bitmap bitmap = Bitmap.createBitmap(buffer.bitmap.getWidth(), buffer.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        buffer.paint.setXfermode(null);
        canvas.drawCircle(x, y, instance.brushSize * (1f / zoom), buffer.paint);
        // DST_OUT removes the pixels already in the mask from the drawn circle.
        buffer.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(buffer.bitmap, 0, 0, buffer.paint);
        buffer.paint.setXfermode(null);
        // With the xfermode reset, the circle is painted onto the mask normally. The next call
        // then sees it as existing mask.
        buffer.canvas.drawCircle(x, y, instance.brushSize * (1f / zoom), buffer.paint);

        return bitmap;
    }

    /**
     * Clears the selected flag on every layer in the editor's frame buffer and hides the delete
     * button.
     */
    @SuppressLint("WrongConstant")
    public void clearSelection() {
        for (Layer layer : Editor.instance.frameBuffer.layers)
            layer.selected = false;

        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives previews from the tools. The code always casts it to PreviewCallback.
     */
    public interface ToolCallback {
        /**
         * Receives the brush size and its circle icon from the mask and erase tools.
         */
        void onFrameDraw(int frame, Bitmap frameBitmap);

        /**
         * Receives sequenceSize and the strip from createSequenceBitmap. The strip is null when
         * the size bar is released.
         */
        void onFrameReady(int frame, Bitmap previewStrip);
    }
}
