/*
 * Wraps a content-resolver existence query, and formats the current time as the text stamp the
 * tables store.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Row checks and time stamps for the provider's tables.
 */
public class DatabaseUtil {
    private final ContentResolver contentResolver;

    public DatabaseUtil(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** Whether a row of the table at uri has the given value in column. */
    public boolean exists(Uri uri, String column, Long value) {
        // Only the queried column is projected and the value is bound as an argument, so a match
        // shows up as a non-zero row count.
        Cursor cursor = contentResolver.query(uri, new String[]{column}, column + " = ?", new String[]{String.valueOf(value)}, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public static String getCurrentDateTime() {
        // The fixed-width pattern puts the largest unit first, and Locale.US keeps the digits
        // ASCII. Together these make text order equal time order, which the updated_time sorts
        // rely on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
