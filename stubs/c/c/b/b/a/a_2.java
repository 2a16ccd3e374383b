// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// AdError.
package c.c.b.b.a;

public class a_2 {
    public final String message;

    public a_2(String message) {
        this.message = message;
    }
}
