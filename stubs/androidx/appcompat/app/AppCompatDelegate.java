// Stand-in for AndroidX AppCompat's AppCompatDelegate (AndroidX is not served here): the
// platform loads vector drawables itself, so the switch is only kept.
package androidx.appcompat.app;

public class AppCompatDelegate {
    private static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }
}
