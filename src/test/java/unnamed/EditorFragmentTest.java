package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.activity.EditorActivity;
import com.ui.view.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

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
    }

    @Test
    public void addedTextShowsAndReachesTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        activity.findViewById(R.id.btnAddText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextInputDialogFragment dialog = (TextInputDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialogFragment.class.getName());
        ((android.widget.EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Hello there");
        dialog.getDialog().findViewById(R.id.btnTextDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        StickerView text = activity.findViewById(R.id.textContainer);
        assertEquals(2, text.getStickerCount());
        assertEquals("Hello there", text.getAllSticker().get(1).getText());
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains("Hello there")));
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesALogoSticker() throws Exception {
        EditorActivity activity = open();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
}
