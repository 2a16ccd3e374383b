// Stand-in for Meta Audience Network (com.facebook.ads, not served here): the banner, a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    /**
     * Placement id and size are ignored here, unlike the SDK, which requests an ad for that
     * placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfig.Builder buildLoadAdConfig() {
        return new AdViewLoadConfig.Builder();
    }

    public void loadAd(AdViewLoadConfig config) {
        AudienceNetworkAds.answer(this, config.listener);
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }

        public static class Builder {
            private AdListener listener;

            public Builder withAdListener(AdListener listener) {
                this.listener = listener;
                return this;
            }

            public AdViewLoadConfig build() {
                return new AdViewLoadConfig(listener);
            }
        }
    }
}
