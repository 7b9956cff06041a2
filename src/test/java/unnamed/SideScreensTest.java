/*
 * Starts TemplateServer once for the class on a free port and publishes its base URL through the
 * ApiUrls.BASE_URL_SETTING system property. Each test taps a main-screen button and builds the
 * BaseFragmentActivity that the resulting intent names. The settings test checks the rate link,
 * the feedback flag and the remove-ads route to signup. The more-apps test waits for the server's
 * two apps and checks the store link a tap opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.funnymemecreator.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import templateserver.TemplateServer;

/** The main screen's settings and more-apps buttons, and the screens they open in BaseFragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // start(0) lets the system choose a free port and returns the base URL. The property is
        // set before any test starts an activity and cleared after the class, so later test
        // classes see none.
        System.setProperty(ApiUrls.BASE_URL_SETTING, TemplateServer.start(0));
    }

    @AfterClass
    public static void forgetServer() {
        System.clearProperty(ApiUrls.BASE_URL_SETTING);
    }

    /** Taps the main screen's button and starts the screen it asks for. */
    private static BaseFragmentActivity open(int buttonId) {
        // A fresh main activity on each call. The tap only records the started intent, so the
        // activity is built from that intent here, and the looper is idled so its fragment
        // appears.
        NEWBusinessCardMainActivity main = Robolectric.setupActivity(NEWBusinessCardMainActivity.class);
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void settingsRateTheAppAndOfferTheAdFreePurchase() {
        BaseFragmentActivity activity = open(R.id.btnSetting);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.txtRateApp).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Rating opens the app's store page and also sets the feedback flag in the BillingManager
        // instance.
        assertEquals("market://details?id=com.funnymemecreator", store.getDataString());
        assertTrue(BillingManager.getInstance().isFeedbackGiven());

        // Remove-ads opens the same signup host that the designs tab's add-new card opens.
        activity.findViewById(R.id.txtRemoveAds).performClick();
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(signup.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof SignupFragment);
    }

    @Test
    public void moreAppsListsTheServersAppsAndATapOpensTheStore() throws Exception {
        BaseFragmentActivity activity = open(R.id.btnMoreApp);
        assertEquals("Recommended for you", activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listAllApp);
        // The app list arrives from the server in the background. The loop sleeps 50 ms and idles
        // the looper up to 200 times, about 10 seconds, until at least 2 apps are listed.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A spec of 0 is mode UNSPECIFIED with size 0. The layout at 480 by 800 then creates the
        // row views read below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        // Sorted, because only which names appear is asserted, not their order.
        Collections.sort(names);
        assertEquals("[Flyer Maker, Logo Maker]", names.toString());

        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.txtAppName);
        list.getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected link depends on which of the two apps ended up in the first row.
        assertEquals(first.getText().equals("Flyer Maker") ? "market://details?id=com.example.flyermaker"
                : "market://details?id=com.example.logomaker", store.getDataString());
    }
}
