// Stand-in for Meta Audience Network (com.facebook.ads, not served here): initialisation. No ad network is reached: by default
// no ad fills (listeners hear onError, as with no network); only a test's own call to
// setFillForTests(true) makes ads load.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    private static boolean fill;

    /** For tests only: whether ad requests fill from now on. */
    public static void setFillForTests(boolean fills) {
        fill = fills;
    }

    public static void initialize(Context context) {
    }

    /** Answers a load on the main thread, as the SDK does. */
    static void answer(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
