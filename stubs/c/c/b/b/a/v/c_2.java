// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// OnInitializationCompleteListener.
package c.c.b.b.a.v;

public interface c_2 {
    void a(b_2 initializationStatus);
}
