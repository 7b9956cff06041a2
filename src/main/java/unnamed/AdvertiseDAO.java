/*
 * Stores and reads the advertised apps through the content resolver at ADVERTISE_URI, one row per
 * app, with columns named like the JSON keys. saveApps clears the table before inserting, so each
 * sync leaves exactly the last list. Both readers share one query that maps rows back to
 * AdvertiseApp objects in ascending id order.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The advertised apps (ADVERTISE_URI), as the last advertise sync stored them.
 */
public class AdvertiseDAO {
    private final ContentResolver contentResolver;

    public AdvertiseDAO(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** Replaces the stored apps with the given ones. */
    public void saveApps(List<AdvertiseApp> apps) {
        // Deleting first means an empty list leaves the table empty and apps from an earlier list
        // never linger.
        contentResolver.delete(BusinessCardContentProvider.ADVERTISE_URI, null, null);
        for (AdvertiseApp app : apps) {
            ContentValues values = new ContentValues();
            values.put("id", app.id);
            values.put("name", app.name);
            values.put("description", app.description);
            values.put("logo_url", app.logoUrl);
            values.put("banner_url", app.bannerUrl);
            values.put("target_url", app.targetUrl);
            contentResolver.insert(BusinessCardContentProvider.ADVERTISE_URI, values);
        }
    }

    /** The apps for the more-apps list. */
    public ArrayList<AdvertiseApp> getAllApps() {
        return query(null);
    }

    /** The apps with a banner, for the home slider. */
    public ArrayList<AdvertiseApp> getAdvertises() {
        // Excludes both null and empty banner links, so the slider gets no page without an image
        // link.
        return query("banner_url IS NOT NULL AND banner_url != ''");
    }

    private ArrayList<AdvertiseApp> query(String selection) {
        ArrayList<AdvertiseApp> apps = new ArrayList<>();
        // A null selection returns every row; sorting by id keeps the order the same from call to
        // call.
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.ADVERTISE_URI, null, selection, null, "id ASC");
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AdvertiseApp app = new AdvertiseApp();
                app.id = cursor.getInt(cursor.getColumnIndex("id"));
                app.name = cursor.getString(cursor.getColumnIndex("name"));
                app.description = cursor.getString(cursor.getColumnIndex("description"));
                app.logoUrl = cursor.getString(cursor.getColumnIndex("logo_url"));
                app.bannerUrl = cursor.getString(cursor.getColumnIndex("banner_url"));
                app.targetUrl = cursor.getString(cursor.getColumnIndex("target_url"));
                apps.add(app);
            }
            // The cursor is closed only after every row has been read into the list.
            cursor.close();
        }
        return apps;
    }
}
