// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// LoadAdError.
package c.c.b.b.a;

public class k extends a_2 {
    public k(String message) {
        super(message);
    }
}
