/*
 * Checks exporting end to end. A project is built in the editor with EditorTest's helpers, handed
 * to ResolutionActivity as the "PROJETO" extra, exported to an MP4, and decoded back with JCodec.
 * decode turns each frame into one sum of R, G and B per pixel. change, step and maxStep reduce
 * those arrays to mean per-channel differences, which the tests compare against thresholds for
 * moving, still and looping regions. The settings bars, the ad paths, the error toast and the
 * task's logo band are covered too.
 */
package com.evbedex.photoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import app.animation.editor.model.Project;
import app.animation.mask.VideoExportTask;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    /** A photo with stripes, so that motion shows. */
    static Uri stripedPhoto(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            // Stripes 8 columns wide: columns 0–7 get shade 230, columns 8–15 get 20, and so on.
            // Red takes the shade, blue its inverse and green ramps with y, so any shift along x
            // changes pixel values.
            int shade = (x / 8) % 2 == 0 ? 230 : 20;
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.rgb(shade, (y * 255) / height, 255 - shade));
            }
        }
        // Saved under the fixed name "striped", so each call overwrites the last file.
        return EditorTest.saved(bitmap, "striped");
    }

    static List<int[]> decode(File video, int[] size) throws Exception {
        // Reads native frames until getNativeFrame returns null. Each is cropped to its visible
        // size and converted to RGB.
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        List<int[]> frames = new ArrayList<>();
        Picture picture;
        while ((picture = grab.getNativeFrame()) != null) {
            picture = picture.cropped();
            Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
            // The size is rewritten for every frame, so the caller ends up with the last frame's
            // dimensions.
            size[0] = picture.getWidth();
            size[1] = picture.getHeight();
            byte[] plane = rgb.getPlaneData(0);
            int[] pixels = new int[size[0] * size[1]];
            for (int i = 0; i < pixels.length; i++) {
                // JCodec keeps each sample as a byte shifted down by 128, so adding 128 gives
                // 0..255 per channel. The three are summed, so white is 765.
                pixels[i] = (plane[i * 3] + 128) + (plane[i * 3 + 1] + 128) + (plane[i * 3 + 2] + 128);
            }
            frames.add(pixels);
        }
        return frames;
    }

    /** How much a square around (x, y) changes over the frames: the largest mean difference. */
    static double change(List<int[]> frames, int width, int x, int y) {
        // Compares every frame with the first over a 9x9 square of 81 pixels, then divides by 3
        // for a per-channel mean. (x, y) must be at least 4 pixels from every edge, or the index
        // runs past a row or off the array.
        double most = 0;
        for (int[] frame : frames) {
            double sum = 0;
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int i = (y + dy) * width + x + dx;
                    sum += Math.abs(frame[i] - frames.get(0)[i]);
                }
            }
            most = Math.max(most, sum / 81 / 3);
        }
        return most;
    }

    /** The mean difference between two frames. */
    static double step(int[] from, int[] to) {
        // Both arrays must be the same length; the sum is averaged over pixels and then over the
        // three channels.
        double sum = 0;
        for (int i = 0; i < from.length; i++) {
            sum += Math.abs(from[i] - to[i]);
        }
        return sum / from.length / 3;
    }

    static double maxStep(List<int[]> frames) {
        // The largest difference between neighbouring frames. It is 0 when there are fewer than
        // two frames.
        double most = 0;
        for (int i = 1; i < frames.size(); i++) {
            most = Math.max(most, step(frames.get(i - 1), frames.get(i)));
        }
        return most;
    }

    @Test
    public void exportWritesAnMp4WhoseFramesMoveAlongTheArrows() throws Exception {
        AddAnimationActivity editor = EditorTest.editorWith(stripedPhoto(400, 300));
        // A fixed point at (100, 150), an arrow from (200, 150) to (240, 150), and a mask stroke
        // from (320, 60) to (340, 60).
        EditorTest.tool(editor, R.id.btEstabilizar);
        EditorTest.touch(editor, MotionEvent.ACTION_DOWN, 100, 150);
        EditorTest.touch(editor, MotionEvent.ACTION_UP, 100, 150);
        EditorTest.tool(editor, R.id.btMovimento);
        EditorTest.drag(editor, 200, 150, 240, 150);
        EditorTest.tool(editor, R.id.btMask);
        EditorTest.drag(editor, 320, 60, 340, 60);
        shadowOf(getMainLooper()).idle();
        Project project = editor.project;

        ResolutionActivity export = Robolectric.buildActivity(ResolutionActivity.class,
                new Intent().putExtra("PROJETO", project)).setup().get();
        SeekBar duration = export.findViewById(R.id.seekTempoSave);
        // Progress 8000 must read as "2 Seconds". The 60 decoded frames asserted below then mean
        // 30 frames per second.
        shadowOf(duration).getOnSeekBarChangeListener().onProgressChanged(duration, 8000, true);
        shadowOf(duration).getOnSeekBarChangeListener().onStopTrackingTouch(duration);
        assertEquals("2 Seconds", ((TextView) export.findViewById(R.id.txTempoSave)).getText().toString());

        export.findViewById(R.id.btSalvar).performClick();
        // Waits up to 120 s for the task. Idling afterwards delivers its completion on the main
        // looper, which starts the viewer.
        export.exportTask.get(120, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();

        Intent viewer = shadowOf(export).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), viewer.getComponent().getClassName());
        File video = new File(viewer.getStringExtra("videourl"));
        int[] size = new int[2];
        List<int[]> frames = decode(video, size);
        assertEquals(400, size[0]);
        assertEquals(300, size[1]);
        assertEquals(60, frames.size());
        // The wrap from the last frame to the first may differ by at most 1.2 times the largest
        // step between neighbouring frames.
        assertTrue("loops without a jump", step(frames.get(59), frames.get(0)) <= maxStep(frames) * 1.2);
        // (210, 150) lies on the arrow. The thresholds are mean per-channel differences: above 10
        // counts as moving, below 4 as still.
        assertTrue("moves where the arrow is", change(frames, size[0], 210, 150) > 10);
        assertTrue("still where fixed", change(frames, size[0], 100, 150) < 4);
        assertTrue("still where masked", change(frames, size[0], 330, 60) < 4);

        // The export must register the video in the media store, with the project's name as title
        // and the file's path as _data.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"title", "_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(project.name, row.getString(0));
        assertEquals(video.getAbsolutePath(), row.getString(1));
        row.close();
    }

    static ResolutionActivity exportScreen(int width, int height) throws Exception {
        AddAnimationActivity editor = EditorTest.editorWith(EditorTest.photo(width, height));
        ResolutionActivity export = Robolectric.buildActivity(ResolutionActivity.class,
                new Intent().putExtra("PROJETO", editor.project)).setup().get();
        shadowOf(getMainLooper()).idle();
        return export;
    }

    @Test
    public void sizeBarKeepsSidesEvenAndBothBarsAreSaved() throws Exception {
        ResolutionActivity export = exportScreen(1000, 750);
        TextView label = export.findViewById(R.id.txResolucaoSave);
        assertEquals("1000x750", label.getText().toString());
        SeekBar size = export.findViewById(R.id.seekResolucaoSave);
        SeekBar.OnSeekBarChangeListener sizeListener = shadowOf(size).getOnSeekBarChangeListener();
        // Progress 1 must give 602 wide. 602 × 750 / 1000 is 451.5, and the label shows 452, an
        // even side.
        size.setProgress(1);
        assertEquals("602x452", label.getText().toString());
        assertEquals(602, export.project.maxDimension);
        // Stopping each bar's drag stores its value, so a second export screen built from the same
        // project reads both back.
        sizeListener.onStopTrackingTouch(size);
        SeekBar duration = export.findViewById(R.id.seekTempoSave);
        duration.setProgress(5000);
        shadowOf(duration).getOnSeekBarChangeListener().onStopTrackingTouch(duration);

        ResolutionActivity again = Robolectric.buildActivity(ResolutionActivity.class,
                new Intent().putExtra("PROJETO", export.project)).setup().get();
        assertEquals("602x452", ((TextView) again.findViewById(R.id.txResolucaoSave)).getText().toString());
        assertEquals("6 Seconds", ((TextView) again.findViewById(R.id.txTempoSave)).getText().toString());
        assertEquals(6000, again.project.durationMs);
        // The constructor keeps its last argument as durationMs unchanged, while the bar's
        // progress 5000 became 6000.
        assertEquals(5000, new Project(0, "", null, null, 0, 5000).durationMs);
    }

    @Test
    public void idealSizeJumpsToTheLongestSide() throws Exception {
        ResolutionActivity export = exportScreen(1000, 750);
        ((SeekBar) export.findViewById(R.id.seekResolucaoSave)).setProgress(100);
        export.findViewById(R.id.txTamanhoIdeal).performClick();
        assertEquals(1000, export.project.maxDimension);
    }

    @Test
    public void anExportErrorShowsItsToast() throws Exception {
        ResolutionActivity export = exportScreen(200, 100);
        // A plain file is put where the images folder goes, so the export finds a file in place of
        // its folder. The task may end cancelled, which is accepted.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(),
                export.getString(R.string.images_folder));
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        export.findViewById(R.id.btSalvar).performClick();
        try {
            export.exportTask.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException expected) {
        }
        shadowOf(getMainLooper()).idle();
        // The error must show a toast ending in " My Problem" and start no viewer.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().endsWith(" My Problem"));
        assertEquals(null, shadowOf(export).getNextStartedActivity());
    }

    @Test
    public void previewPlaysTheLoopAtTheSpeedItSaves() throws Exception {
        AddAnimationActivity editor = EditorTest.editorWith(stripedPhoto(400, 300));
        EditorTest.tool(editor, R.id.btMovimento);
        EditorTest.drag(editor, 200, 150, 240, 150);
        Bitmap still = editor.renderedBitmap;
        editor.findViewById(R.id.bottom_play).performClick();
        assertTrue(editor.toolManager.previewing);
        // After 1.5 s of preview, the shown bitmap must be neither the still rendering nor the
        // editor's base bitmap.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        Bitmap frame = ((android.graphics.drawable.BitmapDrawable) editor.zoomView.getDrawable()).getBitmap();
        assertTrue(frame != still && !frame.sameAs(editor.editor.bitmap));

        SeekBar speed = editor.findViewById(R.id.seekbarSpeed);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(speed).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(speed);
        // Speed progress 6000 must set the editor's speed to 4000 and store 4000 as the project's
        // durationMs.
        listener.onProgressChanged(speed, 6000, true);
        listener.onStopTrackingTouch(speed);
        assertEquals(4000, editor.editor.speed);
        assertEquals(4000, editor.projectStore.findById(editor.project.id).durationMs);

        // A second tap stops the preview and puts the still rendering back in the view.
        editor.findViewById(R.id.bottom_play).performClick();
        assertTrue(!editor.toolManager.previewing);
        assertEquals(editor.renderedBitmap, ((android.graphics.drawable.BitmapDrawable) editor.zoomView.getDrawable()).getBitmap());
        // the action bar's icon is tinted white on its own: the resource keeps its colour
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable play = editor.getDrawable(R.drawable.ic_round_play_circle_outline_24);
        play.setBounds(0, 0, 24, 24);
        play.draw(new android.graphics.Canvas(icon));
        assertEquals(Color.rgb(0x2e, 0xa0, 0x43), icon.getPixel(12, 12));
    }

    @Test
    public void saveAfterTheInterstitialExportsAtEvenSizesWithItsProgress() throws Exception {
        com.facebook.ads.AudienceNetworkAds.setFillForTests(true);
        try {
            // An odd-sized 201x101 photo, whose sides must come out as 202x102.
            ResolutionActivity export = exportScreen(201, 101);
            export.findViewById(R.id.btSalvar).performClick();
            // With ads set to fill, no export task exists right after the tap. Once the looper
            // idles, a ProgressDialog shows and the task runs.
            assertEquals(null, export.exportTask);
            shadowOf(getMainLooper()).idle();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            export.exportTask.get(60, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
            Intent viewer = shadowOf(export).getNextStartedActivity();
            assertEquals(ViewVideoActivity.class.getName(), viewer.getComponent().getClassName());
            // odd sides are rounded up to even ones
            int[] size = new int[2];
            decode(new File(viewer.getStringExtra("videourl")), size);
            assertEquals(202, size[0]);
            assertEquals(102, size[1]);
        } finally {
            com.facebook.ads.AudienceNetworkAds.setFillForTests(false);
        }
    }

    @Test
    public void theTaskExportsWithNoLogoAndDrawsAGivenOneOnAWhiteBand() throws Exception {
        AddAnimationActivity context = EditorTest.editorWith(EditorTest.photo(400, 300));
        Project project = context.project;
        int[] size = new int[2];
        File plain = new File(context.getCacheDir(), "plain.mp4");
        // With a path only, the video has no logo. The media-store query run straight after shows
        // the task has finished and registered one row for that path.
        new VideoExportTask(context, project).execute(plain.getPath());
        Cursor row = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{plain.getAbsolutePath()}, null);
        assertEquals(1, row.getCount());
        row.close();
        assertEquals(60, decode(plain, size).size());

        File marked = new File(context.getCacheDir(), "marked.mp4");
        // A second argument, a decoded bitmap resource, is drawn as the logo on a band.
        new VideoExportTask(context, project).execute(marked.getPath(),
                android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.motion));
        List<int[]> frames = decode(marked, size);
        // left of the logo (8..88 x 8..28) the band is nearly white
        for (int[] frame : frames) {
            // Pixel (4, 18) lies left of the logo inside the band. Its R+G+B sum must exceed 700
            // of a possible 765, which is nearly white.
            assertTrue("white band", frame[18 * size[0] + 4] > 700);
        }
    }

    @Test
    public void anAdMobInterstitialThatFailsToShowStillStartsTheExport() throws Exception {
        MobileAds.setFillForTests(true);
        try {
            ResolutionActivity export = exportScreen(200, 100);
            // When the interstitial fails to show, the activity must drop it, setting the field to
            // null, and start the export anyway.
            export.interstitial.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show.", ""));
            assertEquals(null, export.interstitial);
            export.exportTask.get(60, TimeUnit.SECONDS);
        } finally {
            MobileAds.setFillForTests(false);
        }
    }
}
