/*
 * Receives the interstitial load result for LastActivity. A loaded ad is stored in the
 * interstitial field with a LastAdCallback attached; a failed load clears that field.
 */
package app.ads;

import c.c.b.b.a.k;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.evbedex.photoeditor.LastActivity;

public class LastAdLoader extends InterstitialAdLoadCallback {
    public final LastActivity activity;
    public LastAdLoader(LastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(k loadAdError) {

        activity.interstitial = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.interstitial = ad;
        // Attached here, so every ad stored above already has its callback before it can be shown.
        ad.setFullScreenContentCallback(new LastAdCallback(this));
    }
}
