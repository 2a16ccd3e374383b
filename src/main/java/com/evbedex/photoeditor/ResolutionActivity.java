/*
 * Lets the user choose the duration and output resolution of a stored animation project, saves
 * each choice to the project store, and then exports the project to an MP4 file, showing an
 * interstitial ad first when one is available. onCreate reloads the project, wires two seek bars
 * whose listeners write into the project and save it when a drag ends, and sets up the save
 * button. The save button shows the Facebook interstitial if it is loaded, otherwise the Google
 * interstitial if one is held, otherwise exports at once; on the Facebook path, the dismissal
 * callback starts the export. loadInterstitialAd keeps a fresh Facebook interstitial loading and
 * requests a Google one when it fails.
 */
package com.evbedex.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import app.animation.mask.AppState;
import app.animation.mask.ImageUtils;
import app.animation.mask.VideoExportTask;
import app.ads.ResolutionErrorHandler;
import app.ads.ResolutionAdListener;
import app.ads.ResolutionAdLoader;
import app.animation.editor.model.Project;
import app.animation.editor.model.ProjectDatabase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.text.NumberFormat;

public class ResolutionActivity extends AppCompatActivity {

    /**
     * Midpoint of the 600 to 1080 pixel range that the resolution bar covers, so 840.
     */
    public static int resolutionThreshold = (600 + 1080) / 2;

    public SeekBar resolutionSeek;
    public SeekBar tempoSeek;
    public RelativeLayout saveButton;
    public TextView resolutionText;
    public TextView tempoText;
    public ImageButton backButton;

    public NumberFormat numberFormat;
    /**
     * Longest project side capped at 1080 and rounded up to even; the ideal-size link moves the
     * resolution bar to this value.
     */
    public float maxSide;
    /**
     * Record being edited, reloaded from projectStore in onCreate; the seek bar listeners change
     * it in place, and startExport reads its duration, maxDimension and name.
     */
    public Project project;
    /**
     * Google interstitial shown by the save button when the Facebook one is not loaded; while this
     * is null, the button starts the export directly.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitial;
    public com.facebook.ads.AdView facebookBanner;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public AdView bannerAd;
    /**
     * Store the project is loaded from, attached to, and saved back to after each seek bar drag.
     */
    public final ProjectDatabase projectStore = ProjectDatabase.getInstance(this);
    /**
     * Task created by each startExport call; a later call replaces it.
     */
    public VideoExportTask exportTask;

    /**
     * Builds an export task for the activity's current project and runs it; called from the save
     * button when no interstitial is shown and from the Facebook interstitial's dismissal. The
     * watermark flag goes straight to the task, and every call in this class passes false.
     */
    public static void startExport(ResolutionActivity activity, boolean showWatermark) {
        // The screen is held for the export: touches outside no longer finish the activity,
        // undoing the true set at the end of onCreate, and the requested orientation is changed.
        activity.setFinishOnTouchOutside(false);
        activity.setRequestedOrientation(5);
        activity.exportTask = new VideoExportTask(activity, activity.project);
        VideoExportTask exportTask = activity.exportTask;
        // Duration and resolution are copied from the project at call time, so they match the last
        // seek bar positions.
        exportTask.durationMs = activity.project.durationMs;
        exportTask.maxDimension = activity.project.maxDimension;
        exportTask.showWatermark = showWatermark;
        StringBuilder sb = new StringBuilder();
        String string = activity.getResources().getString(R.string.images_folder);
        Paint paint = ImageUtils.eraseMaskPaint;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File file = new File(externalStorageDirectory, string);
        // If the folder is missing and cannot be created, only a log line is written; the export
        // still runs with a path inside that folder.
        if (!file.exists() && !file.mkdirs()) {
            Log.i("INFO", "Directory not created");
        }
        // Output is <external storage>/<images_folder>/<project name>.mp4, so exports of projects
        // with the same name use the same path.
        String h = sb.append(file.getPath()).append("/").append(activity.project.name).append(".mp4").toString();
        File file2 = new File(h);
        VideoExportTask exportTask2 = activity.exportTask;
        // The error callback is set before execute, which receives the output path and the decoded
        // motion bitmap as its arguments.
        exportTask2.callback = new ResolutionErrorHandler(activity);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.motion, null);
        exportTask2.execute(file2.getPath(), bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_resolution);

