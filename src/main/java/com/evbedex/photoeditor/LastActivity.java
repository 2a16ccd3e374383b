/*
 * Shows the exit screen with a Facebook banner added to its ad container and starts loading an
 * interstitial at once. Back shows the interstitial when one has been set on the screen, and
 * finishes the screen directly otherwise.
 */
package com.evbedex.photoeditor;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.LastAdListener;
import app.ads.LastAdLoader;

import com.google.android.gms.ads.AdRequest;

import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The exit screen that back on home opens: a banner, and an interstitial shown on back before the
 * screen finishes.
 */
public class LastActivity extends AppCompatActivity {
    public InterstitialAd interstitial;
    public AdView bannerAd;
    public com.facebook.ads.AdView facebookBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);
        // The Audience Network SDK is initialized before the banner is created and loaded.
        AudienceNetworkAds.initialize(this);
        loadInterstitialAd();

        // The banner is built in code and added to the container, since the layout does not hold
        // it.
        facebookBanner = new com.facebook.ads.AdView(this, getString(R.string.bannerFacebook), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.facebookAds)).addView(facebookBanner);
        facebookBanner.loadAd(facebookBanner.buildLoadAdConfig().withAdListener(new LastAdListener(this)).build());
    }

    public final void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit), new AdRequest.Builder().build(),
                new LastAdLoader(this));
    }

    /** A loaded interstitial shows first, and its dismissal finishes the screen. */
    @Override
    public void onBackPressed() {
        if (interstitial != null) {
            interstitial.show(this);
        } else {
            // Without an interstitial, back ends the screen at once.
            finish();
        }
    }
}
