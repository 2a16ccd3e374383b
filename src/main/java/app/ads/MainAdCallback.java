/*
 * Handles the full-screen events of an interstitial that MainAdLoader attached for MainActivity.
 * When the ad is dismissed or fails to show, it clears interstitialAd and asks the activity to
 * load a Facebook interstitial. It then opens AddAnimationActivity or MyCreationActivity,
 * depending on pendingAction. When the ad is shown, it only clears the reference.
 */
package app.ads;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.evbedex.photoeditor.AddAnimationActivity;
import com.evbedex.photoeditor.MyCreationActivity;

public class MainAdCallback extends FullScreenContentCallback {
    public final MainAdLoader loader;
    public MainAdCallback(MainAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
        loader.activity.interstitialAd = null;
        try {
            // A failing reload is only printed, so the navigation below still happens.
            loader.activity.loadFacebookInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // MainActivity is not finished here, so Back from the opened screen returns to it; any
        // other pendingAction opens nothing.
        if (loader.activity.pendingAction == "create") {
            Intent intent = new Intent(loader.activity.getApplicationContext(), AddAnimationActivity.class);
            loader.activity.startActivity(intent);
        } else if (loader.activity.pendingAction == "myCreation") {
            Intent intent = new Intent(loader.activity.getApplicationContext(), MyCreationActivity.class);
            loader.activity.startActivity(intent);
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
        // Cleared on display, so the spent ad is not reused before a new load sets the field
        // again.
        loader.activity.interstitialAd = null;
        Log.d("TAG", "The ad was shown.");
    }
}
