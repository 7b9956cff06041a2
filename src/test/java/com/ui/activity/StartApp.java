/*
 * Starts the app against a local template server and captures what the launcher shows. startServer
 * runs first and publishes the server's address as a system property. start then builds the
 * launcher activity from the package's launch intent and pumps the main looper until the FEATURED
 * list has rows whose pictures are loaded, or until 30 seconds pass. It then draws the window's
 * decor view into a bitmap saved as a PNG and walks the view tree to print the visible texts.
 */
package com.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.funnymemecreator.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import templateserver.TemplateServer;
import unnamed.ApiUrls;

/**
 * Not a test: the host's part of the README's start command. It starts the template server from
 * stubs/, opens the launcher as a user would, waits for the FEATURED list's first load from that
 * server, writes a screenshot to target/screens/main.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Runs once before the test, so the base URL is already set when the activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The application reads the setting when it starts.
        System.setProperty(ApiUrls.BASE_URL_SETTING, TemplateServer.start(0));
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is the one the package manager resolves as this package's launcher entry, so
        // the activity starts as it would from the home screen, and setup drives it through
        // create, start and resume.
        Activity activity = Robolectric.buildActivity(NEWBusinessCardMainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        RecyclerView featured = activity.findViewById(R.id.listAllImgByCat);
        // Wall-clock deadline 30 000 ms from now; when it passes, the screenshot is taken whatever
        // state the list is in.
        long end = System.currentTimeMillis() + 30000;
        // Keeps waiting while the adapter is empty or any laid-out row still lacks its picture.
        while (System.currentTimeMillis() < end && (featured.getAdapter().getItemCount() == 0 || !imagesShown(featured))) {
            // Advances the paused main looper's clock by 100 ms and runs what falls due, while the
            // sleep gives real time to work running on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the 360 x 640 dp
        // xhdpi qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // Creates target/screens if needed; its result is ignored because opening the stream fails
        // anyway if the folder is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("Texts on screen:");
        printTexts(screen);
    }

    /** Whether every card row laid out shows its picture. */
    private static boolean imagesShown(RecyclerView list) {
        // Rows without an imgSample view are skipped, and a single row with a picture view but no
        // drawable is enough to keep waiting.
        for (int i = 0; i < list.getChildCount(); i++) {
            View picture = list.getChildAt(i).findViewById(R.id.imgSample);
            if (picture != null && ((android.widget.ImageView) picture).getDrawable() == null) {
                return false;
            }
        }
        // An empty list counts as not shown, so the wait goes on until at least one row is laid
        // out.
        return list.getChildCount() > 0;
    }

    /**
     * Depth-first walk that prints, in child order, each non-empty TextView that is shown and has
     * some area on screen.
     */
    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect returns false for a view clipped entirely off screen, such as a
        // list row scrolled out of view.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
