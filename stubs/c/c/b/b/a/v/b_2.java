// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// InitializationStatus.
package c.c.b.b.a.v;

public class b_2 {
}
