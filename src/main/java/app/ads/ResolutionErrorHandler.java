/*
 * Receives export failures from VideoExportTask for ResolutionActivity. It shows the error text in
 * a long toast. It then lets an outside touch finish the activity and changes the activity's
 * requested orientation.
 */
package app.ads;

import android.widget.Toast;

import app.animation.mask.VideoExportTask;

import com.evbedex.photoeditor.ResolutionActivity;

public class ResolutionErrorHandler implements VideoExportTask.ExportCallback {
    public final ResolutionActivity activity;

    public ResolutionErrorHandler(ResolutionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        // runOnUiThread keeps the toast on the main thread, whatever thread calls onError.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, error + " My Problem", Toast.LENGTH_LONG).show();


            }
        });


        activity.setFinishOnTouchOutside(true);
        activity.setRequestedOrientation(4);
    }
}
