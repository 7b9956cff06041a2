/*
 * Reads and updates the locally stored sample cards through the app's content provider at
 * SAMPLE_JSON_URI. getAll turns every row into a Sample, oldest update first. update writes back
 * only the image and the cache flag of the one row whose json id matches. Both methods use the
 * single ContentResolver taken from the context at construction.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;

/**
 * The synced sample cards (SAMPLE_JSON_URI).
 */
public class JsonDataStore {
    public ContentResolver contentResolver;

    public JsonDataStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    public ArrayList<Sample> getAll() {
        ArrayList<Sample> samples = new ArrayList<>();
        // A null projection returns every column, and ascending updated_time puts the least
        // recently updated rows first. When the provider returns a null cursor, the method returns
        // an empty list.
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.SAMPLE_JSON_URI, null, null, null, "updated_time ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Sample sample = new Sample();
                // Each named column must exist in the provider's result, because getColumnIndex
                // returns -1 for an unknown name. jsonData and imageList are not stored in these
                // rows, so they stay null on every returned Sample.
                sample.jsonId = cursor.getInt(cursor.getColumnIndex("json_id"));
                sample.catalogId = cursor.getInt(cursor.getColumnIndex("catalog_id"));
                sample.catalogName = cursor.getString(cursor.getColumnIndex("catalog_name"));
                sample.sampleImage = cursor.getString(cursor.getColumnIndex("sample_image"));
                sample.isCache = cursor.getInt(cursor.getColumnIndex("is_cache"));
                sample.isFeatured = cursor.getInt(cursor.getColumnIndex("is_featured"));
                sample.isFree = cursor.getInt(cursor.getColumnIndex("is_free"));
                sample.updatedTime = cursor.getString(cursor.getColumnIndex("updated_time"));
                samples.add(sample);
            }
            // The cursor is closed only after every row has been copied out.
            cursor.close();
        }
        return samples;
    }

    /** Writes the sample's image and cache flag, where set, to its row. */
    public int update(Sample sample) {
        // Only non-null fields are put, so a null image or flag leaves that column unchanged. The
        // result is the provider's count of changed rows, which is 0 when no row has this json id.
        ContentValues values = new ContentValues();
        if (sample.sampleImage != null) {
            values.put("sample_image", sample.sampleImage);
        }
        if (sample.isCache != null) {
            values.put("is_cache", sample.isCache);
        }
        return contentResolver.update(BusinessCardContentProvider.SAMPLE_JSON_URI, values, "json_id = ?", new String[]{String.valueOf(sample.jsonId)});
    }
}
