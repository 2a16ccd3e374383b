// Stand-in for Google Mobile Ads (not served here), under the shrunk name the app calls:
// AdSize; a is BANNER.
package c.c.b.b.a;

public class f_2 {
    public static final f_2 a = new f_2(320, 50);

    public final int width, height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
