// Stand-in for Google Mobile Ads' AdView (not served here): a plain view; a(request) loads, and
// by default no ad fills, so the listener hears c(error); only a test's own call makes it fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import c.c.b.b.a.c_2;
import c.c.b.b.a.f_2;
import c.c.b.b.a.k;

public class AdView extends View {
    public f_2 adSize;
    public String adUnitId;
    public c_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(f_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** loadAd(request); the listener set right after the call hears the answer. */
    public void a(AdRequest request) {
        MobileAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (MobileAds.fills()) {
                listener.e();
            } else {
                listener.c(new k("No fill."));
            }
        });
    }
}
