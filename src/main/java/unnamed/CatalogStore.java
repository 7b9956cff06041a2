/*
 * Maps Category objects to and from rows of catalog_sync through the content resolver. insert
 * writes a full row stamped with the current time. update touches only the name and updated_time
 * of the row matching sync_catalog_id. getAll reads every row back, least recently updated first.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;

/**
 * The catalogs and their sync times (CATALOG_SYNC_URI).
 */
public class CatalogStore {
    public ContentResolver contentResolver;

    public CatalogStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * sync_catalog_id is UNIQUE in the table, so a catalog already stored must go through update
     * instead. last_sync_time is not written here.
     */
    public Uri insert(Category category) {
        ContentValues values = new ContentValues();
        values.put("sync_catalog_id", category.getCatalogId());
        values.put("sync_catalog_name", category.getName());
        values.put("is_offline", category.getIs_offline());
        values.put("offline_json", category.getOffline_json());
        values.put("created_at", DatabaseUtil.getCurrentDateTime());
        values.put("updated_time", DatabaseUtil.getCurrentDateTime());
        return contentResolver.insert(BusinessCardContentProvider.CATALOG_SYNC_URI, values);
    }

    /** Renames the stored catalog; its sync time stays. */
    public int update(Category category) {
        ContentValues values = new ContentValues();
        values.put("sync_catalog_name", category.getName());
        values.put("updated_time", DatabaseUtil.getCurrentDateTime());
        // The result is the count of rows changed, which is 0 when the catalog was never inserted.
        return contentResolver.update(BusinessCardContentProvider.CATALOG_SYNC_URI, values, "sync_catalog_id = ?", new String[]{String.valueOf(category.getCatalogId())});
    }

    public ArrayList<Category> getAll() {
        ArrayList<Category> categories = new ArrayList<>();
        // The ascending updated_time order means a catalog passed through update moves to the end
        // of the list, because its stamp is now the newest.
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.CATALOG_SYNC_URI, null, null, null, "updated_time ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // is_offline is read through isNull so that a NULL column becomes a null Integer
                // instead of 0.
                int isOfflineColumn = cursor.getColumnIndex("is_offline");
                categories.add(new Category(cursor.getInt(cursor.getColumnIndex("sync_catalog_id")),
                        cursor.getString(cursor.getColumnIndex("sync_catalog_name")),
                        cursor.isNull(isOfflineColumn) ? null : cursor.getInt(isOfflineColumn),
                        cursor.getString(cursor.getColumnIndex("offline_json"))));
            }
            cursor.close();
        }
        return categories;
    }
}
