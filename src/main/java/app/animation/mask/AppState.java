package app.animation.mask;

import android.app.Activity;

/** The app's state shared between screens: the screen that set it up. */
public class AppState {
    public static AppState instance;

    public final Activity activity;

    public AppState(Activity activity) {
        this.activity = activity;
    }
}
