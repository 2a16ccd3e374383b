package app.ads;

import c.c.b.b.a.k;
import c.c.b.b.a.x.a_2;
import c.c.b.b.a.x.b_2;

import com.evbedex.photoeditor.MainActivity;

public class MainAdLoader extends b_2 {
    public final MainActivity activity;
    public MainAdLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(k loadAdError) {

        activity.interstitialAd = null;
    }

    @Override
    public void b(Object o) {
        // Keeps the ad on the activity and attaches the callback that opens the chosen screen.
        activity.interstitialAd = (a_2) o;
        a_2 ad = (a_2)o;
        ad.b(new MainAdCallback(this));
    }
}
