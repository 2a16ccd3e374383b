package app.ads;

import android.util.Log;

import c.c.b.b.a.a_2;
import c.c.b.b.a.j;

public class LastAdCallback extends j {
    public final LastAdLoader loader;
    public LastAdCallback(LastAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void a() {
        Log.d("TAG", "The ad was dismissed.");
        loader.activity.interstitial = null;
        try {
            // A reload failure is only logged, so the activity still finishes afterwards.
            loader.activity.loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loader.activity.finish();
    }

    @Override
    public void b(a_2 adError) {
        // Called when ad fails to show: the user's step goes on as after a dismissal.
        Log.d("TAG", "The ad failed to show.");
        a();
    }

    @Override
    public void c() {
        // Clears the used ad so it is not shown a second time.
        loader.activity.interstitial = null;
        Log.d("TAG", "The ad was shown.");
    }
}
