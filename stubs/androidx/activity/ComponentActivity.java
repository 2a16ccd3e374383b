// Stand-in for AndroidX Activity's ComponentActivity (AndroidX is not served here): the platform
// Activity, which AppCompatActivity extends.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
