/*
 * Registers a content URI with the shadow content resolver so it yields three bytes, and passes it
 * to GalleryPicker.handleResult as a pick result. Whatever list the callback delivers is collected
 * into picked. Delivery is asynchronous, so every check waits through awaitDelivery first, and
 * picked is cleared between the two picks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The editor's type and size checks read the file a picker hands back, so the file must be a
 * real copy carrying the image's extension; a pick that gives no image must give an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<PickedImage> picked = new ArrayList<>();

    /** The pickers deliver from AsyncTask's serial executor: wait until it has run. */
    private static void awaitDelivery() throws InterruptedException {
        // AsyncTask.execute(Runnable) queues on the serial executor, so this runnable runs only
        // after every task queued before it. The 5-second latch bounds the wait, and the assert
        // fails if that time runs out.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void galleryCopiesContentImageWithItsExtension() throws Exception {
        Uri uri = Uri.parse("content://gallery/photo.png");
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        GalleryPicker picker = new GalleryPicker(activity);
        picker.setCallback(picked::addAll);

        picker.handleResult(new Intent().setData(uri));
        awaitDelivery();
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).filePath.endsWith(".png"));
        // Three bytes go in and the copy holds three bytes, while contentUri keeps the URI that
        // was picked.
        assertEquals(3, new File(picked.get(0).filePath).length());
        assertEquals(uri.toString(), picked.get(0).contentUri);

        picked.clear();
        // An intent with no data means no image was picked, so nothing may reach picked.
        picker.handleResult(new Intent());
        awaitDelivery();
        assertEquals(0, picked.size());
    }
}
