/*
 * Checks the video viewer through Robolectric's VideoView shadow, firing its prepared and
 * completion listeners by hand with a bare MediaPlayer, since nothing is decoded. The viewer
 * starts with the videourl extra holding a file made by MyCreationTest.savedVideo. formatTime is
 * checked alone on an activity created without any lifecycle.
 */
package com.evbedex.photoeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    @Test
    public void playsTheFileWithItsControlsSeekBarAndTimes() throws Exception {
        File video = MyCreationTest.savedVideo("clip");
        ViewVideoActivity viewer = Robolectric.buildActivity(ViewVideoActivity.class,
                new Intent().putExtra("videourl", video.getAbsolutePath())).setup().get();
        ShadowVideoView player = shadowOf(viewer.videoView);
        assertEquals(video.getAbsolutePath(), player.getVideoPath());

        MediaPlayer mediaPlayer = new MediaPlayer();
        // Preparation sets the seek bar's maximum to the video's duration and shows that duration
        // as formatted text.
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(viewer.videoView.getDuration(), viewer.seekBar.getMax());
        assertEquals(viewer.formatTime(viewer.duration), viewer.durationText.getText().toString());

        // Tapping the frame starts playback; the play button then pauses and the toggle resumes,
        // each changing playing and the shadow's state together.
        viewer.videoFrame.performClick();
        assertTrue(viewer.playing);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        viewer.playButton.performClick();
        assertFalse(viewer.playing);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        viewer.playToggleButton.performClick();
        assertTrue(viewer.playing);

        // A user seek to 75500 ms moves the video and the start label: 75 s is 1 minute 15
        // seconds, and the remaining 500 ms are dropped.
        viewer.onProgressChanged(viewer.seekBar, 75500, true);
        assertEquals(75500, viewer.videoView.getCurrentPosition());
        assertEquals("01:15", ((TextView) viewer.findViewById(R.id.tvStartVideo)).getText().toString());

        viewer.seekBar.setProgress(500);
        // On completion the bar and current time return to zero, and play restarts from position
        // 0.
        player.getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals(0, viewer.seekBar.getProgress());
        assertEquals("00:00", viewer.currentTimeText.getText().toString());
        viewer.playButton.performClick();
        assertTrue(viewer.playing);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(0, viewer.videoView.getCurrentPosition());

        viewer.backButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void timesAreMinutesAndSecondsWithoutWrapping() {
        ViewVideoActivity viewer = new ViewVideoActivity();
        // Times count whole seconds: 999 ms shows 00:00, and 3723000 ms is 3723 s, or 62 minutes 3
        // seconds, kept as 62:03 rather than carried into hours.
        assertEquals("00:00", viewer.formatTime(999));
        assertEquals("01:15", viewer.formatTime(75500));
        assertEquals("62:03", viewer.formatTime(3723000));
    }
}
