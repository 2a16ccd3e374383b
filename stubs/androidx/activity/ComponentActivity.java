// Stand-in for AndroidX Activity's ComponentActivity (AndroidX is not served here): only the
// members this app uses, over the platform Activity.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {

    /** The holder of the instances kept across a configuration change. */
    public static final class NonConfigurationInstances {
        public Object custom;
    }
}
