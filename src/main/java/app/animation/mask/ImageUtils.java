package app.animation.mask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evbedex.photoeditor.AddAnimationActivity;
import com.evbedex.photoeditor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static final Paint eraseMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static final Paint keepMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        keepMaskPaint.setAntiAlias(true);
        keepMaskPaint.setFilterBitmap(true);
        // DST_IN keeps destination pixels only where the mask has alpha, scaling their alpha by
        // the mask's alpha.
        keepMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_OUT removes destination pixels where the mask is opaque, scaling their alpha by one
        // minus the mask's alpha.
        eraseMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraseMaskPaint.setFilterBitmap(true);
    }

    /* Get a new Drawable instance from `id`, have it tinted by number from `tintColor`. */
    public static Drawable tintDrawable(Context context, int id, int tintColor) {
        Drawable tinted;
        // Context.getDrawable exists from API 21; older versions load through AppCompatResources.
        tinted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? context.getDrawable(id)
                : AppCompatResources.getDrawable(context, id);
        // Its own state, so the tint stays off the resource's other users.
        tinted = tinted.mutate();

        // setTint also needs API 21; the SRC_IN colour filter replaces the colour and keeps the
        // drawable's alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tinted.setTint(tintColor);
        else
            tinted.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * Requests permission from the user, returns true if all permissions are already granted.
     */
    public static boolean requestPermissions(final Activity activity, final String[] permissions,
                                             String title, String message, final int requestCode,
                                             AddAnimationActivity.PermissionCallback callback) {
        // The rationale flag is set if any one permission asks for it, and is only consulted when
        // something is still ungranted.
        boolean allGranted = true, shouldRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                shouldRationale = true;
        }
        // The callback must be an AddAnimationActivity.ActivityPermissionCallback, or this cast
        // throws.
        if (allGranted) {
            ((AddAnimationActivity.ActivityPermissionCallback) callback).activity.onPermissionsGranted();
        } else if (shouldRationale) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The request runs only after the user taps ok; until then this method
                            // has already returned false.
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .create();
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        // False means the grant is still pending, not that it was refused.
        return allGranted;
    }

    /* Writes a bitmap to disk as PNG. Returns a Uri of its path. */
    public static Uri saveBitmap(Context context, Bitmap bmp, String fileName) {
        String addressFolder = context.getResources().getString(R.string.images_folder);
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File parent = new File(pictures, addressFolder);
        parent.mkdirs();
        fileName +=".png";
        File address = new File(parent, fileName);
        try {
            FileOutputStream out = new FileOutputStream(address);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Write errors are only logged, so the Uri is returned whether or not the file was
        // written.
        return Uri.parse(address.getPath());
    }

    /*  Erases parts of original with pixels from mask,
     *  Mask must be the same size and aspect ratio as the original.
     *  Doesn't scale original to match mask. */
    public static Bitmap applyMaskOut(Bitmap originialBitmap, Bitmap patch, Bitmap.Config format) {
        // The copy already holds the original's pixels, so with a null patch it is returned as is.
        Bitmap sticker = originialBitmap.copy(format, true);
        if (patch != null) {
            Canvas canvas = new Canvas(sticker);
            // Cleared first, so translucent pixels are not drawn over themselves.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(originialBitmap, 0, 0, null);
            // The mask is drawn at the origin without scaling, so any part of the mask beyond the
            // original's bounds is cut off.
            canvas.drawBitmap(patch, 0, 0, eraseMaskPaint);
        }
        return sticker;
    }

    /*  Similar to `applyMaskOut`, but keeps areas that intersect with the mask intact. */
    public static Bitmap applyMaskIn(Bitmap originialBitmap, Bitmap patch, Bitmap.Config format) {
        // A new bitmap starts fully transparent, so a null patch gives an empty bitmap here,
        // unlike applyMaskOut, which returns an unchanged copy.
        Bitmap sticker = Bitmap.createBitmap(originialBitmap.getWidth(), originialBitmap.getHeight(), format);
        Canvas canvas = new Canvas(sticker);
        if (patch != null) {
            canvas.drawBitmap(originialBitmap, 0, 0, null);
            canvas.drawBitmap(patch, 0, 0, keepMaskPaint);
        }
        return sticker;
    }
}
