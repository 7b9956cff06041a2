/*
 * Launches EditActivity in three ways. By json_id with an empty json_obj, the card is fetched from
 * the template server; offline, the card JSON is passed inline; as a re-edit, it carries a sample
 * image. waitForCard polls until either outcome of the load shows, so each test asserts on a final
 * state rather than a half-loaded one. Tests that move server data files or change the base URL
 * undo it in finally blocks, or rely on the @Before re-pointing ApiUrls for each test.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.funnymemecreator.R;
import com.ui.obgallarylib.activity.PhotoPickerActivity;
import com.ui.view.fab.FloatingActionMenu;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import templateserver.TemplateServer;
import unnamed.ApiUrls;
import unnamed.CardJson;

/** The card preview against the replacement server, and with the cards other screens hand it. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The portrait card is taller than wide (600 × 1050) and the landscape card the reverse;
     * neither has photo slots, so Edit opens an editor directly.
     */
    private static final String PORTRAIT_CARD = "{\"json_id\":5,\"width\":600,\"height\":1050,\"image_sticker_json\":[]}";
    private static final String LANDSCAPE_CARD = "{\"json_id\":6,\"width\":1050,\"height\":600,\"image_sticker_json\":[]}";
    /**
     * One photo slot, so Edit needs storage permission before the picker.
     */
    private static final String CARD_WITH_SLOT = "{\"json_id\":7,\"width\":1050,\"height\":600,\"image_sticker_json\":[{\"id\":1,\"image_sticker_image\":\"a.png\"}]}";
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TemplateServer.start(0);
    }

    @Before
    public void pointAtServer() {
        // Reset before each test because failedGuestLoginShowsRetry points the app elsewhere.
        ApiUrls.setBaseUrl(server);
    }

    private static EditActivity newCard(int jsonId) {
        // An empty json_obj with a json_id makes the screen load the card over the network.
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("json_id", jsonId).putExtra("json_obj", "")).setup().get();
    }

    private static EditActivity offlineCard(String json) {
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("is_offline", 1).putExtra("json_obj", json)).setup().get();
    }

    /** Runs the main looper until Edit is enabled or Retry shows, or 20 s have passed. */
    private static void waitForCard(EditActivity activity) throws InterruptedException {
        // Stops on either outcome: Edit enabled means the card and its images loaded, and Retry
        // visible means a step failed; 200 × 100 ms bounds the wait at 20 s.
        for (int i = 0; i < 200 && !activity.editButton.isEnabled() && activity.retryLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void newCardIsFetchedAndItsPhotosArePickedBeforeTheEditor() throws Exception {
        EditActivity activity = newCard(101);
        // Edit stays disabled while the card is still loading.
        assertFalse(activity.editButton.isEnabled());
        waitForCard(activity);
        assertTrue(activity.editButton.isEnabled());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.disableView.getVisibility());

        grantStorage();
        activity.editButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Request code 223 and a limit of one photo; the card travels to the picker as a
        // Serializable.
        assertEquals(223, picker.requestCode);
        assertEquals(1, picker.intent.getIntExtra("PARAM_MAX_COUNT", 0));
        CardJson card = (CardJson) picker.intent.getSerializableExtra("selected_json_obj");
        assertEquals(101, card.getJsonId().intValue());

        // The picker's card goes on to the editor of its orientation (1050 x 600: landscape)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("bg_image_res", card));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandScapEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(101, ((CardJson) editor.getBundleExtra("bundle").getSerializable("json_obj")).getJsonId().intValue());
    }

    @Test
    public void missingImageShowsRetryAndRetryAfterItAppearsEnablesEdit() throws Exception {
        // The path is relative to the working directory. Moving the background away makes card
        // 104's image fail, and finally puts it back even if an assertion fails.
        File image = new File("stubs/server/data/images/backgrounds/bg_charcoal.png");
        File moved = new File(image.getPath() + ".moved");
        assertTrue(image.renameTo(moved));
        EditActivity activity;
        try {
            activity = newCard(104);
            waitForCard(activity);
            assertEquals(View.VISIBLE, activity.retryLayout.getVisibility());
            assertFalse(activity.editButton.isEnabled());
        } finally {
            assertTrue(moved.renameTo(image));
        }
        // A retry after the file is back must load the card fully.
        activity.retryLayout.performClick();
        waitForCard(activity);
        assertTrue(activity.editButton.isEnabled());
    }

    @Test
    public void nullPhotoSlotOfAServerCardIsSkippedByThePreload() throws Exception {
        File card = new File("stubs/server/data/cards/190.json");
        // A null entry comes first in image_sticker_json; Edit being enabled shows the preload
        // skips it instead of failing. The file is deleted in finally so that other tests don't
        // see card 190.
        Files.write(card.toPath(), "{\"json_id\":190,\"width\":1050,\"height\":600,\"image_sticker_json\":[null,{\"id\":1,\"image_sticker_image\":\"stickers/photo_slot.png\"}]}".getBytes());
        try {
            EditActivity activity = newCard(190);
            waitForCard(activity);
            assertTrue(activity.editButton.isEnabled());
        } finally {
            assertTrue(card.delete());
        }
    }

    @Test
    public void failedGuestLoginShowsRetry() throws Exception {
        // Localhost port 1 gives no answer here, so the guest login fails before any card request.
        ApiUrls.setBaseUrl("http://localhost:1/");
        EditActivity activity = newCard(101);
        waitForCard(activity);
        assertEquals(View.VISIBLE, activity.retryLayout.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void cardWithoutPhotoSlotsOpensTheEditorOfItsOrientation() {
        EditActivity portrait = offlineCard(PORTRAIT_CARD);
        portrait.editButton.performClick();
        assertEquals(EditorActivity.class.getName(), shadowOf(portrait).getNextStartedActivity().getComponent().getClassName());
        // With no slots, the screen hands off to the editor and finishes itself.
        assertTrue(portrait.isFinishing());

        EditActivity landscape = offlineCard(LANDSCAPE_CARD);
        landscape.editButton.performClick();
        assertEquals(LandScapEditorActivity.class.getName(), shadowOf(landscape).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedStoragePermissionShowsTheMessage() {
        EditActivity activity = offlineCard(CARD_WITH_SLOT);
        activity.editButton.performClick();
        // A card with a slot asks for storage first, under request code 123; denying both
        // permissions must show the denial toast.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.err_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reEditedCardIsSharedThroughTheMenu() {
        // A picture on the server is shared as its link
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("re_edit_id", 4)
                .putExtra("json_obj", "{\"json_id\":8,\"width\":1050,\"height\":600,\"sample_img\":\"samples/108.png\"}")).setup().get();
        // re_edit_id together with a sample_img makes the share menu visible.
        FloatingActionMenu menu = activity.findViewById(R.id.btnFabShare);
        assertEquals(View.VISIBLE, menu.getVisibility());

        activity.findViewById(R.id.btnWP).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        // The shared text is the server base URL, then "images/", then the sample_img value.
        assertEquals(server + "images/samples/108.png", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The share text opens the menu, and a second tap closes it and shares to any app
        View shareText = activity.findViewById(R.id.btnTextShare);
        shareText.performClick();
        // opened is the menu's own flag; the first tap only opens the menu and starts no activity.
        assertTrue(menu.opened);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shareText.performClick();
        assertFalse(menu.opened);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
