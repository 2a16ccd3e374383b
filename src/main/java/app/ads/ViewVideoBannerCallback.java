/*
 * Banner listener for ViewVideoActivity built on c_2. The c override, given a k error, hides
 * admain and shows contrainer. The e override hides contrainer and ads; the other overrides are
 * empty.
 */
package app.ads;

import android.view.View;

import c.c.b.b.a.c_2;
import c.c.b.b.a.k;

import com.evbedex.photoeditor.R;
import com.evbedex.photoeditor.ViewVideoActivity;

public class ViewVideoBannerCallback extends c_2 {
    public final ViewVideoActivity activity;
    public ViewVideoBannerCallback(ViewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(k loadAdError) {

        activity.findViewById(R.id.admain).setVisibility(View.GONE);
        // Only this handler makes contrainer visible.
        activity.findViewById(R.id.contrainer).setVisibility(View.VISIBLE);
    }

    @Override
    public void u() {

    }

    @Override
    public void b() {

    }

    @Override
    public void e() {
        // Leaves admain untouched; only the other two views are hidden.
        activity.findViewById(R.id.contrainer).setVisibility(View.GONE);
        activity.findViewById(R.id.ads).setVisibility(View.GONE);
    }

    @Override
    public void g() {

    }
}
