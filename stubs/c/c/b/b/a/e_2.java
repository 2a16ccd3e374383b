// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// AdRequest (e_2) and its Builder (e_2.a_2).
package c.c.b.b.a;

public class e_2 {
    public e_2(a_2 builder) {
    }

    public static class a_2 {
    }
}
