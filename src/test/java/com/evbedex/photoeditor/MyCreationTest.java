/*
 * Checks the saved-videos screen against videos made on the fly. savedVideo encodes a tiny MP4
 * into a folder on external storage and registers its path in the MediaStore video table, and each
 * screen is built only afterwards so its query sees them. firstRow takes row 0 straight from the
 * grid's adapter, so tests click real row views without layout. Native graphics mode gives Bitmap
 * real pixels for the encoder and the thumbnails, and tearDown destroys the ImageLoader singleton
 * so the next test's screen can configure it afresh.
 */
package com.evbedex.photoeditor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import app.ads.DeleteVideoListener;
import app.animation.mask.VideoEncoder;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    /** A short video saved and registered as the export does. */
    static File savedVideo(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored; it is false when an earlier call already made the
        // folder.
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        // Two identical 32x32 frames of one solid colour keep the file small.
        VideoEncoder encoder = new VideoEncoder(file, 32, 32, 30f, 100);
        Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 40, 40));
        encoder.addFrame(frame);
        encoder.addFrame(frame);
        encoder.finish();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATA carries the absolute path; a registered row alone does not get a video listed,
        // since a test below deletes the file, keeps its row and expects it left out.
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static File savedVideo(String name) throws Exception {
        // Without a folder the video goes into the app's own images_folder, the one the screen
        // lists.
        return savedVideo(RuntimeEnvironment.getApplication().getString(R.string.images_folder), name);
    }

    /** A view of the grid's first row, as the grid shows it. */
    static android.view.View firstRow(MyCreationActivity screen, int id) {
        GridView grid = screen.findViewById(R.id.list);
        // Passing null as convertView asks the adapter for a new row rather than a recycled one.
        return grid.getAdapter().getView(0, null, grid).findViewById(id);
    }

    @Test
    public void listsThisAppsExistingVideosNewestFirstWithThumbnails() throws Exception {
        // Of four registered videos one lies in another folder and one loses its file, so exactly
        // two must be listed, the most recently saved first.
        savedVideo("first");
        savedVideo("Movies", "other app");
        assertTrue(savedVideo("gone").delete());
        savedVideo("newest");
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(2, screen.videos.size());
        // Each entry's text parses as a Uri that getFilePath maps back to the file path checked
        // here.
        assertTrue(screen.getFilePath(screen, Uri.parse(screen.videos.get(0).text)).endsWith("newest.mp4"));
        assertTrue(screen.getFilePath(screen, Uri.parse(screen.videos.get(1).text)).endsWith("first.mp4"));

        ImageView thumbnail = (ImageView) firstRow(screen, R.id.imageViewIcon);
        // The thumbnail is set later, so the loop polls up to 50 times every 100 ms, five seconds
        // in all, idling the main looper each time so a finished image can be applied.
        for (int i = 0; i < 50 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void deleteAsksThenRemovesTheVideo() throws Exception {
        File video = savedVideo("clip");
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        firstRow(screen, R.id.deleteIcon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling must leave both the file and the list untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(video.exists());
        assertEquals(1, screen.videos.size());

        firstRow(screen, R.id.deleteIcon).performClick();
        // Confirming must remove the file and the list entry and show the toast; idling first lets
        // posted work finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(0, screen.videos.size());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeleteThatFailsSaysSo() throws Exception {
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // No video is saved in this test, so the URI with id 99 names no row and the delete must
        // report failure; the dialog argument is null because the listener is called directly.
        new DeleteVideoListener(screen, MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/99", 0)
                .onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Unable To delete video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensTheViewerAndBackGoesHome() throws Exception {
        File video = savedVideo("clip");
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        firstRow(screen, R.id.l1).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the plain file path in the videourl extra.
        assertEquals(video.getAbsolutePath(), viewer.getStringExtra("videourl"));

        // Back is checked on a freshly built screen: it starts MainActivity and finishes.
        MyCreationActivity again = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        again.findViewById(R.id.btnbackpress1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
