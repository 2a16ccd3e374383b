// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// InterstitialAd: a loads (no fill unless a test asked for it), b sets the full-screen callback,
// d shows it; the shown ad closes at once, so the callback's dismissal follows.
package c.c.b.b.a.x;

import android.app.Activity;
import android.content.Context;

import c.c.b.b.a.e_2;
import c.c.b.b.a.j;
import c.c.b.b.a.k;

public class a_2 {
    public j callback;

    public static void a(Context context, String adUnitId, e_2 request, final b_2 loadCallback) {
        b.v.a_2.post(() -> {
            if (b.v.a_2.fills()) {
                loadCallback.b(new a_2());
            } else {
                loadCallback.a(new k("No fill."));
            }
        });
    }

    public void b(j callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (callback != null) {
            callback.c();
            b.v.a_2.post(callback::a);
        }
    }
}
