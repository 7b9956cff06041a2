/*
 * Creates the four tables of business_card.db at version 1 when the file is first created, and the
 * public table-name constants let other classes refer to them. isRowExists goes through
 * DatabaseUtil and the content resolver, not through this helper's own connection.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's SQLite database behind BusinessCardContentProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_SAMPLE_JSON = "sample_json";
    public static final String TABLE_CATALOG_SYNC = "catalog_sync";
    public static final String TABLE_MY_DESIGN = "my_design";
    public static final String TABLE_ADVERTISE = "advertise";

    private final Context context;

    public DatabaseHelper(Context context) {
        // onUpgrade runs only when this version number rises above the one stored in the file.
        super(context, "business_card.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // json_id is UNIQUE, so one template has at most one row. is_cache defaults to 0 and
        // is_free defaults to 1.
        db.execSQL("CREATE TABLE " + TABLE_SAMPLE_JSON + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json_id INTEGER UNIQUE,"
                + " catalog_id INTEGER, catalog_name TEXT, sample_image TEXT, is_cache INTEGER DEFAULT 0,"
                + " is_featured INTEGER DEFAULT 0, is_free INTEGER DEFAULT 1, json_data TEXT, updated_time TEXT,"
                + " created_time TEXT)");
        // updated_time falls back to SQLite's CURRENT_TIMESTAMP when an insert leaves it out.
        db.execSQL("CREATE TABLE " + TABLE_CATALOG_SYNC + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sync_catalog_id INTEGER UNIQUE, sync_catalog_name TEXT, last_sync_time TEXT,"
                + " is_offline INTEGER DEFAULT 0, offline_json TEXT, created_at TEXT,"
                + " updated_time TEXT DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL("CREATE TABLE " + TABLE_MY_DESIGN + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json_data TEXT NOT NULL,"
                + " created_time TEXT, updated_time TEXT)");
        // No AUTOINCREMENT here, so rows may carry ids the caller supplies.
        db.execSQL("CREATE TABLE " + TABLE_ADVERTISE + " (id INTEGER PRIMARY KEY, name TEXT, description TEXT,"
                + " logo_url TEXT, banner_url TEXT, target_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isRowExists(Uri uri, String column, Long value) {
        return new DatabaseUtil(context).exists(uri, column, value);
    }
}
