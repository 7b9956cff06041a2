/*
 * Opens the editor on a one-logo card and exercises the screens it starts for a result: the
 * sticker and background pickers, the crop screen and the user guide. chooseOnScreen builds each
 * started picker as a real activity from the editor's own intent, clicks one row and passes the
 * picker's result back to the editor. Tests then poll the logo layer or the stored designs. png is
 * public and also writes the fake camera output in EditorFragmentTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.activity.EditorActivity;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.ui.user_guide.UserGuideActivity;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The editor's own screens, as the editor opens them and reads their results. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensFlowTest {

    /**
     * Creates any missing parent folders, writes a solid red 40 by 40 PNG to exactly the given
     * file, replacing its content, and returns the same File.
     */
    public static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static EditorActivity openEditor() throws Exception {
        // The logo file is rewritten for each editor opened; the card has one sticker and no text.
        String logo = "file://" + png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png")).getPath();
        String card = "{\"json_id\":3,\"width\":600,\"height\":800,\"is_offline\":1,\"background_json\":{\"background_color\":\"#FFFFFF\"},"
                + "\"sticker_json\":[{\"xPos\":10,\"yPos\":10,\"width\":100,\"height\":100,\"angle\":0,\"sticker_image\":\"" + logo + "\"}]}";
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        bundle.putInt("re_edit_id", -1);
        bundle.putSerializable("json_obj", new Gson().fromJson(card, CardJson.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("bundle", bundle);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with a 20 ms sleep, idling the main looper between checks, and
        // returns the condition's final value.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    /** Opens the screen the button starts, taps its row and hands its result back to the editor. */
    private static Intent chooseOnScreen(EditorActivity editor, int button, Class<?> screen, int row) {
        editor.findViewById(button).performClick();
        // The click must start the given screen for a result; the class name check stops the test
        // from reading the wrong screen's list.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity picker = Robolectric.buildActivity((Class<Activity>) screen, started).setup().get();
        ((RecyclerView) picker.findViewById(R.id.listAllSticker)).findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowActivity shadowPicker = shadowOf(picker);
        // The editor receives whatever the picker passed to setResult. The same intent is returned
        // so tests can read its img_path.
        shadowOf(editor).receiveResult(started, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        return shadowPicker.getResultIntent();
    }

    private static String savedDesigns() {
        return new Gson().toJson(new DesignDAO(RuntimeEnvironment.getApplication()).getAllDesigns());
    }

    @Test
    public void aChosenStickerIsAddedToTheCard() throws Exception {
        EditorActivity editor = openEditor();
        String path = chooseOnScreen(editor, R.id.btnGraphics, StickerActivityPortrait.class, 0).getStringExtra("img_path");
        StickerView logos = editor.findViewById(R.id.logoContainer);
        assertTrue(waitFor(() -> logos.getStickerCount() == 2));
        // The chosen sticker is appended after the card's logo at index 1, with the path the
        // picker returned.
        assertEquals(path, logos.getAllSticker().get(1).imagePath);
    }

    @Test
    public void aChosenBackgroundColourAndImageReachTheCard() throws Exception {
        EditorActivity editor = openEditor();
        chooseOnScreen(editor, R.id.btnBackgroundImage, BackgroundActivityPortrait.class, 0);
        // Row 0 of the background screen must store black as "#000000".
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains("\"background_color\":\"#000000\"")));
        // White (the last colour) is a colour like the others.
        chooseOnScreen(editor, R.id.btnBackgroundImage, BackgroundActivityPortrait.class, 8);
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains("\"background_color\":\"#FFFFFF\"")));

        // Row 9 comes after the colour rows and returns an image path, which must then appear in
        // the stored design.
        String path = chooseOnScreen(editor, R.id.btnBackgroundImage, BackgroundActivityPortrait.class, 9).getStringExtra("img_path");
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains(path)));
    }

    @Test
    public void aCropResultReplacesTheStickersImage() throws Exception {
        EditorActivity editor = openEditor();
        StickerView logos = editor.findViewById(R.id.logoContainer);
        Sticker logo = logos.getAllSticker().get(0);
        // Taps the logo at its centre, mapped and scaled to the layer as in EditorFragmentTest's
        // tap, so the crop button acts on this sticker.
        float[] centre = {logo.getWidth() / 2f, logo.getHeight() / 2f};
        logo.matrix.mapPoints(centre);
        float scale = logos.getWidth() / 600f;
        long now = SystemClock.uptimeMillis();
        logos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0] * scale, centre[1] * scale, 0));
        logos.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0] * scale, centre[1] * scale, 0));
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnCrop).performClick();

        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A real PNG is written at the crop output URI before the result arrives, so the editor
        // finds a file there.
        png(new File(output.getPath()));
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        assertTrue(waitFor(() -> output.toString().equals(logos.getAllSticker().get(0).imagePath)));
        // The crop replaces the image of the existing sticker in place, so the count stays at 1.
        assertEquals(1, logos.getStickerCount());
    }

    @Test
    public void theGuideShowsOnlyUntilItIsClosed() throws Exception {
        Intent guide = shadowOf(openEditor()).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        // After got-it on the guide, a second editor must start something else or nothing at all.
        Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get().findViewById(R.id.btnGotIt).performClick();

        Intent next = shadowOf(openEditor()).getNextStartedActivity();
        assertTrue(next == null || !UserGuideActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
