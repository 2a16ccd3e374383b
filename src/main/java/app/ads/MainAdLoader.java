/*
 * Receives the interstitial load result for MainActivity. A loaded ad is stored in interstitialAd
 * with a MainAdCallback attached; a failed load clears that field.
 */
package app.ads;

import c.c.b.b.a.k;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.evbedex.photoeditor.MainActivity;

public class MainAdLoader extends InterstitialAdLoadCallback {
    public final MainActivity activity;
    public MainAdLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(k loadAdError) {

        activity.interstitialAd = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.interstitialAd = ad;
        // Attached here, so every ad stored above already has its callback before it can be shown.
        ad.setFullScreenContentCallback(new MainAdCallback(this));
    }
}
