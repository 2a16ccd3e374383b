/*
 * Holds one photo project and mirrors it into the two SQLite tables: the project row carries name,
 * mask PNG, picture uri, export size and duration, and each layer has its own row keyed by the
 * project id. A new project starts from a picture in memory. A stored one starts from findById
 * with only its mask, and attach or saveFile then brings in the picture and layers. Layers need an
 * id from addLayer before updateLayer or removeLayers can find their rows.
 */
package app.animation.editor.model;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.animation.mask.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A photo being animated: its picture (longest side at most 1080), its layers, the mask painted
 * over what must stay still, the loop's duration and the export's longest side.
 */
public class Project implements Parcelable {
    /**
     * Example: a 4000x3000 photo fits to 1080x810; a 900x600 one is kept as it is.
     */
    public static final int maxSide = 1080;
    public static final int defaultDurationMs = 6000;

    public long id;
    public String name;
    public Bitmap image;
    public Uri uri;
    public String filePath;
    /** The mask, stored at scaleFactor times the editing size. */
    public Bitmap bitmap;
    public float scaleFactor = 0.5f;
    public int maxDimension;
    public int durationMs = defaultDurationMs;
    public final List<Layer> layers = new CopyOnWriteArrayList<>();

    public Project(String name, Bitmap image, Uri uri) {
        this.name = name;
        this.image = fit(image);
        this.uri = uri;
        this.filePath = uri.getPath();
        // The export size starts at the fitted picture's longest side, so it is at most maxSide.
        this.maxDimension = Math.max(this.image.getWidth(), this.image.getHeight());
    }

    /**
     * Leaves image null and layers empty; attach must run before getWidth or getHeight.
     */
    public Project(long id, String name, Bitmap mask, Uri uri, int maxDimension, int durationMs) {
        this.id = id;
        this.name = name;
        this.bitmap = mask;
        this.uri = uri;
        this.maxDimension = maxDimension;
        this.durationMs = durationMs;
    }

    /** The picture scaled down so that its longest side is at most maxSide. */
    public static Bitmap fit(Bitmap picture) {
        int longest = Math.max(picture.getWidth(), picture.getHeight());
        if (longest <= maxSide) {
            return picture;
        }
        // Example: longest 4000 gives scale 0.27, so 3000 rounds to 810 and 4000 to 1080.
        float scale = maxSide / (float) longest;
        return Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale),
                Math.round(picture.getHeight() * scale), true);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /** Loads the picture from its file and the stored layers. */
    public void attach(Context context, ProjectDatabase db) {
        // Only a project without a picture decodes its file, so an edited picture in memory is
        // kept; this needs uri to be set.
        if (image == null) {
            image = fit(BitmapFactory.decodeFile(uri.getPath()));
        }
        // Clearing first makes a repeated attach replace the layers instead of adding them twice.
        layers.clear();
        layers.addAll(db.findLayers(id));
    }

    /** Gives a stored project its picture: loaded from its file, or written to one. */
    public void saveFile(Context context, ProjectDatabase db) {
        // A project without a picture gets it from its file; one with a picture but no uri is
        // written out once and its new uri stored in its row.
        if (image == null) {
            attach(context, db);
        } else if (uri == null) {
            uri = ImageUtils.saveBitmap(context, image, name);
            save(db);
        }
        // Both branches leave uri set, so filePath follows it.
        filePath = uri.getPath();
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("descricao", name);
        values.put("mascara", maskBytes());
        // A picture not yet written to a file stores a NULL uri.
        values.put("uri", uri == null ? null : uri.toString());
        values.put("resolucao", maxDimension);
        values.put("tempo", durationMs);
        return values;
    }

    private byte[] maskBytes() {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the mask's alpha comes back unchanged; the quality argument has no
        // effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public void insert(ProjectDatabase db) {
        // The new row's id becomes the project id, which save, saveMask and each layer row then
        // use.
        id = db.getWritableDatabase().insert("tb_projeto", null, values());
    }

    public void save(ProjectDatabase db) {
        db.getWritableDatabase().update("tb_projeto", values(), "id=?", new String[]{String.valueOf(id)});
    }

    public void saveMask(ProjectDatabase db) {
        ContentValues values = new ContentValues();
        // Writes only the mask column, leaving the other stored fields as they are.
        values.put("mascara", maskBytes());
        db.getWritableDatabase().update("tb_projeto", values, "id=?", new String[]{String.valueOf(id)});
    }

    private ContentValues values(Layer layer) {
        ContentValues values = new ContentValues();
        values.put("projeto", id);
        values.put("x", layer.x);
        values.put("y", layer.y);
        values.put("xfim", layer.endX);
        values.put("yfim", layer.endY);
        values.put("fixo", layer.fixed ? 1 : 0);
        return values;
    }

    public void addLayer(ProjectDatabase db, Layer layer) {
        // The row id is kept on the layer so updateLayer and removeLayers can target its row
        // later.
        layer.id = db.getWritableDatabase().insert("tb_camada", null, values(layer));
        layers.add(layer);
    }

    /** Stores where a finished layer ends. */
    public void updateLayer(ProjectDatabase db, Layer layer) {
        db.getWritableDatabase().update("tb_camada", values(layer), "id=?", new String[]{String.valueOf(layer.id)});
    }

    public void removeLayers(ProjectDatabase db, List<Layer> removed) {
        for (Layer layer : removed) {
            db.getWritableDatabase().delete("tb_camada", "id=?", new String[]{String.valueOf(layer.id)});
        }
        // Layer does not override equals, so this removes exactly the given objects.
        layers.removeAll(removed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the id and name travel in the parcel.
        out.writeLong(id);
        out.writeString(name);
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel in) {
            // The rebuilt project has no mask or uri, an export size of 0 and the default
            // duration; the rest has to come from the database by id.
            return new Project(in.readLong(), in.readString(), null, null, 0, defaultDurationMs);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
