package com.core.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import unnamed.DatabaseHelper;

/**
 * The app's data: the synced sample cards, the catalogs and their sync times, the user's saved
 * designs and the advertised apps, one table each. Selection, arguments and sort order are passed
 * to SQLite as given.
 */
public class BusinessCardContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.funnymemecreator.provider";
    public static final Uri SAMPLE_JSON_URI = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_SAMPLE_JSON);
    public static final Uri CATALOG_SYNC_URI = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_CATALOG_SYNC);
    public static final Uri DESIGN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_MY_DESIGN);
    public static final Uri ADVERTISE_URI = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_ADVERTISE);

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (table.equals(DatabaseHelper.TABLE_SAMPLE_JSON) || table.equals(DatabaseHelper.TABLE_CATALOG_SYNC)
                || table.equals(DatabaseHelper.TABLE_MY_DESIGN) || table.equals(DatabaseHelper.TABLE_ADVERTISE)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = databaseHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = databaseHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
