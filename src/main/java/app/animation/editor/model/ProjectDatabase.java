/*
 * Opens the projects database file, creates both tables on first use, and reads them back: one
 * project row with its mask decoded, or all layer rows of a project in the order they were added.
 * Writing is left to Project, which uses the same tables and columns.
 */
package app.animation.editor.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects (tb_projeto) and their layers (tb_camada). Screens make it in their constructors,
 * before their context is attached: the context is kept and the database opened on first use.
 */
public class ProjectDatabase extends SQLiteOpenHelper {
    public static final String name = "projetos.db";

    public ProjectDatabase(Context context) {
        super(context, name, null, 1);
    }

    /**
     * Each call builds a new helper; none is shared.
     */
    public static ProjectDatabase getInstance(Context context) {
        return new ProjectDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created at version 1.
        db.execSQL("CREATE TABLE tb_projeto (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT, "
                + "mascara BLOB, uri TEXT, resolucao INTEGER, tempo INTEGER)");
        db.execSQL("CREATE TABLE tb_camada (id INTEGER PRIMARY KEY AUTOINCREMENT, projeto INTEGER, "
                + "x REAL, y REAL, xfim REAL, yfim REAL, fixo INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored project with its mask, or null; its picture and layers come with attach. */
    public Project findById(long id) {
        Cursor cursor = getReadableDatabase().query("tb_projeto",
                new String[]{"id", "descricao", "mascara", "uri", "resolucao", "tempo"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Bitmap mask = null;
            // Column indexes follow the projection above, so index 2 is the mask.
            byte[] blob = cursor.getBlob(2);
            if (blob != null) {
                // The decoded PNG is copied into a mutable ARGB_8888 bitmap so the mask can be
                // drawn into.
                mask = BitmapFactory.decodeByteArray(blob, 0, blob.length).copy(Bitmap.Config.ARGB_8888, true);
            }
            return new Project(cursor.getLong(0), cursor.getString(1), mask,
                    Uri.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5));
        } finally {
            cursor.close();
        }
    }

    public List<Layer> findLayers(long projectId) {
        List<Layer> layers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("tb_camada",
                new String[]{"id", "x", "y", "xfim", "yfim", "fixo"},
                "projeto=?", new String[]{String.valueOf(projectId)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // The four-argument constructor also sets the origin to the stored start point.
                Layer layer = new Layer(cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
                layer.fixed = cursor.getInt(5) != 0;
                layer.id = cursor.getLong(0);
                layers.add(layer);
            }
        } finally {
            cursor.close();
        }
        return layers;
    }
}
