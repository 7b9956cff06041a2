/*
 * Opens the main screen, switches to its second tab and checks the category list, the card list a
 * category opens, and the routes a free and a paid card take. The template server is started once
 * per class and reached through a system property that ApiUrls reads. The second test swaps the
 * base URL for a closed port to force the error view, then restores it before tapping that view.
 * All waits poll the main looper with real sleeps, because the network work finishes on other
 * threads.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.funnymemecreator.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.TreeSet;

import templateserver.TemplateServer;
import unnamed.ApiUrls;
import unnamed.SignupFragment;

/** The CATEGORIES tab over the catalogs the application's sync stores from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {

    /**
     * Port 0 lets the OS pick a free port; start returns the base URL that the app then reads from
     * the property.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(ApiUrls.BASE_URL_SETTING, TemplateServer.start(0));
    }

    @AfterClass
    public static void forgetServer() {
        // Cleared so that later test classes don't inherit this class's server.
        System.clearProperty(ApiUrls.BASE_URL_SETTING);
    }

    /** Runs the main looper until the list has count rows, or 20 s have passed. */
    private static RecyclerView waitForRows(View page, int id, int count) throws InterruptedException {
        // Tries 200 times at 100 ms each. The list must also have laid-out children and no pending
        // adapter updates, or getChildAt and findViewHolderForAdapterPosition could see stale or
        // missing rows.
        for (int i = 0; i < 200; i++) {
            RecyclerView list = page.findViewById(id);
            if (list != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0
                    && !list.hasPendingAdapterUpdates()) {
                return list;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no " + count + " rows");
    }

    @Test
    public void listsTheSyncedCatalogsAndOpensTheChosenOnesCards() throws Exception {
        NEWBusinessCardMainActivity activity = Robolectric.setupActivity(NEWBusinessCardMainActivity.class);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        View page = activity.pagerAdapter.getItem(1).getView();

        RecyclerView categories = waitForRows(page, R.id.listCategories, 2);
        // Listed by the time the sync stored each (updated_time), which the order of its writes decides.
        String first = ((TextView) categories.getChildAt(0)).getText().toString();
        String second = ((TextView) categories.getChildAt(1)).getText().toString();
        assertEquals(new TreeSet<>(Arrays.asList("Corporate", "Creative")), new TreeSet<>(Arrays.asList(first, second)));

        // The order of the two rows isn't fixed, so the Creative row is picked by its text.
        categories.getChildAt("Creative".equals(first) ? 0 : 1).performClick();
        ShadowLooper.idleMainLooper();
        // Creative: 105, 106, 107 free, 108 paid.
        RecyclerView cards = waitForRows(page, R.id.listAllImgByCat, 4);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(105, preview.getIntExtra("json_id", -1));

        // Scrolling first binds position 3, the paid card, whose tap opens signup instead of the
        // preview.
        cards.scrollToPosition(3);
        ShadowLooper.idleMainLooper();
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(signup.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof SignupFragment);
    }

    @Test
    public void errorViewTapListsEachCardOfTheCatalog() throws Exception {
        NEWBusinessCardMainActivity activity = Robolectric.setupActivity(NEWBusinessCardMainActivity.class);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        View page = activity.pagerAdapter.getItem(1).getView();
        RecyclerView categories = waitForRows(page, R.id.listCategories, 2);
        String server = System.getProperty(ApiUrls.BASE_URL_SETTING);
        // Binding to port 0 and then closing the socket yields a local port that nothing listens
        // on, so the card request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiUrls.setBaseUrl("http://localhost:" + socket.getLocalPort() + "/");
        }
        categories.getChildAt(0).performClick();
        for (int i = 0; i < 200 && (page.findViewById(R.id.errorView) == null || !page.findViewById(R.id.errorView).isShown()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.findViewById(R.id.errorView).isShown());
        // Restored before the tap so that the retry reaches the server.
        ApiUrls.setBaseUrl(server);
        // A one-element array lets the anonymous observer add to a count the test can read.
        int[] inserted = {0};
        ((RecyclerView) page.findViewById(R.id.listAllImgByCat)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        page.findViewById(R.id.errorView).performClick();
        waitForRows(page, R.id.listAllImgByCat, 4);
        // The list is told of each of the catalog's four cards.
        assertEquals(4, inserted[0]);
    }
}