        // AppState.instance is created only if nothing has set it yet; otherwise the existing
        // instance is kept.
        if (AppState.instance == null) {
            AppState.instance = new AppState(this);
        }

        AudienceNetworkAds.initialize(this);
        // The Facebook interstitial starts loading now so it can be ready by the time the save
        // button is pressed.
        loadInterstitialAd();

        //banner--fb
        this.facebookBanner = new com.facebook.ads.AdView(this, getString(R.string.bannerFacebook), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.facebookAds)).addView(this.facebookBanner);
        ResolutionAdListener resolutionAdListener = new ResolutionAdListener(this);
        com.facebook.ads.AdView adView = this.facebookBanner;
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(resolutionAdListener).build());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        backButton = (ImageButton) findViewById(R.id.onBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        getResources().getDisplayMetrics();

        // Only the id of the parceled project is used: the full record is read from the store, so
        // edits and saves act on the stored copy, and the store is attached to it.
        this.project = (Project) getIntent().getParcelableExtra("PROJETO");
        this.project = this.projectStore.findById(this.project.id);
        this.project.attach(this, this.projectStore);
        this.tempoSeek = (SeekBar) findViewById(R.id.seekTempoSave);
        // Tempo bar progress i maps to a duration of 10000 - i ms, so the bar runs from 10 s at
        // the left to 2 s at the right.
        this.tempoSeek.setMax(8000);
        this.tempoText = (TextView) findViewById(R.id.txTempoSave);
        this.tempoSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Example: i = 3000 gives 10000 - round(3000 / 8000 * 8000) = 7000 ms, shown as 7
                // Seconds; because the bar's max is 8000, the scale factor cancels out.
                ResolutionActivity.this.project.setDurationMs(10000 - Math.round((((float) i) / ((float) seekBar.getMax())) * 8000.0f));
                ResolutionActivity.this.tempoText.setText(ResolutionActivity.this.numberFormat.format(ResolutionActivity.this.project.durationMs / 1000.0f) + " Seconds");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The project is written to the store once per drag, when the finger lifts, rather
                // than on every progress step.
                ResolutionActivity.this.project.save(ResolutionActivity.this.projectStore);
            }
        });
        // The formatter must exist before the setProgress call below, because that call reports
        // the new position to the listener, which formats the duration text with it.
        this.numberFormat = NumberFormat.getInstance();
        this.numberFormat.setMaximumFractionDigits(1);
        int durationMs = this.project.durationMs;
        // Stored durations below 6000 ms start the bar at 6 s, and the listener then writes the
        // clamped value back into the project; for example, 3000 becomes progress 4000, which is
        // 6000 ms.
        if (durationMs < 6000) {
            durationMs = 6000;
        }
        this.tempoSeek.setProgress(10000 - durationMs);
        this.resolutionText = (TextView) findViewById(R.id.txResolucaoSave);
        this.resolutionSeek = (SeekBar) findViewById(R.id.seekResolucaoSave);
        // Resolution bar progress i maps to a longest side of 600 + i pixels, so the range 0..480
        // covers 600..1080.
        this.resolutionSeek.setMax(480);
        this.resolutionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Example: i = 241 gives 841, which the step below raises to 842; the top value,
                // 1080, is already even.
                int round = Math.round((((float) i) / ((float) seekBar.getMax())) * 480.0f) + 600;
                // keep the longest side even
                if (round % 2 != 0) {
                    round++;
                }
                TextView textView = ResolutionActivity.this.resolutionText;
                StringBuilder sb = new StringBuilder();
                // Landscape text puts the chosen value first and scales the height, so a 1200x800
                // project at 840 shows 840x560; otherwise the width is scaled and the chosen value
                // is the height, so 600x900 at 840 shows 560 x 840.
                if (ResolutionActivity.this.project.getWidth() > ResolutionActivity.this.project.getHeight()) {
                    sb.append(round);
                    sb.append("x");
                    sb.append(Math.round(((float) ResolutionActivity.this.project.getHeight()) / ((float) ResolutionActivity.this.project.getWidth()) * ((float) round)));
                } else {
                    sb.append(Math.round(((float) ResolutionActivity.this.project.getWidth()) / ((float) ResolutionActivity.this.project.getHeight()) * ((float) round)));
                    sb.append(" x ");
                    sb.append(round);
                }
                textView.setText(sb.toString());
                // maxDimension holds the longest side even when the text shows it second.
                ResolutionActivity.this.project.setMaxDimension(round);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                ResolutionActivity.this.project.save(ResolutionActivity.this.projectStore);
            }
        });
        // Example: a 721x500 project gives 721, raised to 722, and the link then sets progress
        // 122; a 2000x1500 project gives 1080.
        this.maxSide = (float) Math.min(Math.max(this.project.getHeight(), this.project.getWidth()), 1080);
        if (this.maxSide % 2.0f != 0.0f) {
            this.maxSide += 1.0f;
        }
        ((TextView) findViewById(R.id.txTamanhoIdeal)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResolutionActivity.this.resolutionSeek.setProgress(((int) ResolutionActivity.this.maxSide) - 600);
            }
        });
        // The threshold only selects which log tag is written; both branches set the same progress
        // and the same save listener.
        if (this.project.maxDimension > resolutionThreshold) {
            Log.e("if v" , this.project.maxDimension+"--"+resolutionThreshold);
            // Progress is the stored value minus 600, the inverse of the mapping in the listener
            // above.
            this.resolutionSeek.setProgress(this.project.maxDimension - 600);

            saveButton = findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Any exception from showing an ad or starting the export is printed, and the
                    // tap has no other effect.
                    try {
                        // When the Facebook ad is shown, nothing is exported here; its dismissal
                        // callback in loadInterstitialAd starts the export.
                        if (!facebookInterstitial.isAdLoaded()) {
                            if (interstitial != null) {
                                interstitial.show(ResolutionActivity.this);
                            } else {
                                startExport(ResolutionActivity.this, false);
                            }
                        } else {
                            facebookInterstitial.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.e("else v" , this.project.maxDimension+"--"+resolutionThreshold);
            // Same progress setup as above.
            this.resolutionSeek.setProgress(this.project.maxDimension - 600);
            saveButton = findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (!facebookInterstitial.isAdLoaded()) {
                            if (interstitial != null) {
                                interstitial.show(ResolutionActivity.this);
                            } else {
                                startExport(ResolutionActivity.this, false);
                            }
                        } else {
                            facebookInterstitial.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Outside touches finish the activity until startExport turns this off.
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the animation screen and finishes this one instead of returning
        // through the back stack.
        startActivity(new Intent(getApplicationContext(), AddAnimationActivity.class));
        finish();
    }

    /**
     * Creates a new Facebook interstitial, replacing the field, and starts loading it; this runs
     * in onCreate and again after each dismissal, so a fresh ad is loading for the next save.
     */
    public final void loadInterstitialAd() {

        facebookInterstitial = new InterstitialAd(this, getString(R.string.interstitialFaceBook));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("FBAudienceNetwork", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                facebookInterstitial = null;
                // The field is set to null and then replaced by the reload, so the save button
                // sees the new, not yet loaded ad and falls through to the Google ad or a direct
                // export until that ad loads.
                try {
                    loadInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("FBAudienceNetwork", "Interstitial ad dismissed.");
                // The export starts after the reload attempt, so it runs whether or not the reload
                // threw.
                startExport(ResolutionActivity.this, false);

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                AdRequest adRequest = new AdRequest.Builder().build();

                // When the Facebook ad fails to load, a Google interstitial is requested instead,
                // and ResolutionAdLoader receives the result.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(
                        ResolutionActivity.this
                        , getString(R.string.interstitial_ad_unit)
                        , adRequest
                        , new ResolutionAdLoader(ResolutionActivity.this));
                Log.e("FBAudienceNetwork", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FBAudienceNetwork", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("FBAudienceNetwork", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("FBAudienceNetwork", "Interstitial ad impression logged!");
            }
        };

        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build()
        );
   }
}
