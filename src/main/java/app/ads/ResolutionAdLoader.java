/*
 * Receives the interstitial load result for ResolutionActivity. A loaded ad is stored in its
 * interstitial field with a ResolutionAdCallback attached; a failed load clears that field.
 */
package app.ads;

import c.c.b.b.a.k;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.evbedex.photoeditor.ResolutionActivity;

public class ResolutionAdLoader extends InterstitialAdLoadCallback {
    public final ResolutionActivity activity;
    public ResolutionAdLoader(ResolutionActivity activity) {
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
        ad.setFullScreenContentCallback(new ResolutionAdCallback(this));
    }
}
