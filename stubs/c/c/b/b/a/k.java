// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// LoadAdError.
package c.c.b.b.a;

import com.google.android.gms.ads.AdError;

public class k extends AdError {
    public k(String message) {
        super(0, message, "");
    }
}
