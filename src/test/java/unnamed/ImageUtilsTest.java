/*
 * Tests ImageUtils under Robolectric in two parts. The first covers how relative paths, bare file
 * paths and URLs resolve, and how extensions are read. The second checks that a saved bitmap lands
 * at the path getLocalPath gives and is gone after deleteFile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void pathRules() {
        assertEquals(AppConstants.IMAGE_BASE_URL + "stickers/logo.png", ImageUtils.resolveImagePath("stickers/logo.png"));
        assertEquals("file:///data/a.png", ImageUtils.resolveImagePath("/data/a.png"));
        assertEquals("https://host/a.png", ImageUtils.resolveImagePath("https://host/a.png"));
        assertEquals("file:///data/a.png", ImageUtils.resolveImagePath("file:///data/a.png"));
        assertEquals("file:///data/a.png", ImageUtils.normalizePath("/data/a.png"));
        assertEquals("file:///data/a.png", ImageUtils.normalizePath("file:///data/a.png"));
        // Only the text after the last dot counts, with its case kept. A name with no dot gives an
        // empty string.
        assertEquals("JPG", ImageUtils.getExtension("/data/photo.v2.JPG"));
        assertEquals("", ImageUtils.getExtension("/data/photo"));
    }

    @Test
    public void savedBitmapLiesInTheAppFolderUntilDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String path = ImageUtils.saveBitmap(app, bitmap, "stickers", "card_1", Bitmap.CompressFormat.PNG);
        assertEquals(ImageUtils.getLocalPath(app, "card_1.png", "stickers"), path);
        assertTrue(new File(path).length() > 0);
        ImageUtils.deleteFile(ImageUtils.normalizePath(path));
        assertFalse(new File(path).exists());
    }
}
