// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// FullScreenContentCallback: a dismissed, b failed to show, c shown.
package c.c.b.b.a;

public abstract class j {
    public void a() {
    }

    public void b(a_2 adError) {
    }

    public void c() {
    }
}
