// Stand-in for AndroidX AppCompat's AppCompatActivity (AndroidX is not served here): the
// platform Activity, with the support action bar answered by the platform one.
package androidx.appcompat.app;

import android.app.ActionBar;

import androidx.activity.ComponentActivity;

public class AppCompatActivity extends ComponentActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
