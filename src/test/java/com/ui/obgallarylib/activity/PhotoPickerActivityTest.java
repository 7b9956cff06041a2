/*
 * Checks how the photo picker lists the device's photos and turns picks into filled photo slots.
 * setUp writes three small PNG files and exposes their paths through a content provider registered
 * for the MediaStore authority. It also makes AsyncTask work run at once and opens the picker with
 * a card parsed from CARD. Each test then taps grid cells through tap and reads the sticker view's
 * count, a cell's selection mark or the activity's result intent.
 */
package com.ui.obgallarylib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.view.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.CardJson;
import unnamed.ImageStickerJson;

/**
 * The picker opened as the card preview opens it, for a 1000 x 600 card with two empty photo
 * slots, on a device whose MediaStore holds three photos. It runs in the start mode (NATIVE graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerActivityTest {
    /**
     * Two 300 x 300 slots with no image on a 1000 x 600 card, the first at x 50 and the second at
     * x 600, so a filled sticker's x tells which slot it took.
     */
    private static final String CARD = "{\"json_id\":3,\"width\":1000,\"height\":600,\"is_offline\":0,\"image_sticker_json\":["
            + "{\"id\":1,\"xPos\":50,\"yPos\":50,\"width\":300,\"height\":300,\"angle\":0,\"image_sticker_image\":\"\"},"
            + "{\"id\":2,\"xPos\":600,\"yPos\":50,\"width\":300,\"height\":300,\"angle\":0,\"image_sticker_image\":\"\"}]}";

    /** The device's MediaStore: the photos the test wrote, newest first. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * Static so the test can fill it and the provider instance the resolver calls can read it;
         * setUp clears it because it outlives each test.
         */
        static final List<String> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns all stored paths in the DATA column, in insertion order,
            // whatever URI, projection, selection or sort order was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String photo : photos) {
                cursor.addRow(new Object[]{photo});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PhotoPickerActivity picker;
    private RecyclerView grid;
    private StickerView slots;

    @Before
    public void setUp() throws Exception {
        PhotoProvider.photos.clear();
        for (int i = 0; i < 3; i++) {
            File photo = File.createTempFile("photo" + i, ".png");
            photo.deleteOnExit();
            // Each file is a 60 x 40 black RGB PNG, deleted when the JVM exits.
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
            PhotoProvider.photos.add(photo.getAbsolutePath());
        }
        // Registering under the media authority routes the picker's MediaStore image queries to
        // PhotoProvider.
        ShadowContentResolver.registerProviderInternal("media", new PhotoProvider());
        // AsyncTask bodies run on the calling thread, so loading finishes within setup and the
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(new Gson().fromJson(CARD, CardJson.class));
    }

    private void open(CardJson card) {
        // At most two picks, matching the card's two slots, shown in a three-column grid.
        Intent intent = new Intent()
                .putExtra("PARAM_MAX_COUNT", 2)
                .putExtra("PARAM_ROW_COUNT", 3)
                .putExtra("selected_json_obj", card);
        picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // Runs the work posted to the main looper while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
        grid = picker.findViewById(R.id.recycler_view);
        slots = picker.findViewById(R.id.stickerContainer);
    }

    private void tap(int position) {
        // Without a measured and laid-out grid no view holders exist and
        // findViewHolderForAdapterPosition returns null; 900 x 900 leaves room for all three
        // cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void gridListsTheDevicePhotos() {
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void pickedPhotosFillTheSlotsInOrderAndDeselectFreesOne() {
        // Trace: photo 0 fills slot one, photo 1 fills slot two, and tapping photo 0 again
        // deselects it and removes its sticker.
        tap(0);
        assertEquals(1, slots.getStickerCount());
        tap(1);
        assertEquals(2, slots.getStickerCount());
        tap(0);
        assertEquals(1, slots.getStickerCount());
        // What is left is the second photo, in the second slot (x = 600)
        assertEquals(600f, slots.getAllSticker().get(0).getPosition()[0], 1f);
        // The freed first slot takes the next pick
        tap(2);
        assertEquals(2, slots.getStickerCount());
    }

    @Test
    public void nullSlotIsSkippedAsPhotosArePickedAndFreed() {
        CardJson card = new Gson().fromJson(CARD, CardJson.class);
        // Inserting null at index 1 gives the slot list [slot one, null, slot two], and the picker
        // must pass over the null both when filling and when freeing.
        card.getImageStickerJson().add(1, null);
        open(card);
        tap(0);
        tap(1);
        assertEquals(2, slots.getStickerCount());
        // Tapping photo 1 again frees the slot it took, leaving one sticker.
        tap(1);
        assertEquals(1, slots.getStickerCount());
    }

    @Test
    public void selectionIsCappedAtTheSlotCount() {
        tap(0);
        tap(1);
        // A third pick beyond PARAM_MAX_COUNT adds no sticker, and its cell shows no selected
        // mark.
        tap(2);
        assertEquals(2, slots.getStickerCount());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selectedMark).getVisibility());
    }

    @Test
    public void nextReturnsTheCardWithThePickedPhotos() {
        // Picking photo 1 before photo 0 shows that both the result list and the slot order follow
        // pick order, not grid order.
        tap(1);
        tap(0);
        picker.findViewById(R.id.btnNext).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(PhotoProvider.photos.get(1), PhotoProvider.photos.get(0)), result.getStringArrayListExtra("EXTRA_RESULT_SELECTION"));
        ArrayList<ImageStickerJson> filled = ((CardJson) result.getSerializableExtra("bg_image_res")).getImageStickerJson();
        // Each slot's image is stored as a file URI of the picked path.
        assertEquals("file://" + PhotoProvider.photos.get(1), filled.get(0).getImageStickerImage());
        assertEquals("file://" + PhotoProvider.photos.get(0), filled.get(1).getImageStickerImage());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(result.getBooleanExtra("EXTRA_RESULT_ORIGINAL", true));
    }
}
