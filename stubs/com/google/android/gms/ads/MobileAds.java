// Stand-in for Google Mobile Ads' MobileAds (not served here). No ad network is reached: by
// default no ad fills, as with no network; only a test's own call to setFillForTests(true) makes
// ads load.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean fill;

    /** For tests only: whether ad requests fill from now on. */
    public static void setFillForTests(boolean fills) {
        fill = fills;
    }

    public static boolean fills() {
        return fill;
    }

    /** Calls back on the main thread, as the SDK does. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
