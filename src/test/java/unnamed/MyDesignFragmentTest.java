/*
 * Each test first writes a 60 by 40 blue PNG under the app's files folder and stores one design
 * pointing at it through DesignDAO as Gson JSON. It then starts the main activity, selects the
 * designs tab and finds that fragment's view and list. Row 0 is the add-new card, so the saved
 * design sits at position 1. The helpers long-click that row, tap a bottom-sheet button and, for
 * delete, answer the confirmation dialog. Each test then checks the started intent, the adapter's
 * row count or the DAO's stored designs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;
import com.ui.activity.FullScreenActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The main screen's MY DESIGNS tab: the designs the editor saved, their bottom sheet and the full-screen preview. */
@RunWith(RobolectricTestRunner.class)
public class MyDesignFragmentTest {
    private NEWBusinessCardMainActivity activity;
    private View tab;
    private DesignDAO designDAO;
    private RecyclerView list;
    private String sampleImg;

    @Before
    public void saveADesignAndOpenTheTab() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "BusinessCard/card.png");
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sampleImg = "file://" + image.getPath();
        CardJson design = new CardJson(7);
        design.setSampleImg(sampleImg);
        // The re-edit intent must carry this 1 as is_offline.
        design.setIsOffline(1);
        design.setWidth(60);
        design.setHeight(40);
        designDAO = new DesignDAO(RuntimeEnvironment.getApplication());
        // Stored before the activity is set up, so the tab already shows it when it first loads.
        designDAO.addDesign(new Gson().toJson(design));

        activity = Robolectric.setupActivity(NEWBusinessCardMainActivity.class);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab index 2 is selected. Idling the main looper lets the fragment be attached and its
        // view created before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // If no MyDesignFragment is attached, tab stays null and the findViewById after the loop
        // throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyDesignFragment) {
                tab = fragment.getView();
            }
        }
        list = (RecyclerView) tab.findViewById(R.id.listAllImgByCat);
    }

    private void openSheetAndClick(int id) {
        // Position 1, because position 0 is the add-new card. The long click opens the sheet as
        // the latest dialog, and the button is looked up in it.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * button is a DialogInterface BUTTON_ constant. The confirmation replaces the sheet as the
     * latest dialog, so getLatestDialog returns the AlertDialog.
     */
    private void answerDelete(int button) {
        openSheetAndClick(R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedDesignShowsAfterTheAddNewCard() {
        // One saved design plus the add-new card gives 2 rows, and the empty view stays hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void theAddNewCardOpensTheSignupHost() {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof SignupFragment);
    }

    @Test
    public void shareSendsTheDesignsImage() {
        openSheetAndClick(R.id.btnShare);
        // The started intent is a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("card.png"));
    }

    @Test
    public void deleteAsksAndOnlyYesRemovesTheDesign() {
        // Answering No keeps both rows and the one stored design. Yes then leaves only the add-new
        // row, empties the DAO and shows the empty view.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, designDAO.getAllDesigns().size());

        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, designDAO.getAllDesigns().size());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void duplicateAddsARowAndADesign() {
        openSheetAndClick(R.id.btnDuplicate);
        // One more row (3 counting the add-new card) and a second stored design.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, designDAO.getAllDesigns().size());
        // The copy and the original are two rows with their own ids.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyDesignFragment) {
                // designs holds three entries here, one ahead of the two designs, matching the
                // list's rows. Indexes 1 and 2 are therefore the original and the copy.
                ArrayList<CardJson> designs = ((MyDesignFragment) fragment).designs;
                assertNotEquals(designs.get(1).getReEdit_Id(), designs.get(2).getReEdit_Id());
            }
        }
    }

    @Test
    public void previewOpensTheImageFullScreen() throws Exception {
        openSheetAndClick(R.id.btnPreview);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sampleImg, intent.getStringExtra("img_path"));
        // The -1 default tells a missing extra apart from the 0 this design must carry.
        assertEquals(0, intent.getIntExtra("orientation", -1));

        FullScreenActivity preview = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) preview.findViewById(R.id.finalImg);
        // The image is decoded off the main thread. The loop idles the looper and sleeps 20 ms up
        // to 500 times, about 10 seconds in all, until hasImage is true.
        for (int i = 0; i < 500 && !image.hasImage(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(image.hasImage());
        assertEquals(View.GONE, preview.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void reEditOpensTheEditorWithTheDesign() {
        openSheetAndClick(R.id.btnReEdit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        CardJson design = designDAO.getAllDesigns().get(0);
        // The expected id is read back from the DAO, not taken from the CardJson built in setup.
        // The -2 default keeps a missing extra from matching it.
        assertEquals(design.getReEdit_Id().intValue(), intent.getIntExtra("re_edit_id", -2));
        assertEquals(1, intent.getIntExtra("is_offline", -1));
        // json_obj carries the whole design as Gson JSON, checked here through its sample image.
        assertEquals(sampleImg, new Gson().fromJson(intent.getStringExtra("json_obj"), CardJson.class).getSampleImg());
    }
}
