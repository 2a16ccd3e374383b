package app.ads;

import c.c.b.b.a.k;
import c.c.b.b.a.x.a_2;
import c.c.b.b.a.x.b_2;

import com.evbedex.photoeditor.LastActivity;

public class LastAdLoader extends b_2 {
    public final LastActivity activity;
    public LastAdLoader(LastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(k loadAdError) {

        activity.interstitial = null;
    }

    @Override
    public void b(Object o) {
        // Keeps the ad on the activity and attaches the callback that finishes it afterwards.
        activity.interstitial = (a_2) o;
        a_2 ad = (a_2)o;
        ad.b(new LastAdCallback(this));
    }
}
