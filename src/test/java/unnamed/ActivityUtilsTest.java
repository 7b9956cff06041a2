/*
 * Checks that ActivityUtils.shareImage sends a saved PNG as a FileProvider content URI. The image
 * goes straight to the named package when one is given, and through the system chooser when the
 * package is empty. ImageUtils.saveBitmap first writes a 4 x 4 bitmap as designs/card.png and
 * returns its path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void shareImageToOneAppOrThroughTheChooser() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String path = ImageUtils.saveBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                "designs", "card", Bitmap.CompressFormat.PNG);

        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity takes it off that queue.
        ActivityUtils.shareImage(activity, path, "com.whatsapp");
        Intent toApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toApp.getAction());
        assertEquals("com.whatsapp", toApp.getPackage());
        assertEquals("image/*", toApp.getType());
        Uri uri = toApp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.funnymemecreator.fileprovider/images/designs/card.png", uri.toString());

        // The normalised path must yield the same content URI as the raw one, which is checked on
        // the intent wrapped inside the chooser.
        ActivityUtils.shareImage(activity, ImageUtils.normalizePath(path), "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(shared.getPackage());
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
