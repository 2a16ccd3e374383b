/*
 * Handles the full-screen events of an interstitial that LastAdLoader attached for LastActivity.
 * When the ad is dismissed or fails to show, it clears the activity's interstitial, asks for a new
 * one and finishes the activity. When the ad is shown, it only clears the reference.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class LastAdCallback extends FullScreenContentCallback {
    public final LastAdLoader loader;
    public LastAdCallback(LastAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
        loader.activity.interstitial = null;
        try {
            loader.activity.loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishing happens even if the reload threw, because that exception is caught just above.
        loader.activity.finish();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        // The user's step then goes on as after a dismissal.
        Log.d("TAG", "The ad failed to show.");
        onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loader.activity.interstitial = null;
        Log.d("TAG", "The ad was shown.");
    }
}
