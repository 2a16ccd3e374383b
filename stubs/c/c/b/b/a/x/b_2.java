// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// InterstitialAdLoadCallback: a failed, b loaded (with the InterstitialAd).
package c.c.b.b.a.x;

import c.c.b.b.a.k;

public abstract class b_2 {
    public void a(k loadAdError) {
    }

    public void b(Object interstitialAd) {
    }
}
