/*
 * Loads pictures through GlideImageLoader from a local TemplateServer started once for the class.
 * The server's URL becomes ApiUrls' base, so ImageUtils.resolveImagePath points at it. Recorder
 * logs the loader's callback and the Glide target's delivery in order, and waitFor idles the main
 * looper until enough events have arrived. Glide is torn down after each test so the next one
 * starts fresh.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import templateserver.TemplateServer;

/**
 * The loader alone, in a plain application: the app's own starts the catalog sync, whose preloads
 * would queue ahead of these loads on Glide's two source threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideImageLoaderTest {

    /** Records what the loader reports, in order. */
    static class Recorder extends SimpleTarget<Drawable> implements ImageLoadCallback<Drawable> {
        final List<String> events = new ArrayList<>();

        @Override
        public boolean onResourceReady(Drawable resource) {
            events.add("callback ready");
            // The test expects the target to still receive the picture after this callback returns
            // false, logged as a second event.
            return false;
        }

        @Override
        public boolean onLoadFailed() {
            events.add("failed");
            return false;
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // Logs "target true" whenever the target is reached; the instanceof check always holds
            // for the declared type.
            events.add("target " + (resource instanceof Drawable));
        }
    }

    private static void waitFor(List<String> events, int count) throws InterruptedException {
        // Idles before each 20 ms sleep, for up to 500 rounds. On timeout it returns quietly, and
        // the following assertEquals shows what was recorded.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; start returns the base URL used for every
        // image path.
        ApiUrls.setBaseUrl(TemplateServer.start(0));
    }

    /** Glide is a singleton of the JVM: each test starts its own, as each starts its own app. */
    @After
    public void stopGlide() {
        Glide.tearDown();
    }

    @Test
    public void pictureReachesTheViewAndTheTarget() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageLoader loader = new GlideImageLoader(activity);
        String url = ImageUtils.resolveImagePath("samples/101.png");

        ImageView view = new ImageView(activity);
        // The 40 by 20 layout size gives Glide a size to load for, as a view inside a hierarchy
        // would have.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
        Recorder viewRecorder = new Recorder();
        // The cast picks the overload taking a view and a target, so only the target event is
        // logged and the view gets the drawable.
        loader.loadImage(view, url, (SimpleTarget<Drawable>) viewRecorder);
        waitFor(viewRecorder.events, 1);
        assertEquals("[target true]", viewRecorder.events.toString());
        assertNotNull(view.getDrawable());

        Recorder recorder = new Recorder();
        loader.loadImage(url, recorder, recorder, Priority.IMMEDIATE);
        waitFor(recorder.events, 2);
        assertEquals("[callback ready, target true]", recorder.events.toString());
    }

    @Test
    public void missingPictureReachesTheFailureCallback() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Recorder recorder = new Recorder();
        new GlideImageLoader(activity).loadImage(ImageUtils.resolveImagePath("samples/none.png"), recorder, recorder, Priority.NORMAL);
        waitFor(recorder.events, 1);
        // A further sleep and idle after the first event give any late event time to arrive, so
        // exactly one failure is asserted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed]", recorder.events.toString());
    }
}
