/*
 * Receives the result of an interstitial load for AddAnimationActivity. A loaded ad is stored in
 * the activity's rewardedAd with an AddAnimationAdCallback attached; a failed load leaves that
 * field null.
 */
package app.ads;

import c.c.b.b.a.k;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.evbedex.photoeditor.AddAnimationActivity;

public class AddAnimationAdLoader extends InterstitialAdLoadCallback {
    public final AddAnimationActivity activity;
    public AddAnimationAdLoader(AddAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(k loadAdError) {

        activity.rewardedAd = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.rewardedAd = ad;
        // The callback reaches the activity through this loader's activity field.
        ad.setFullScreenContentCallback(new AddAnimationAdCallback(this));
    }
}
