/*
 * Tests the catalog sync that starts with the application, against the local template server. The
 * server's address is set as a system property before the class runs and cleared after it. Rows
 * are read back through BusinessCardContentProvider as sorted id lists, and syncedSamples polls
 * the main looper until the stored sample ids match the expected list. The second test sets an
 * expired session token and starts a sync step itself, expecting the sync to finish and the token
 * to be replaced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.core.database.providers.BusinessCardContentProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import templateserver.TemplateServer;

/** The catalog sync the application starts, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSyncTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(ApiUrls.BASE_URL_SETTING, TemplateServer.start(0));
    }

    @AfterClass
    public static void forgetServer() {
        // Clearing the setting keeps later test classes in the same JVM from reaching this server.
        System.clearProperty(ApiUrls.BASE_URL_SETTING);
    }

    private static List<Integer> ids(Uri uri, String column) {
        List<Integer> ids = new ArrayList<>();
        // Rows come sorted ascending by the id column, so a list can be compared as a string such
        // as "[1, 2]".
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, column + " ASC");
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /** Runs the main looper until the stored samples are the given ones, or 20 s have passed. */
    private static List<Integer> syncedSamples(String expected) throws InterruptedException {
        // Up to 200 rounds, each a 100 ms sleep plus a main looper idle, which makes the 20 s
        // limit; the ids are returned even if they never matched, so the caller's assertion shows
        // what was stored.
        for (int i = 0; i < 200 && !ids(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id").toString().equals(expected); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ids(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id");
    }

    private static void store(Uri uri, String column, int id) {
        ContentValues values = new ContentValues();
        values.put(column, id);
        values.put("updated_time", "2020-01-01 00:00:00");
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    @Test
    public void syncAtStartStoresFeaturedCatalogsWithTheirCardsAndDropsDeletedOnes() throws Exception {
        // Left from an earlier sync, gone from the server since.
        store(BusinessCardContentProvider.CATALOG_SYNC_URI, "sync_catalog_id", 77);
        // Sample 999 and catalog 77 must be gone once the stored samples match the server's eight
        // samples, 101 to 108, and catalogs 1 and 2.
        store(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id", 999);

        assertEquals("[101, 102, 103, 104, 105, 106, 107, 108]", syncedSamples("[101, 102, 103, 104, 105, 106, 107, 108]").toString());
        // Catalog 3 is not featured; catalog 4 belongs to another sub-category.
        assertEquals("[1, 2]", ids(BusinessCardContentProvider.CATALOG_SYNC_URI, "sync_catalog_id").toString());
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(BusinessCardContentProvider.SAMPLE_JSON_URI,
                new String[]{"catalog_name", "json_data"}, "json_id = ?", new String[]{"105"}, null);
        cursor.moveToFirst();
        // Sample 105 is stored under the catalog named Creative, and its stored JSON keeps the
        // background path as the server sent it.
        assertEquals("Creative", cursor.getString(0));
        assertTrue(cursor.getString(1).contains("\"background_image\":\"backgrounds/bg_navy.png\""));
        cursor.close();
    }

    @Test
    public void requestWithExpiredTokenRecoversThroughGuestLogin() throws Exception {
        syncedSamples("[101, 102, 103, 104, 105, 106, 107, 108]");
        BillingManager.getInstance().setSessionToken("g-expired");
        // Stale sample 998 must disappear again, so a matching list shows the new sync step ran
        // after the expired token was set.
        store(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id", 998);

        // Starts a sync step from the test instead of waiting for one started by the application.
        new CatalogSyncManager(RuntimeEnvironment.getApplication()).startSyncStep(0);

        assertEquals("[101, 102, 103, 104, 105, 106, 107, 108]", syncedSamples("[101, 102, 103, 104, 105, 106, 107, 108]").toString());
        // A token that differs afterwards is how the test sees the guest login replacing it.
        assertNotEquals("g-expired", BillingManager.getInstance().getSessionToken());
    }
}
