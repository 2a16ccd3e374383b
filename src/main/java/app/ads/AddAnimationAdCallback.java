/*
 * Reacts to the full-screen events of an interstitial that AddAnimationAdLoader attached, then
 * carries out the user's step stored in the activity's pendingAction. When the ad is dismissed or
 * fails to show, it clears the activity's rewardedAd and asks for a new interstitial. It then
 * either opens the image picker, or resets the editor and hands the project to ResolutionActivity.
 * When the ad is shown, it only clears the reference.
 */
package app.ads;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.evbedex.photoeditor.AddAnimationActivity;
import com.evbedex.photoeditor.ResolutionActivity;

public class AddAnimationAdCallback extends FullScreenContentCallback {
    public final AddAnimationAdLoader loader;
    public AddAnimationAdCallback(AddAnimationAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
        // Clearing the reference keeps this spent ad from being shown again; only a later
        // successful load fills it.
        loader.activity.rewardedAd = null;
        // A failing reload is only printed, so the pending step below still runs.
        try {
            loader.activity.loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any pendingAction other than these two values leaves the activity where it is.
        if (loader.activity.pendingAction == "gallery") {
            AddAnimationActivity.pickImage(loader.activity);
        } else if (loader.activity.pendingAction == "save") {
            // Selection, tool panel and zoom are reset before the project is passed on under the
            // PROJETO extra.
            loader.activity.toolManager.clearSelection();
            loader.activity.toolManager.dismiss();
            loader.activity.zoomView.resetZoom();

            Intent intent = new Intent(loader.activity, ResolutionActivity.class);
            int threshold = ResolutionActivity.resolutionThreshold;
            intent.putExtra("PROJETO", loader.activity.project);
            loader.activity.startActivity(intent);
            // Finishing the editor takes it off the back stack, so Back from ResolutionActivity
            // does not return to it.
            loader.activity.finish();
        }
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
        // Cleared as soon as the ad appears, so the same ad object cannot be shown twice.
        loader.activity.rewardedAd = null;
        Log.d("TAG", "The ad was shown.");
    }
}
