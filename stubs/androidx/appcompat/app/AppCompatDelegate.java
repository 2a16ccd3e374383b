// Stand-in for AndroidX AppCompat's AppCompatDelegate (AndroidX is not served here): the
// platform loads vector drawables from resources itself, so the switch has nothing to turn on.
package androidx.appcompat.app;

public class AppCompatDelegate {

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
