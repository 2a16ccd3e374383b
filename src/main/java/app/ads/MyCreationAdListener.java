/*
 * Reacts to the result of a Facebook ad in MyCreationActivity. On success, facebookAds is shown
 * and admain and ads are hidden. On error, ads and contrainer are hidden, and the admain AdView
 * from the layout gets a fresh AdRequest and a MyCreationBannerCallback. From then on, that
 * callback sets which of these views stay visible.
 */
package app.ads;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import c.c.b.b.a.f_2;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.evbedex.photoeditor.MyCreationActivity;
import com.evbedex.photoeditor.R;

public class MyCreationAdListener implements AdListener {
    public final MyCreationActivity activity;

    public MyCreationAdListener(MyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        activity.findViewById(R.id.ads).setVisibility(View.GONE);
        activity.findViewById(R.id.contrainer).setVisibility(View.GONE);
        AdView adView = new AdView(activity);
        adView.setAdSize(f_2.a);
        adView.setAdUnitId(activity.getString(R.string.banner));


        // The request goes to the admain view from the layout, which is also kept in the
        // activity's bannerAd field.
        activity.bannerAd = (AdView) activity.findViewById(R.id.admain);
        AdRequest request = new AdRequest.Builder().build();
        activity.bannerAd.a(request);
        // From here on, MyCreationBannerCallback switches admain and contrainer visibility in its
        // own handlers.
        activity.bannerAd.setAdListener(  new MyCreationBannerCallback(activity));


        Log.d("bannerfailed", "adload failed "+error.getErrorMessage());

    }

    @Override
    public void onAdLoaded(Ad ad) {

       // Only the Facebook view stays visible; the Google banner view and the ads view are hidden.
       activity.findViewById(R.id.facebookAds).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.admain).setVisibility(View.GONE);
        activity.findViewById(R.id.ads).setVisibility(View.GONE);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
