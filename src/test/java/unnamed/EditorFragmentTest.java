/*
 * Drives the card editor end to end under Robolectric. Each test builds EditorActivity from a card
 * JSON placed in the intent's "bundle", then clicks buttons and feeds dialog and activity results.
 * It checks the text and logo StickerView layers, the undo and redo buttons, and the designs
 * DesignDAO stores. Work the editor does off the main thread is awaited in two ways: waitFor
 * sleeps and idles the main looper until a condition holds, and idleExecutor queues a marker
 * behind AsyncTask's serial executor. Fixture pictures are small PNGs in the cache directory,
 * referenced as file URIs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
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

    /** The test card: a first logo, a second logo of logo2.png and a text with the given extra fields. */
    private static String card(String logo, String textFields) throws Exception {
        // The card is 600 units wide, which is why tap scales by the layer width over 600.
        // textFields is spliced in just before the text object's closing brace, so it must be
        // empty or start with a comma. The blue logo2.png is rewritten on every call.
        return "{\"json_id\":3,\"width\":600,\"height\":800,\"is_offline\":1,"
                + "\"background_json\":{\"background_color\":\"#FFFFFF\"},"
                + "\"sticker_json\":[{\"xPos\":10,\"yPos\":10,\"width\":100,\"height\":100,\"angle\":0,\"sticker_image\":\"" + logo + "\"},"
                + "{\"xPos\":200,\"yPos\":200,\"width\":100,\"height\":100,\"angle\":0,\"sticker_image\":\"" + png("logo2.png", Color.BLUE) + "\"}],"
                + "\"text_json\":[{\"xPos\":50,\"yPos\":400,\"angle\":0,\"text\":\"Jane Doe\",\"size\":40,\"color\":\"#000000\"" + textFields + "}]}";
    }

    private static EditorActivity open() throws Exception {
        return start(card(png("logo1.png", Color.RED), "")).get();
    }

    private static ActivityController<EditorActivity> start(String card) {
        // The card travels as a CardJson deserialized by Gson under json_obj, beside the
        // orientation and re_edit_id integers, all inside one Bundle put as the "bundle" extra.
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        bundle.putInt("re_edit_id", -1);
        bundle.putSerializable("json_obj", new Gson().fromJson(card, CardJson.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("bundle", bundle);
        // setup runs create, start, resume and the first layout. The following idle runs what
        // those steps posted to the main thread before the test reads any view.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, or 10 s have passed. */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds of 20 ms. The condition is checked before each sleep, so one
        // that already holds returns at once. The final call's result is returned so that a
        // timeout makes the caller's assertTrue fail instead of the test hanging.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    private static String savedDesigns() {
        // Serializes the whole stored design list into one JSON string. Tests search it for texts,
        // colours and file names, and match the order of file names with regexes.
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
        // Opening the editor starts the user guide. Consuming that intent here means the next
        // getNextStartedActivity sees only what the watermark button starts.
        assertEquals(UserGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The watermark's close button opens the sign-up screen that drops it
        activity.findViewById(R.id.btnWaterMarkClose).performClick();
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), signup.getComponent().getClassName());
        // The sign-up screen is hosted by BaseFragmentActivity, which receives the SignupFragment
        // instance itself as a serializable extra.
        assertTrue(signup.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof SignupFragment);
    }

    private static void addText(EditorActivity activity, String text) {
        activity.findViewById(R.id.btnAddText).performClick();
        typeText(activity, text);
    }

    private static void typeText(EditorActivity activity, String text) {
        // Idling first lets the dialog fragment committed by the earlier click attach, so it can
        // be found by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        TextInputDialogFragment dialog = (TextInputDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialogFragment.class.getName());
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(text);
        dialog.getDialog().findViewById(R.id.btnTextDone).performClick();
        // This second idle lets the done click's dismissal and sticker update finish before the
        // caller counts stickers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedTextShowsAndReachesTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        addText(activity, "Hello there");

        StickerView text = activity.findViewById(R.id.textContainer);
        // The card's own text stays at index 0, so the new text is appended at index 1.
        assertEquals(2, text.getStickerCount());
        assertEquals("Hello there", text.getAllSticker().get(1).getText());
        // The design is saved asynchronously, so its text is polled for. The message prints the
        // stored JSON if the wait times out.
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().contains("Hello there")));
    }

    /** Add image, then the option at this row (0 camera, 1 gallery); returns the request it starts. */
    private static Intent addImage(EditorActivity activity, int option) {
        activity.findViewById(R.id.btnAddImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view, with the row passed as both position and id, picks that option from the
        // dialog's list.
        options.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent the option started for a result, which the caller answers through
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void pickFromGallery(EditorActivity activity, String photo) {
        Intent pick = addImage(activity, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery request must be ACTION_GET_CONTENT. It is answered with the picture as a
        // file Uri in the result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesALogoSticker() throws Exception {
        EditorActivity activity = open();
        grantPermissions(activity);
        String photo = png("photo.png", Color.GREEN).substring("file://".length());
        pickFromGallery(activity, photo);
        StickerView logos = activity.findViewById(R.id.logoContainer);
        assertTrue(waitFor(() -> logos.getStickerCount() == 3));
        assertEquals("file://" + photo, logos.getAllSticker().get(2).imagePath);

        // A picture over 20 MiB is refused, and the picture picked before stays on disk.
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 21 << 20 is 22020096 bytes, which is 21 MiB and just over the 20 MiB limit.
            // setLength sizes the file without writing picture data.
            file.setLength(21 << 20);
        }
        pickFromGallery(activity, big.getPath());
        // The refusal goes through the serial executor, so draining it first shows that the count
        // of 3 is final and not merely pending.
        idleExecutor();
        assertTrue(new File(photo).exists());
        assertEquals(3, logos.getStickerCount());

        // A capture the user cancels adds nothing, even where the camera already wrote its file.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent capture = addImage(activity, 0);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real PNG is written in the picked folder, under the last path segment of EXTRA_OUTPUT,
        // so the cancel is tested with the camera's file already present.
        EditorScreensFlowTest.png(new File(GalleryPicker.pickedFolder(activity), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        pickFromGallery(activity, photo);
        assertTrue(waitFor(() -> logos.getStickerCount() == 4));
        // After 4 stickers appear, an extra sleep and idle give any addition caused by the
        // cancelled capture time to show. The count must stay 4, and the fourth sticker must be
        // the gallery photo.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, logos.getStickerCount());
        assertEquals("file://" + photo, logos.getAllSticker().get(3).imagePath);
    }

    /** Waits for the tasks queued on AsyncTask's serial executor, then runs what they posted. */
    private static void idleExecutor() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this marker runs only after every task
        // queued before it. await blocks the test thread until then, and the idle runs what those
        // tasks posted back.
        AsyncTask.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void undoThenRedoRestoresEachState() throws Exception {
        EditorActivity activity = open();
        StickerView text = activity.findViewById(R.id.textContainer);
        View undo = activity.findViewById(R.id.btnUndo);
        View redo = activity.findViewById(R.id.btnRedo);
        addText(activity, "Second line");
        // Undo turns on only once the add-text change has been recorded asynchronously, and redo
        // stays off until something is undone.
        assertTrue(waitFor(undo::isEnabled));
        assertFalse(redo.isEnabled());

        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Undo restores the opened card's single text. Only one change was recorded, so afterwards
        // redo is on and undo is off.
        assertEquals(1, text.getStickerCount());
        assertTrue(waitFor(redo::isEnabled));
        assertFalse(undo.isEnabled());

        redo.performClick();
        assertTrue(waitFor(undo::isEnabled));
        // Redo re-adds the same text at index 1 and leaves nothing further to redo.
        assertEquals(2, text.getStickerCount());
        assertEquals("Second line", text.getAllSticker().get(1).getText());
        assertFalse(redo.isEnabled());
    }

    private static void grantPermissions(Activity activity) {
        // Grants camera and storage permissions to the application, so the picture and save paths
        // get past their permission checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the sticker on its layer, as a finger does. */
    private static void tap(StickerView layer, Sticker sticker) {
        // The sticker's own centre is mapped through its matrix to card coordinates, then scaled
        // from the 600-wide card to the layer's width on screen. For a 100 by 100 sticker whose
        // matrix only translates by (10, 10), the centre is (60, 60). On a 1200-pixel layer that
        // becomes (120, 120).
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(centre);
        float scale = layer.getWidth() / 600f;
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0] * scale, centre[1] * scale, 0));
        // A down and an up at the same point, 50 ms apart, read as a tap that selects the sticker
        // rather than as a drag.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0] * scale, centre[1] * scale, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLockRefusesAMove() throws Exception {
        EditorActivity activity = open();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        Sticker logo = logos.getAllSticker().get(0);
        tap(logos, logo);
        // Element 0 of getPosition is x; move-left must lower it for the selected sticker.
        float x = logo.getPosition()[0];
        activity.findViewById(R.id.btnMoveLeft).performClick();
        float moved = logo.getPosition()[0];
        assertTrue(moved < x);

        activity.findViewById(R.id.btnLock).performClick();
        activity.findViewById(R.id.btnMoveLeft).performClick();
        // With the lock on, the same button must leave x unchanged within 0.01.
        assertEquals(moved, logo.getPosition()[0], 0.01f);
    }

    @Test
    public void draggingALayerChangesTheDrawingOrderAndTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        Sticker back = logos.getAllSticker().get(0);
        activity.findViewById(R.id.btnLayer).performClick();
        // Advancing the looper clock by a second lets the layer panel finish opening before its
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView layers = activity.findViewById(R.id.layerListView);
        // Row 0 is the front-most layer; the back one is dragged over it.
        RecyclerView.ViewHolder row = layers.findViewHolderForAdapterPosition(1);
        // The down event on the row's thumbnail is what starts a drag. onItemMoved then performs
        // the move that a drag from row 1 to row 0 would report.
        row.itemView.findViewById(R.id.btnLayerThumb).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((LayerListAdapter) layers.getAdapter()).onItemMoved(1, 0);

        // Rows list the front-most layer first, while getAllSticker runs back to front. Moving row
        // 1 to row 0 therefore puts the back sticker at index 1, drawn last.
        assertEquals(back, logos.getAllSticker().get(1));
        // The regex needs logo2.png to come before logo1.png in the stored JSON, which shows the
        // new order was saved.
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().matches(".*logo2.png.*logo1.png.*")));

        // Undo puts the layer back, redo moves it again; both reach the saved design.
        View undo = activity.findViewById(R.id.btnUndo);
        assertTrue(waitFor(undo::isEnabled));
        // Undo swaps the stickers back before the click returns. Redo then reapplies the move, and
        // each state is polled for in the saved design.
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
        // Saving finishes off the main thread. peek leaves the intent unconsumed, so
        // getNextStartedActivity can still take it below.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().hasExtra("img_path")));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImgActivity.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra("img_path"));
        // The exported file must be a non-empty PNG whose name starts with the application's
        // FILE_NAME_PREFIX.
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
        // The first back leaves the activity running.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back shows an AlertDialog asking before leaving; the wait polls until it is
        // showing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        // The first listed design is the latest saved. Its sample image must now be a non-empty
        // file given as a file URI.
        CardJson design = new DesignDAO(activity).getAllDesigns().get(0);
        assertTrue(design.getSampleImg(), design.getSampleImg().startsWith("file://")
                && new File(design.getSampleImg().substring("file://".length())).length() > 0);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button leaves: after idling, the activity is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackgroundButtonSetsAColourThatReachesTheSavedDesign() throws Exception {
        EditorActivity activity = open();
        activity.findViewById(R.id.btnBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 2 of the swatch row is used. Its ColorDrawable colour is read rather than written
        // into the test, so the check follows whatever that swatch holds.
        View red = ((ViewGroup) activity.findViewById(R.id.layColorSwatches)).getChildAt(2);
        int colour = ((ColorDrawable) red.getBackground()).getColor();
        red.performClick();

        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.bgImageView).getBackground()).getColor());
        // The stored colour is six upper-case hex digits with alpha masked off; for example,
        // 0xFFFF0000 becomes "#FF0000".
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
        // Once the marker has run, the touch's change has been applied. The design can therefore
        // be read without polling, and it must still list logo1 before logo2.
        assertTrue(savedDesigns(), savedDesigns().matches(".*logo1.png.*logo2.png.*"));

        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Undoing the touch must leave exactly the two logos, with no extra copy of the touched
        // one.
        assertEquals(2, logos.getStickerCount());
    }

    @Test
    public void aRotatedEditorKeepsTheEditorItRestored() throws Exception {
        ActivityController<EditorActivity> controller = start(card(png("logo1.png", Color.RED), ""));
        // Consumes the guide started by the first creation, so later checks count only what the
        // recreated activity starts.
        shadowOf(controller.get()).getNextStartedActivity();
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored editor opens its guide once; a second editor put in its place would open it again.
        assertEquals(UserGuideActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // No second start may follow, and the recreated editor still shows the card's single text.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(1, ((StickerView) controller.get().findViewById(R.id.textContainer)).getStickerCount());
    }

    @Test
    public void editingATextKeepsItsShadowColour() throws Exception {
        // The extra fields give the card's text a red shadow colour and a shadow distance of 2.
        EditorActivity activity = start(card(png("logo1.png", Color.RED), ",\"shadow_color\":\"#FF0000\",\"shadow_distance\":2")).get();
        StickerView text = activity.findViewById(R.id.textContainer);
        tap(text, text.getAllSticker().get(0));
        // The listener's double-tap callback is called directly to open the edit dialog for the
        // selected text, which typeText then fills in.
        text.stickerListener.onStickerDoubleTapped(text.getAllSticker().get(0));
        typeText(activity, "Jane Smith");
        TextSticker edited = (TextSticker) text.getAllSticker().get(0);
        assertEquals("Jane Smith", edited.getText());
        // Only the RGB bits are compared, so the alpha the sticker stores does not matter.
        assertEquals(0xFF0000, edited.shadowColor & 0xFFFFFF);
    }

    @Test
    public void aCopyWithALargeIdLeavesTheSavedDesignWhenRemoved() throws Exception {
        EditorActivity activity = open();
        // Ids count up with every sticker added, so a long session passes the small boxed values.
        ((EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName())).idCounter = 500;
        StickerView logos = activity.findViewById(R.id.logoContainer);
        tap(logos, logos.getAllSticker().get(0));
        activity.findViewById(R.id.btnCopy).performClick();
        // Splitting on "logo1.png" gives one more piece than the number of occurrences, as long as
        // the JSON does not end with that name. Three pieces mean the original and the copy are
        // both stored, and two mean one of them is left.
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().split("logo1.png").length == 3));
        logos.removeCurrentSticker();
        assertTrue(savedDesigns(), waitFor(() -> savedDesigns().split("logo1.png").length == 2));
    }

    @Test
    public void aLayerDraggedPastTwoRowsLandsWhereItIsDropped() throws Exception {
        EditorActivity activity = open();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        Sticker back = logos.getAllSticker().get(0);
        Sticker middle = logos.getAllSticker().get(1);
        tap(logos, middle);
        // Copying the middle sticker appends the copy at index 2, so the layer holds back, middle
        // and front in that order.
        activity.findViewById(R.id.btnCopy).performClick();
        Sticker front = logos.getAllSticker().get(2);
        activity.findViewById(R.id.btnLayer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView layers = activity.findViewById(R.id.layerListView);
        // The bottom row (the back layer) is dropped on the top row in one move.
        ((LayerListAdapter) layers.getAdapter()).onItemMoved(2, 0);
        // Moving row 2 to row 0 takes the back sticker from index 0 to the end, and the other two
        // shift down with their order kept.
        assertEquals(Arrays.asList(middle, front, back), logos.getAllSticker());
    }

    @Test
    public void redoBringsBackACopiedAssetStickerOfAnOfflineCard() throws Exception {
        // The first logo is a relative asset path rather than a file URI.
        EditorActivity activity = start(card("stickers/graphics/circle.png", "")).get();
        StickerView logos = activity.findViewById(R.id.logoContainer);
        // The logos load asynchronously, so both are awaited before the asset sticker is picked.
        assertTrue(waitFor(() -> logos.getStickerCount() == 2));
        Sticker asset = logos.getAllSticker().get(0);
        assertEquals("stickers/graphics/circle.png", asset.imagePath);
        tap(logos, asset);
        activity.findViewById(R.id.btnCopy).performClick();
        assertEquals(3, logos.getStickerCount());
        // The copy's change is recorded after the tap's.
        idleExecutor();
        View undo = activity.findViewById(R.id.btnUndo);
        // With the executor drained, undo is already enabled without polling; it removes the copy.
        assertTrue(undo.isEnabled());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logos.getStickerCount());

        View redo = activity.findViewById(R.id.btnRedo);
        assertTrue(waitFor(redo::isEnabled));
        redo.performClick();
        assertTrue(waitFor(() -> logos.getStickerCount() == 3));
        // Redo must bring the copy back at index 2 with the same relative asset path.
        assertEquals("stickers/graphics/circle.png", logos.getAllSticker().get(2).imagePath);
    }
}
