/*
 * Home screen that loops a bundled video, shows a banner ad, and opens the creation screen or the
 * saved-videos screen after a storage-permission check. When an interstitial ad is ready, the
 * click only records the chosen screen in pendingAction and shows the ad. The ad's dismissal
 * callback then reads pendingAction and starts that screen. An Audience Network interstitial is
 * preferred; if it fails to load, a Mobile Ads interstitial is requested instead, and it is shown
 * whenever the interstitialAd field is non-null.
 */
package com.evbedex.photoeditor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import app.ads.MainAdListener;
import app.ads.MainAdLoader;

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

public class MainActivity extends AppCompatActivity {
    public RelativeLayout createLayout, myCreationLayout;
    public VideoPlayer videoPlayer;

    /**
     * Request code passed to every permission request made from this screen, both at startup and
     * on a denied click.
     */
    public int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both storage permissions must be granted before either destination screen can be opened;
     * hasPermissions checks the whole array.
     */
    public String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public ImageView menuButton;
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Holds "create" or "myCreation", set just before an interstitial is shown, so the dismissal
     * callback knows which screen the user asked for.
     */
    public String pendingAction;
    public AdView bannerAd;

    /**
     * Replaced with a new instance by loadFacebookInterstitial, first in onCreate and again after
     * each dismissal.
     */
    public InterstitialAd facebookInterstitial;

    public com.facebook.ads.AdView facebookBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks only when at least one permission is missing; the click handlers check again, so a
        // refusal here does not block later attempts.
        if (!hasPermissions(getApplicationContext(), permissions)) {
            ActivityCompat.requestPermissions(MainActivity.this, permissions, PERMISSION_REQUEST_CODE);
        }

        // Audience Network is initialized before any of its ad objects are created and loaded
        // below.
        AudienceNetworkAds.initialize(this);

        // Loading starts at launch so an interstitial may already be loaded by the time the user
        // taps a tile.
        loadFacebookInterstitial();

        // A 50-dp-high banner is added to the facebookAds container, and its load events go to
        // MainAdListener.
        facebookBanner = new com.facebook.ads.AdView(this, getString(R.string.bannerFacebook), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.facebookAds);
        adContainer.addView(facebookBanner);
        MainAdListener bannerAdListener = new MainAdListener(this);
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookBanner.buildLoadAdConfig()
                .withAdListener(bannerAdListener)
                .build();
        facebookBanner.loadAd(loadAdConfig);

        // The completion callback is empty, so the result of Mobile Ads initialization is not
        // acted on here.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        videoPlayer = (VideoPlayer) findViewById(R.id.videoView);
        // An android.resource URI built from the package name and the raw resource id points the
        // player at the bundled clip.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.finall);
        videoPlayer.setVideoURI(video);
        videoPlayer.start();
        // Looping can only be set on the MediaPlayer, which is handed over in the prepared
        // callback.
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        createLayout = (RelativeLayout) findViewById(R.id.create);
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of choice: a loaded Audience Network ad, then a non-null Mobile Ads ad,
                // then opening AddAnimationActivity directly. In both ad branches navigation waits
                // for the dismissal callback. Any exception is printed, and the tap then has no
                // further effect.
                if (hasPermissions(getApplicationContext(), permissions)) {
                    try {
                        if (facebookInterstitial.isAdLoaded()) {
                            pendingAction = "create";
                            facebookInterstitial.show();
                        } else if (interstitialAd != null) {
                            pendingAction = "create";
                            interstitialAd.show(MainActivity.this);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), AddAnimationActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without both permissions the user sees a toast and the system prompt is
                    // shown again.
                    Toast.makeText(MainActivity.this, "Permission not Given", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, PERMISSION_REQUEST_CODE);
                }

            }
        });
        myCreationLayout = (RelativeLayout) findViewById(R.id.myCreation);

        myCreationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad-then-navigate order as the create tile, but the target is
                // MyCreationActivity.
                if (hasPermissions(getApplicationContext(), permissions)) {
                    try {
                        if (facebookInterstitial.isAdLoaded()) {
                            pendingAction = "myCreation";
                            facebookInterstitial.show();
                        } else if (interstitialAd != null) {
                            pendingAction = "myCreation";
                            interstitialAd.show(MainActivity.this);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), MyCreationActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Permission not Given", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Returns true below API 23 (M), where permissions are granted at install, and also when
     * context or permissions is null or the array is empty. Otherwise it returns false at the
     * first permission not granted; for example, read granted and write denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back opens LastActivity without finishing this one, so this screen stays on the back
        // stack.
        Intent intent = new Intent(getApplicationContext(), LastActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts each time the screen returns to the foreground, and the looping
        // listener is attached again.
        videoPlayer.start();
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

    }

    /**
     * Builds a popup from side_menu and picks the action by item title. "Rate us" opens a rating
     * dialog; every other item opens a fixed document link in a viewer.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.side_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("Rate us")) {
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.custom_ratingbar);

                    RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
                    // Starts at 3.5. A new rating of 3.5 or lower shows a thank-you toast, and a
                    // higher one opens the store page; for example, 3.0 shows the toast and 4.5
                    // opens the store. The dialog closes in both cases.
                    ratingBar.setRating(3.5f);
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            if (rating <= 3.5) {
                                Toast.makeText(MainActivity.this, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                            } else {

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing"));
                    startActivity(intent);
                }
                return true;

            }
        });
    }

    /**
     * Creates a fresh ad object, attaches a listener and starts loading it. The listener may call
     * this method again from its dismissal callback, which rebuilds the field each time.
     */
    public final void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, getString(R.string.interstitialFaceBook));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("FBAudienceNetwork", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                facebookInterstitial = null;
                // The ad that was just shown is dropped, and a new one starts loading so the next
                // tap can show an ad again.
                try {
                    loadFacebookInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("FBAudienceNetwork", "Interstitial ad dismissed.");

                // Navigation happens here rather than in the click handler, so the chosen screen
                // opens only after the ad is closed.
                if (pendingAction == "create") {
                    startActivity(new Intent(getApplicationContext(), AddAnimationActivity.class));
                } else if (pendingAction == "myCreation") {
                    startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                AdRequest adRequest = new AdRequest.Builder().build();
                // When the Audience Network ad fails, a Mobile Ads interstitial is requested for
                // the interstitial_ad_unit id, and MainAdLoader receives the load result.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(
                        MainActivity.this,
                        getString(R.string.interstitial_ad_unit),
                        adRequest,
                        new MainAdLoader(MainActivity.this));

                Log.e("FBAudienceNetwork", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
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

        // The listener is attached through the load config, so every callback above belongs to
        // this instance.
        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
