/*
 * Handles the confirm button of a delete dialog in MyCreationActivity. It resolves the video's URI
 * string to a file and deletes the file. On success it drops the entry at position from the
 * activity's videos list and refreshes the adapter. The path is then passed to the media scanner,
 * and any exception ends in a short failure toast.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.evbedex.photoeditor.MyCreationActivity;

import java.io.File;

public class DeleteVideoListener implements DialogInterface.OnClickListener {
    public final MyCreationActivity activity;
    public final String videoUri;
    public final int position;

    public DeleteVideoListener(MyCreationActivity activity, String videoUri, int position) {
        this.activity = activity;
        this.videoUri = videoUri;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            // The path comes from the activity's getFilePath for the parsed URI string.
            File file = new File("" + new File(activity.getFilePath(activity.getApplicationContext(), Uri.parse(videoUri))));

            if (file.exists()) {

                // The list and adapter change only when the delete succeeds, so position must
                // still point at the entry the dialog was opened for.
                if (file.delete()) {
                    activity.videos.remove(position);
                    activity.videoAdapter.notifyDataSetChanged();


                    Toast.makeText(activity, "Video Deleted", Toast.LENGTH_SHORT).show();
                }
            }
            // The scan and broadcast run whether or not a file was deleted, so media listings are
            // refreshed for this path either way.
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "Unable To delete video", Toast.LENGTH_SHORT).show();
        }
    }
}
