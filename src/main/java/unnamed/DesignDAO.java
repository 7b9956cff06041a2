/*
 * Each design is stored as its card JSON string in my_design, through the content resolver.
 * addDesign returns the new row id as text. getAllDesigns parses every row back with Gson and
 * writes the row id into each card's re-edit id, so that updateDesign and deleteDesign can target
 * it later.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The user's saved designs (DESIGN_CONTENT_URI), each a card JSON.
 */
public class DesignDAO {
    private final ContentResolver contentResolver;

    public DesignDAO(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** Saves a new design and returns its id. */
    public String addDesign(String cardJson) {
        ContentValues values = new ContentValues();
        values.put("json_data", cardJson);
        values.put("created_time", DatabaseUtil.getCurrentDateTime());
        values.put("updated_time", DatabaseUtil.getCurrentDateTime());
        // parseId reads the id from the last path segment of the returned URI; for example, a URI
        // ending in /7 gives "7".
        return String.valueOf(ContentUris.parseId(contentResolver.insert(BusinessCardContentProvider.DESIGN_CONTENT_URI, values)));
    }

    public int updateDesign(String cardJson, int id) {
        ContentValues values = new ContentValues();
        values.put("json_data", cardJson);
        values.put("updated_time", DatabaseUtil.getCurrentDateTime());
        // Returns the number of rows changed, which is 0 if no design has that id. created_time is
        // left unchanged.
        return contentResolver.update(BusinessCardContentProvider.DESIGN_CONTENT_URI, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public long deleteDesign(int id) {
        return contentResolver.delete(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Every saved design, the last saved first, each with its id as re-edit id. */
    public ArrayList<CardJson> getAllDesigns() {
        ArrayList<CardJson> designs = new ArrayList<>();
        // id DESC breaks ties between designs saved within the same second, whose updated_time
        // stamps are equal.
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.DESIGN_CONTENT_URI, null, null, null, "updated_time DESC, id DESC");
        if (cursor != null) {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                CardJson design = gson.fromJson(cursor.getString(cursor.getColumnIndex("json_data")), CardJson.class);
                // Overwrites any re_edit_id in the stored JSON with the row's own id.
                design.setReEdit_Id(cursor.getInt(cursor.getColumnIndex("id")));
                designs.add(design);
            }
            cursor.close();
        }
        return designs;
    }
}
