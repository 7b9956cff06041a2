package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditorActivity;
import com.ui.activity.ShareImgActivity;
import com.ui.user_guide.UserGuideActivity;
import com.ui.view.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The editor as the card preview opens it: EditorActivity with the card in its "bundle". */
@RunWith(RobolectricTestRunner.class)
public class EditorFragmentTest {

    private static String png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    private static EditorActivity open() throws Exception {
        String card = "{\"json_id\":3,\"width\":600,\"height\":800,\"is_offline\":1,"
                + "\"background_json\":{\"background_color\":\"#FFFFFF\"},"
                + "\"sticker_json\":[{\"xPos\":10,\"yPos\":10,\"width\":100,\"height\":100,\"angle\":0,\"sticker_image\":\"" + png("logo1.png", Color.RED) + "\"},"
                + "{\"xPos\":200,\"yPos\":200,\"width\":100,\"height\":100,\"angle\":0,\"sticker_image\":\"" + png("logo2.png", Color.BLUE) + "\"}],"
                + "\"text_json\":[{\"xPos\":50,\"yPos\":400,\"angle\":0,\"text\":\"Jane Doe\",\"size\":40,\"color\":\"#000000\"}]}";
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        bundle.putInt("re_edit_id", -1);
        bundle.putSerializable("json_obj", new Gson().fromJson(card, CardJson.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("bundle", bundle);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, or 10 s have passed. */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    private static String savedDesigns() {
        return new Gson().toJson(new DesignDAO(RuntimeEnvironment.getApplication()).getAllDesigns());
    }

    @Test
    public void aCardOpensOnItsStickerLayers() throws Exception {
        EditorActivity activity = open();
        StickerView text = activity.findViewById(R.id.textContainer);
        StickerView logos = activity.findViewById(R.id.logoContainer);
        assertEquals(1, text.getStickerCount());
        assertEquals("Jane Doe", text.getAllSticker().get(0).getText());
        assertEquals(2, logos.getStickerCount());
        assertEquals(UserGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The watermark's close button opens the sign-up screen that drops it
        activity.findViewById(R.id.btnWaterMarkClose).performClick();
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(signup.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof SignupFragment);
    }

    private static void addText(EditorActivity activity, String text) {
        activity.findViewById(R.id.btnAddText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextInputDialogFragment dialog = (TextInputDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialogFragment.class.getName());
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(text);
        dialog.getDialog().findViewById(R.id.btnTextDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedTextShowsAndReachesTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        addText(activity, "Hello there");

        StickerView text = activity.findViewById(R.id.textContainer);
        assertEquals(2, text.getStickerCount());
        assertEquals("Hello there", text.getAllSticker().get(1).getText());
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains("Hello there")));
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesALogoSticker() throws Exception {
        EditorActivity activity = open();
        grantPermissions(activity);
        activity.findViewById(R.id.btnAddImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String photo = png("photo.png", Color.GREEN).substring("file://".length());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        StickerView logos = activity.findViewById(R.id.logoContainer);
        assertTrue(waitFor(() -> logos.getStickerCount() == 3));
        assertEquals("file://" + photo, logos.getAllSticker().get(2).imagePath);
    }

    @Test
    public void undoThenRedoRestoresEachState() throws Exception {
        EditorActivity activity = open();
        StickerView text = activity.findViewById(R.id.textContainer);
        View undo = activity.findViewById(R.id.btnUndo);
        View redo = activity.findViewById(R.id.btnRedo);
        addText(activity, "Second line");
        assertTrue(waitFor(undo::isEnabled));
        assertFalse(redo.isEnabled());

        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, text.getStickerCount());
        assertTrue(waitFor(redo::isEnabled));
        assertFalse(undo.isEnabled());

        redo.performClick();
        assertTrue(waitFor(undo::isEnabled));
        assertEquals(2, text.getStickerCount());
        assertEquals("Second line", text.getAllSticker().get(1).getText());
        assertFalse(redo.isEnabled());
    }

    private static void grantPermissions(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the sticker on its layer, as a finger does. */
    private static void tap(StickerView layer, Sticker sticker) {
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(centre);
        float scale = layer.getWidth() / 600f;
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0] * scale, centre[1] * scale, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0] * scale, centre[1] * scale, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLockRefusesAMove() throws Exception {
        EditorActivity activity = open();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        Sticker logo = logos.getAllSticker().get(0);
        tap(logos, logo);
        float x = logo.getPosition()[0];
        activity.findViewById(R.id.btnMoveLeft).performClick();
        float moved = logo.getPosition()[0];
        assertTrue(moved < x);

        activity.findViewById(R.id.btnLock).performClick();
        activity.findViewById(R.id.btnMoveLeft).performClick();
        assertEquals(moved, logo.getPosition()[0], 0.01f);
    }

    @Test
    public void draggingALayerChangesTheDrawingOrderAndTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        Sticker back = logos.getAllSticker().get(0);
        activity.findViewById(R.id.btnLayer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView layers = activity.findViewById(R.id.layerListView);
        // Row 0 is the front-most layer; the back one is dragged over it.
        RecyclerView.ViewHolder row = layers.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.btnLayerThumb).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((LayerListAdapter) layers.getAdapter()).onItemMoved(1, 0);

        assertEquals(back, logos.getAllSticker().get(1));
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().matches(".*logo2.png.*logo1.png.*")));

        // Undo puts the layer back, redo moves it again; both reach the saved design.
        View undo = activity.findViewById(R.id.btnUndo);
        assertTrue(waitFor(undo::isEnabled));
        undo.performClick();
        assertEquals(back, logos.getAllSticker().get(0));
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().matches(".*logo1.png.*logo2.png.*")));
        View redo = activity.findViewById(R.id.btnRedo);
        assertTrue(waitFor(redo::isEnabled));
        redo.performClick();
        assertEquals(back, logos.getAllSticker().get(1));
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().matches(".*logo2.png.*logo1.png.*")));
    }

    @Test
    public void saveWritesThePngStoresTheDesignAndOpensTheShareScreen() throws Exception {
        EditorActivity activity = open();
        grantPermissions(activity);
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().hasExtra("img_path")));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImgActivity.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra("img_path"));
        assertTrue(png.getName(), png.getName().startsWith(BusinessCardApplication.FILE_NAME_PREFIX) && png.getName().endsWith(".png"));
        assertTrue(png.length() > 0);
        assertTrue(savedDesigns(), savedDesigns().contains("Jane Doe"));
    }

    @Test
    public void backOnAnEditedCardExportsItsThumbnailAndAsksBeforeLeaving() throws Exception {
        EditorActivity activity = open();
        grantPermissions(activity);
        addText(activity, "Changed");
        assertTrue(waitFor(() -> savedDesigns().contains("Changed")));
        // The first back closes the text panel the new text opened.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        CardJson design = new DesignDAO(activity).getAllDesigns().get(0);
        assertTrue(design.getSampleImg(), design.getSampleImg().startsWith("file://")
                && new File(design.getSampleImg().substring("file://".length())).length() > 0);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackgroundButtonSetsAColourThatReachesTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        activity.findViewById(R.id.btnBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View red = ((ViewGroup) activity.findViewById(R.id.layColorSwatches)).getChildAt(2);
        int colour = ((ColorDrawable) red.getBackground()).getColor();
        red.performClick();

        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.bgImageView).getBackground()).getColor());
        String hex = String.format("#%06X", colour & 0xFFFFFF);
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains("\"background_color\":\"" + hex + "\"")));
    }

    @Test
    public void aTouchedStickerStaysInTheDesignAndItsUndoAddsNoCopy() throws Exception {
        EditorActivity activity = open();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        tap(logos, logos.getAllSticker().get(0));
        View undo = activity.findViewById(R.id.btnUndo);
        assertTrue(waitFor(undo::isEnabled));
        // The editor's changes run one after another on AsyncTask's serial executor.
        CountDownLatch applied = new CountDownLatch(1);
        AsyncTask.execute(applied::countDown);
        applied.await();
        assertTrue(savedDesigns(), savedDesigns().matches(".*logo1.png.*logo2.png.*"));

        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logos.getStickerCount());
    }
}
