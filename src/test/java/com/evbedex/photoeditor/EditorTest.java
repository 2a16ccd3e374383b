/*
 * Drives the editor screen, AddAnimationActivity, under Robolectric the way a user does. A photo
 * arrives through onActivityResult or a share intent, tools are chosen by clicking their buttons,
 * and touches are mapped from picture pixels to view coordinates through the zoom view's image
 * matrix. Results are read back from activity fields, the mask bitmap and the project store's
 * database, so each test checks both what is shown and what is stored. setUp prepares storage and
 * the media provider before every test, and the static helpers here are reused by the export
 * tests.
 */
package com.evbedex.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.database.Cursor;
import android.widget.SeekBar;

import app.animation.editor.model.Layer;
import app.animation.editor.model.Project;
import app.animation.mask.MaskTool;

import com.facebook.ads.AudienceNetworkAds;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    /**
     * A solid-colour PNG named by its size, so equal sizes reuse, and overwrite, the same cache
     * file.
     */
    static Uri photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        return saved(bitmap, "photo" + width + "x" + height);
    }

    /** The picture as a PNG file, as a gallery keeps it. */
    static Uri saved(Bitmap bitmap, String name) throws Exception {
        // Goes to the app's cache directory and comes back as a file Uri. FileOutputStream
        // truncates any file already there under that name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens an empty editor and lets the queued main-looper work run first. The photo then arrives
     * as a successful pick result with request code 1, which is how these tests load a picture.
     */
    static AddAnimationActivity editorWith(Uri photo) {
        AddAnimationActivity editor = Robolectric.buildActivity(AddAnimationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        return editor;
    }

    @Test
    public void pickedPhotoOpensAsANewProject() throws Exception {
        // A 2400x1200 photo must come out with its longer side at 1080 and its 2:1 ratio kept, so
        // 540 high. The project must also have its file on disk and a stored row under its id.
        AddAnimationActivity editor = editorWith(photo(2400, 1200));
        assertEquals(View.GONE, editor.emptyHint.getVisibility());
        assertEquals(1080, editor.project.getWidth());
        assertEquals(540, editor.project.getHeight());
        assertTrue(editor.findViewById(R.id.btMask).isEnabled());
        assertTrue(new File(editor.project.filePath).exists());
        assertNotNull(editor.projectStore.findById(editor.project.id));
    }

    /** Touches the editor's picture at picture pixel (x, y). */
    static void touch(AddAnimationActivity editor, int action, float x, float y) {
        // Events carry view coordinates, so the picture point is mapped through a copy of the
        // image matrix. Copying leaves the view's own matrix untouched.
        float[] point = {x, y};
        Matrix toView = new Matrix(editor.zoomView.getImageMatrix());
        toView.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // A one-pointer event whose down time and event time are the same. It comes from
        // MotionEvent's pool, hence the recycle after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        editor.zoomView.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(AddAnimationActivity editor, float x1, float y1, float x2, float y2) {
        touch(editor, MotionEvent.ACTION_DOWN, x1, y1);
        // Ten evenly spaced moves, the last landing exactly on (x2, y2). From 100 to 160, for
        // example, each step adds 6 in x.
        for (int step = 1; step <= 10; step++) {
            touch(editor, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10f, y1 + (y2 - y1) * step / 10f);
        }
        touch(editor, MotionEvent.ACTION_UP, x2, y2);
    }

    /** The stored layers of the open project: x, y, end x, end y, fixed. */
    static float[][] storedLayers(AddAnimationActivity editor) {
        // Reads the layer rows straight from the store's database, ordered by id. Each row is kept
        // as five floats, so the flag compares as 0 or 1.
        Cursor cursor = editor.projectStore.getReadableDatabase().rawQuery(
                "SELECT x, y, xfim, yfim, fixo FROM tb_camada WHERE projeto=? ORDER BY id",
                new String[]{String.valueOf(editor.project.id)});
        float[][] rows = new float[cursor.getCount()][];
        for (int i = 0; cursor.moveToNext(); i++) {
            rows[i] = new float[]{cursor.getFloat(0), cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4)};
        }
        cursor.close();
        return rows;
    }

    static void tool(AddAnimationActivity editor, int id) {
        editor.findViewById(id).performClick();
    }

    @Test
    public void sharedImageIsRotatedByItsOrientation() throws Exception {
        // A media-store row points at a 200x100 PNG and records an orientation of 90. The editor
        // must then swap the picture's width and height.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("_data", photo(200, 100).getPath());
        row.put("orientation", 90);
        row.put("mime_type", "image/png");
        Uri shared = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The row's content Uri goes in as EXTRA_STREAM of an ACTION_SEND intent, the way a share
        // from another app arrives.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        AddAnimationActivity editor = Robolectric.buildActivity(AddAnimationActivity.class, send).setup().get();
        assertEquals(100, editor.project.getWidth());
        assertEquals(200, editor.project.getHeight());
        // 200 is the longer side of the rotated 100x200 picture.
        assertEquals(200, editor.project.maxDimension);
        // picking another photo afterwards works as well
        editor.chooseImage.performClick();
        assertTrue(editor.hasProject);
    }

    @Test
    public void unreadablePhotoShowsItsToast() {
        // A file Uri whose path does not exist: the load must show its toast and leave hasProject
        // false.
        AddAnimationActivity editor = editorWith(Uri.parse("file:///no/such/photo.png"));
        assertEquals("Image Failed to Load", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.hasProject);
    }

    @Test
    public void motionArrowIsStoredWithItsEndAndDrawn() throws Exception {
        AddAnimationActivity editor = editorWith(photo(400, 300));
        tool(editor, R.id.btMovimento);
        // The stored row must start at x 100 and end at (160, 130), within 1 for rounding. Its
        // flag must be 0, and the rendered picture must be white at the arrow's start.
        drag(editor, 100, 100, 160, 130);
        float[][] rows = storedLayers(editor);
        assertEquals(1, rows.length);
        assertEquals(100, rows[0][0], 1);
        assertEquals(160, rows[0][2], 1);
        assertEquals(130, rows[0][3], 1);
        assertEquals(0, rows[0][4], 0);
        assertEquals(Color.WHITE, editor.renderedBitmap.getPixel(100, 100));
        // a tap on an existing arrow adds nothing
        touch(editor, MotionEvent.ACTION_DOWN, 102, 101);
        touch(editor, MotionEvent.ACTION_UP, 102, 101);
        assertEquals(1, editor.editor.frameBuffer.layers.size());
    }

    @Test
    public void sequenceLaysArrowsSpacedBySizeBar() throws Exception {
        AddAnimationActivity editor = editorWith(photo(400, 300));
        tool(editor, R.id.btMovSequence);
        SeekBar size = editor.findViewById(R.id.seekbarSize);
        // Calls the listener directly with fromUser set, as a drag on the bar would. Progress 26
        // must give a spacing of 50 and put a drawable in the detail image.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 26, true);
        assertEquals(50, editor.toolManager.sequenceSize);
        assertNotNull(shadowOf(editor.detailImage.getDrawable()));
        // A 250-pixel drag on y = 150. With each arrow at least 50 long and each end being the
        // next arrow's start, five arrows fit end to end; the sixth begins where the finger lifts.
        drag(editor, 50, 150, 300, 150);
        float[][] rows = storedLayers(editor);
        // five spaced arrows, and the one begun where the finger lifted
        assertEquals(6, rows.length);
        for (int i = 0; i < 5; i++) {
            assertEquals(rows[i][2], rows[i + 1][0], 0.01);
            assertTrue(rows[i][2] - rows[i][0] >= 50);
        }
    }

    @Test
    public void fixedPointIsAddedOnReleaseWithTheMagnifier() throws Exception {
        AddAnimationActivity editor = editorWith(photo(400, 300));
        tool(editor, R.id.btEstabilizar);
        // While the finger is down, the magnifier shows and no layer is stored. The layer, flagged
        // 1, is added only on release, and the spot is then drawn red.
        touch(editor, MotionEvent.ACTION_DOWN, 200, 100);
        assertEquals(View.VISIBLE, editor.magnifier.getVisibility());
        assertEquals(0, storedLayers(editor).length);
        touch(editor, MotionEvent.ACTION_UP, 200, 100);
        assertEquals(View.INVISIBLE, editor.magnifier.getVisibility());
        float[][] rows = storedLayers(editor);
        assertEquals(1, rows.length);
        assertEquals(1, rows[0][4], 0);
        assertEquals(Color.RED, editor.renderedBitmap.getPixel(200, 100));
    }

    @Test
    public void maskIsPaintedErasedAndSavedAtItsScale() throws Exception {
        AddAnimationActivity editor = editorWith(photo(400, 300));
        tool(editor, R.id.btMask);
        // Paints a stroke along y = 100 from x 100 to 140. Idling runs the posted work, and
        // prepareDevice makes background saves finish at once.
        drag(editor, 100, 100, 140, 100);
        shadowOf(getMainLooper()).idle();
        Bitmap mask = MaskTool.currentBitmap();
        assertTrue(Color.alpha(mask.getPixel(120, 100)) > 0);
        assertEquals(0, Color.alpha(mask.getPixel(300, 250)));
        assertNotEquals(editor.project.image.getPixel(120, 100), editor.renderedBitmap.getPixel(120, 100));
        Project stored = editor.projectStore.findById(editor.project.id);
        // The stored mask is 200 wide, half the 400-wide photo, so picture point (120, 100) is
        // found at (60, 50).
        assertEquals(200, stored.bitmap.getWidth());
        assertTrue(Color.alpha(stored.bitmap.getPixel(60, 50)) > 0);

        tool(editor, R.id.btApagarMascara);
        // The same drag with the erase tool must bring the alpha at (120, 100) back to 0.
        drag(editor, 100, 100, 140, 100);
        assertEquals(0, Color.alpha(MaskTool.currentBitmap().getPixel(120, 100)));
        // the shown picture keeps the photo away from the mask and shows it again where erased
        assertEquals(editor.project.image.getPixel(300, 250), editor.renderedBitmap.getPixel(300, 250));
        assertEquals(editor.project.image.getPixel(120, 100), editor.renderedBitmap.getPixel(120, 100));
    }

    @Test
    public void selectByBoxOrTapThenDelete() throws Exception {
        AddAnimationActivity editor = editorWith(photo(400, 300));
        tool(editor, R.id.btEstabilizar);
        // Four fixed points on y = 150, at x 50, 150, 250 and 350.
        for (int x = 50; x <= 350; x += 100) {
            touch(editor, MotionEvent.ACTION_DOWN, x, 150);
            touch(editor, MotionEvent.ACTION_UP, x, 150);
        }
        tool(editor, R.id.btSelect);
        // The box from (20, 100) to (180, 200) encloses only the points at x 50 and 150, and a
        // selection must show the delete button.
        drag(editor, 20, 100, 180, 200);
        assertEquals(2, editor.editor.selectedLayers().size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btDelete).getVisibility());
        // a tap selects what is near it
        drag(editor, 352, 151, 352, 151);
        assertEquals(1, editor.editor.selectedLayers().size());
        assertEquals(350, editor.editor.selectedLayers().get(0).x, 0);
        // Deleting must remove that point both from the buffer and from the stored rows, leaving 3
        // of 4.
        tool(editor, R.id.btDelete);
        assertEquals(3, editor.editor.frameBuffer.layers.size());
        assertEquals(3, storedLayers(editor).length);
    }

    @Test
    public void pinchZoomsOnlyWithTheZoomTool() throws Exception {
        AddAnimationActivity editor = editorWith(photo(400, 300));
        // Without the zoom tool a pinch must leave the scale at exactly 1. With it, the fingers'
        // spread from 90 to 150 (a ratio of about 1.67) must take the scale past 1.3.
        pinch(editor);
        assertEquals(1f, editor.zoomView.getZoomScale(), 0f);
        tool(editor, R.id.btZoom);
        pinch(editor);
        assertTrue(editor.zoomView.getZoomScale() > 1.3f);
    }

    static void pinch(AddAnimationActivity editor) {
        View view = editor.zoomView;
        // The two fingers sit on a horizontal line through the view's centre, each spans[i] pixels
        // from it, one to the left and one to the right.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        float[][] spans = {{90, 90}, {90, 90}, {110, 110}, {130, 130}, {150, 150}, {150, 150}};
        // The second finger's down and up carry pointer index 1 in the action's index bits, so the
        // view knows which pointer changed.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = cx + (p == 0 ? -spans[i][0] : spans[i][0]);
                coords[p].y = cy;
            }
            // The opening ACTION_DOWN has only the first pointer; every later event has both.
            // Events are 20 ms apart.
            int count = i == 0 ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void lastProjectComesBackWithItsLayersAndMask() throws Exception {
        AddAnimationActivity first = editorWith(photo(400, 300));
        // Builds a project with one arrow and a mask stroke, then idles so the mask is saved
        // before the next editor opens.
        tool(first, R.id.btMovimento);
        drag(first, 100, 100, 160, 130);
        tool(first, R.id.btMask);
        drag(first, 300, 200, 320, 200);
        shadowOf(getMainLooper()).idle();
        long id = first.project.id;

        // A new editor opened without a picked photo must reopen the same project by id. It must
        // bring back the single arrow, its end x of 160, and the mask painted around (310, 200).
        AddAnimationActivity again = Robolectric.buildActivity(AddAnimationActivity.class).setup().get();
        assertEquals(id, again.project.id);
        assertEquals(1, again.editor.frameBuffer.layers.size());
        Layer arrow = again.editor.frameBuffer.layers.get(0);
        assertEquals(160, arrow.endX, 1);
        assertTrue(Color.alpha(MaskTool.currentBitmap().getPixel(310, 200)) > 0);
        assertEquals(View.GONE, again.emptyHint.getVisibility());
    }

    @Test
    public void saveNeedsAPhotoThenOpensTheExportScreen() throws Exception {
        AddAnimationActivity editor = Robolectric.buildActivity(AddAnimationActivity.class).setup().get();
        // a finger on the Preview button with no photo lands on the hint: no crash, no preview
        View preview = editor.findViewById(R.id.bottom_play);
        // The button's top-left in window coordinates; its centre is sent to the decor view, so
        // whatever lies on top receives the touch.
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + preview.getWidth() / 2f, at[1] + preview.getHeight() / 2f, 0);
            editor.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(getMainLooper()).idle();
        assertFalse(editor.toolManager.previewing);
        assertEquals(View.VISIBLE, editor.emptyHint.getVisibility());

        // With no photo, saving only shows the toast.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Please Select Image First", ShadowToast.getTextOfLatestToast());

        // Once a photo is loaded, saving must start ResolutionActivity with the Project parcelled
        // under "PROJETO" and finish the editor.
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo(400, 300)));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResolutionActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(editor.project.id, ((Project) export.getParcelableExtra("PROJETO")).id);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveAfterTheInterstitialOpensTheExportScreen() throws Exception {
        // With ads set to fill, saving first starts nothing; the export screen opens only after
        // the looper idles. The fill switch is reset in finally so other tests see no filled ads.
        AudienceNetworkAds.setFillForTests(true);
        try {
            AddAnimationActivity editor = editorWith(photo(400, 300));
            shadowOf(getMainLooper()).idle();
            shadowOf(editor).clickMenuItem(R.id.action_save);
            assertNull(shadowOf(editor).getNextStartedActivity());
            shadowOf(getMainLooper()).idle();
            assertEquals(ResolutionActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AudienceNetworkAds.setFillForTests(false);
        }
        // an AdMob ad that fails to show opens it all the same
        MobileAds.setFillForTests(true);
        try {
            AddAnimationActivity editor = editorWith(photo(400, 300));
            shadowOf(getMainLooper()).idle();
            // pendingAction is set by hand before the failure callback fires, and that callback
            // must still open the export screen.
            editor.pendingAction = "save";
            editor.rewardedAd.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show.", ""));
            assertEquals(ResolutionActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MobileAds.setFillForTests(false);
        }
    }
}
