// Stand-in for the platform's media provider (MediaStore, authority "media"), which Robolectric
// lacks: a small working provider over an in-memory SQLite table. It stores the rows the app
// inserts (content://media/<volume>/<video|images>/media), answers queries on them, serves a
// row's file, and for a video a PNG of its first frame as its thumbnail image. The host (a test or the
// start command) registers it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Each query, update, delete and type lookup is narrowed by the uri through where and whereArgs,
 * which keep the second path segment as the media kind and, for an item uri of more than three
 * segments, its id, ahead of the caller's selection. insert adds the kind, file name, size and
 * date, and openFile and openTypedAssetFile find the row's path by querying it.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media TEXT, _data TEXT,"
                + " title TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, orientation INTEGER)");
        return true;
    }

    /** Selection and arguments limited to the uri's kind of media and, for an item, its id. */
    private String where(Uri uri, String selection) {
        String where = "media=?" + (isItem(uri) ? " AND _id=?" : "");
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[(isItem(uri) ? 2 : 1) + extra];
        args[0] = segments.get(1);
        if (isItem(uri)) {
            args[1] = uri.getLastPathSegment();
        }
        for (int i = 0; i < extra; i++) {
            args[args.length - extra + i] = selectionArgs[i];
        }
        return args;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media", uri.getPathSegments().get(1));
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File file = new File(data);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            row.put(MediaStore.MediaColumns.SIZE, file.length());
        }
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return isItem(uri) && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The row's file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file always opens read-only, unlike the platform
        // provider, which opens items for writing when given a mode such as "w".
        return ParcelFileDescriptor.open(file(uri, MediaStore.MediaColumns.DATA), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** An image of the row: for a video, its thumbnail. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String type = getType(uri);
        if (mimeTypeFilter.startsWith("image/") && type != null && type.startsWith("video/")) {
            File png = thumbnail(file(uri, MediaStore.MediaColumns.DATA), uri.getLastPathSegment());
            return new AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY), 0, png.length());
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    private File file(Uri uri, String column) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{column}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                return new File(cursor.getString(0));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    /** The video's first frame as a PNG file. */
    private File thumbnail(File video, String id) throws FileNotFoundException {
        File png = new File(getContext().getCacheDir(), "thumb_" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Picture frame = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getNativeFrame().cropped();
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] plane = rgb.getPlaneData(0);
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | ((plane[i * 3] + 128) << 16) | ((plane[i * 3 + 1] + 128) << 8) | (plane[i * 3 + 2] + 128);
            }
            Bitmap.createBitmap(pixels, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new FileNotFoundException(e.toString());
        }
        return png;
    }
}
