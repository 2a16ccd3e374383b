// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// AdListener: c failed to load, e loaded, b closed, g opened, u clicked.
package c.c.b.b.a;

public abstract class c_2 {
    public void b() {
    }

    public void c(k loadAdError) {
    }

    public void e() {
    }

    public void g() {
    }

    public void u() {
    }
}
