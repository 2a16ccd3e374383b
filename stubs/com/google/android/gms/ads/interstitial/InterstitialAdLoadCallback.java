// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (not served here).
package com.google.android.gms.ads.interstitial;

import c.c.b.b.a.k;

public abstract class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(k loadAdError) {
    }

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
