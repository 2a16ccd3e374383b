/*
 * Handles the full-screen events of an interstitial that ResolutionAdLoader attached for
 * ResolutionActivity. When the ad is dismissed or fails to show, it clears the activity's
 * interstitial, asks for a new one and then calls startExport with false. This means the export
 * starts only after the ad has closed or failed. When the ad is shown, it only clears the
 * reference.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.evbedex.photoeditor.ResolutionActivity;

public class ResolutionAdCallback extends FullScreenContentCallback {
    public final ResolutionAdLoader loader;
    public ResolutionAdCallback(ResolutionAdLoader loader) {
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
        // Runs after the reload attempt, whether or not that attempt threw.
        ResolutionActivity.startExport(loader.activity, false);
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
        // Cleared on display, so the spent ad is not reused before a new load sets the field
        // again.
        loader.activity.interstitial = null;
        Log.d("TAG", "The ad was shown.");
    }
}
