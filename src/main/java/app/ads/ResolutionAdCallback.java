package app.ads;

import android.util.Log;

import c.c.b.b.a.a_2;
import c.c.b.b.a.j;

import com.evbedex.photoeditor.ResolutionActivity;

public class ResolutionAdCallback extends j {
    public final ResolutionAdLoader loader;
    public ResolutionAdCallback(ResolutionAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void a() {
        Log.d("TAG", "The ad was dismissed.");
        loader.activity.interstitial = null;
        try {
            // A reload failure is only logged, so the export below still starts.
            loader.activity.loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Export starts only after the ad reference is cleared and a reload has been requested.
        ResolutionActivity.startExport(loader.activity, false);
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
