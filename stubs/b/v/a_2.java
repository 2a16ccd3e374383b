// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// MobileAds. No ad network is reached: by default no ad fills, as with no network; only a test's
// own call to setFillForTests(true) makes ads load.
package b.v;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.c.b.b.a.v.b_2;
import c.c.b.b.a.v.c_2;

public class a_2 {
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

    /** initialize(context, listener) */
    public static void i(Context context, final c_2 listener) {
        post(() -> listener.a(new b_2()));
    }
}
