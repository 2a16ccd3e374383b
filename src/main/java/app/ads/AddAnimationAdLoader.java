package app.ads;

import c.c.b.b.a.k;
import c.c.b.b.a.x.a_2;
import c.c.b.b.a.x.b_2;

import com.evbedex.photoeditor.AddAnimationActivity;

public class AddAnimationAdLoader extends b_2 {
    public final AddAnimationActivity activity;
    public AddAnimationAdLoader(AddAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(k loadAdError) {

        activity.rewardedAd = null;
    }

    @Override
    public void b(Object o) {
        // Stores the ad on the activity and attaches the callback that resumes the pending action.
        activity.rewardedAd = (a_2) o;
        a_2 ad = (a_2)o;
        ad.b(new AddAnimationAdCallback(this));
    }
}
