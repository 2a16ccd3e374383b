// Stand-in for Meta Audience Network (com.facebook.ads, not served here): the interstitial. A shown ad closes at once, so
// the listener hears onInterstitialDisplayed, then onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Placement id is ignored here, unlike the SDK, which loads the ad for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfig.Builder buildLoadAdConfig() {
        return new InterstitialLoadAdConfig.Builder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AudienceNetworkAds.answer(this, new AdListener() {
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            public void onAdLoaded(Ad ad) {
                loaded = true;
                listener.onAdLoaded(ad);
            }

            // Clicks and impressions never reach the listener here, unlike the SDK, which reports
            // them.
            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }

        public static class Builder {
            private InterstitialAdListener listener;

            public Builder withAdListener(InterstitialAdListener listener) {
                this.listener = listener;
                return this;
            }

            public InterstitialLoadAdConfig build() {
                return new InterstitialLoadAdConfig(listener);
            }
        }
    }
}
