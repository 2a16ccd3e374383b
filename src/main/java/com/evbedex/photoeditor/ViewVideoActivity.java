/*
 * Plays a video file whose path arrives in the videourl extra, with its own seek bar, elapsed and
 * total time labels, and three play controls, under a Facebook banner. The seek bar works in
 * milliseconds, because its max is set to the video duration once the player is prepared. The
 * frame, the play button and the overlay button all toggle the shared playing flag and start or
 * stop progressUpdater, which copies the position into the bar and label every 200 ms through the
 * handler. User drags seek the player directly, and completion resets everything to zero.
 */
package com.evbedex.photoeditor;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.ViewVideoAdListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.concurrent.TimeUnit;

public class ViewVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public ImageButton playToggleButton;
    public FrameLayout videoFrame;
    /**
     * Path from the intent extras; if the videourl key is absent, getString leaves this null.
     */
    public String videoUrl;

    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView durationText;
    public ImageButton playButton;
    public VideoView videoView;
    public ImageButton backButton;
    /**
     * Video length in ms, 0 until onPrepared fills it in; it is also the seek bar max and the end
     * marker that progressUpdater compares against.
     */
    public int duration = 0;
    /**
     * Created while the activity is constructed on the UI thread, so it uses that thread's looper
     * and progressUpdater can update views.
     */
    public Handler handler = new Handler();
    /**
     * True while playing; each toggle reads it, acts on it, then flips it, and completion sets it
     * to false.
     */
    public boolean playing = false;
    public com.facebook.ads.AdView facebookBanner;
    public AdView bannerAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_view_video);

        AudienceNetworkAds.initialize(this);

        facebookBanner = new com.facebook.ads.AdView( this, getString(R.string.bannerFacebook)
                , AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.facebookAds);
        adContainer.addView(facebookBanner);

        ViewVideoAdListener viewVideoAdListener = new ViewVideoAdListener(this);

        facebookBanner.loadAd(
                facebookBanner.buildLoadAdConfig()
                        .withAdListener(viewVideoAdListener)
                        .build());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        this.playToggleButton = (ImageButton) findViewById(R.id.play5);
        this.backButton = (ImageButton) findViewById(R.id.btnback1);
        this.videoView = (VideoView) findViewById(R.id.video1);
        this.videoFrame = (FrameLayout) findViewById(R.id.frame);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.currentTimeText = (TextView) findViewById(R.id.tvStartVideo);
        this.durationText = (TextView) findViewById(R.id.tvEndVideo);
        this.playButton = (ImageButton) findViewById(R.id.btnPlayVideo);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        new MediaController(this);

        // getExtras() must be non-null here; the path is shown in a toast before it is loaded.
        this.videoUrl = getIntent().getExtras().getString("videourl");

        Toast.makeText(this, this.videoUrl, Toast.LENGTH_SHORT).show();
        this.videoView.setVideoPath(this.videoUrl);
        this.videoView.seekTo(100);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this.videoUrl);
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mediaPlayer) {
                ViewVideoActivity viewVideoActivity = ViewVideoActivity.this;
                // The duration is known only after prepare, so the bar max and the total time
                // label are set here rather than in onCreate.
                viewVideoActivity.duration = viewVideoActivity.videoView.getDuration();
                ViewVideoActivity.this.seekBar.setMax(ViewVideoActivity.this.duration);
                ViewVideoActivity.this.currentTimeText.setText("00:00");
                try {
                    ViewVideoActivity.this.durationText.setText(ViewVideoActivity.this.formatTime((long) ViewVideoActivity.this.duration) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // A tap on the frame toggles playback; unlike the two buttons, pausing from here also puts
        // the large play image back on the overlay button.
        this.videoFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewVideoActivity viewVideoActivity = ViewVideoActivity.this;
                if (viewVideoActivity.playing) {
                    viewVideoActivity.playToggleButton.setBackgroundResource(R.drawable.big_play);
                    ViewVideoActivity.this.videoView.pause();
                    ViewVideoActivity.this.handler.removeCallbacks(ViewVideoActivity.this.progressUpdater);
                    ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_play);
                } else {
                    viewVideoActivity.playToggleButton.setBackground(null);
                    // Playback resumes from the seek bar position, so a drag made while paused
                    // takes effect; the first update tick comes 200 ms later.
                    ViewVideoActivity.this.videoView.seekTo(ViewVideoActivity.this.seekBar.getProgress());
                    ViewVideoActivity.this.videoView.start();
                    ViewVideoActivity.this.handler.postDelayed(ViewVideoActivity.this.progressUpdater, 200);
                    ViewVideoActivity.this.videoView.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_pause);
                }
                // The flag flips after the branch, so the branch acted on the state from before
                // the tap.
                ViewVideoActivity.this.playing = !ViewVideoActivity.this.playing;
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mediaPlayer) {
                ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_play);
                ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                ViewVideoActivity.this.playToggleButton.setBackgroundResource(R.drawable.big_play);
                // Rewinding the player and the bar to 0 and clearing playing means the next tap
                // starts from the beginning.
                ViewVideoActivity.this.videoView.seekTo(0);
                ViewVideoActivity.this.seekBar.setProgress(0);
                ViewVideoActivity.this.currentTimeText.setText("00:00");
                ViewVideoActivity.this.handler.removeCallbacks(ViewVideoActivity.this.progressUpdater);
                ViewVideoActivity viewVideoActivity = ViewVideoActivity.this;
                viewVideoActivity.playing = false;
            }
        });
        // Same toggle as the frame, except that pausing leaves the overlay button clear, since it
        // is cleared on every tap.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.e("", "play status " + ViewVideoActivity.this.playing);
                ViewVideoActivity.this.playToggleButton.setBackground(null);
                ViewVideoActivity viewVideoActivity = ViewVideoActivity.this;
                if (viewVideoActivity.playing) {
                    viewVideoActivity.videoView.pause();
                    ViewVideoActivity.this.handler.removeCallbacks(ViewVideoActivity.this.progressUpdater);
                    ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_play);
                } else {
                    viewVideoActivity.videoView.seekTo(ViewVideoActivity.this.seekBar.getProgress());
                    ViewVideoActivity.this.videoView.start();
                    ViewVideoActivity.this.handler.postDelayed(ViewVideoActivity.this.progressUpdater, 200);
                    ViewVideoActivity.this.videoView.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_pause);
                }
                ViewVideoActivity.this.playing = !ViewVideoActivity.this.playing;
            }
        });
        // Same toggle as the play button, minus the log line; all three controls share the playing
        // flag, so any one of them can pause what another started.
        this.playToggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewVideoActivity.this.playToggleButton.setBackground(null);
                ViewVideoActivity viewVideoActivity = ViewVideoActivity.this;
                if (viewVideoActivity.playing) {
                    viewVideoActivity.videoView.pause();
                    ViewVideoActivity.this.handler.removeCallbacks(ViewVideoActivity.this.progressUpdater);
                    ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_play);
                } else {
                    viewVideoActivity.videoView.seekTo(ViewVideoActivity.this.seekBar.getProgress());
                    ViewVideoActivity.this.videoView.start();
                    ViewVideoActivity.this.handler.postDelayed(ViewVideoActivity.this.progressUpdater, 200);
                    ViewVideoActivity.this.videoView.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                    ViewVideoActivity.this.playButton.setBackgroundResource(R.drawable.big_pause);
                }
                ViewVideoActivity.this.playing = !ViewVideoActivity.this.playing;
            }
        });
    }

    /**
     * Back opens MainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Polls the player: while it plays, this copies the position into the bar and label and
     * reposts itself every 200 ms; once it finds playback stopped, it shows the end position and
     * stops. Pausing removes it first, so the stopped branch mainly covers the video ending
     * between ticks.
     */
    public Runnable progressUpdater = new Runnable() {
        public void run() {
            if (ViewVideoActivity.this.videoView.isPlaying()) {
                int currentPosition = ViewVideoActivity.this.videoView.getCurrentPosition();
                ViewVideoActivity.this.seekBar.setProgress(currentPosition);
                try {
                    ViewVideoActivity.this.currentTimeText.setText(ViewVideoActivity.this.formatTime((long) currentPosition) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reaching exactly the duration resets to 0 and stops; a position short of it
                // keeps the loop going until isPlaying turns false.
                if (currentPosition == ViewVideoActivity.this.duration) {
                    ViewVideoActivity.this.seekBar.setProgress(0);
                    ViewVideoActivity.this.currentTimeText.setText("00:00");
                    ViewVideoActivity.this.handler.removeCallbacks(ViewVideoActivity.this.progressUpdater);
                    return;
                }
                ViewVideoActivity.this.handler.postDelayed(ViewVideoActivity.this.progressUpdater, 200);
                return;
            }
            // Playback is no longer running, so the bar and label jump to the full duration; for
            // example, 75000 ms shows 01:15.
            ViewVideoActivity.this.seekBar.setProgress(ViewVideoActivity.this.duration);
            try {
                ViewVideoActivity.this.currentTimeText.setText(ViewVideoActivity.this.formatTime((long) ViewVideoActivity.this.duration) + "");
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            ViewVideoActivity.this.handler.removeCallbacks(ViewVideoActivity.this.progressUpdater);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the updater's own setProgress calls arrive with fromUser false, so
        // they do not seek the player back onto itself.
        if (fromUser) {
            this.videoView.seekTo(progress);
            try {
                this.currentTimeText.setText(formatTime(progress) + "");
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Formats milliseconds as mm:ss: whole minutes, then the seconds left after those minutes.
     * Example: 75000 gives 1 minute and 75 - 60 = 15 seconds, so 01:15; 3600000 gives 60:00
     * because minutes never roll into hours, and 999 ms rounds down to 00:00.
     */
    public String formatTime(long j) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(j)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(j) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(j)))});
    }
}
