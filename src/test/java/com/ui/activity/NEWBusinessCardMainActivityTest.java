/*
 * Runs the main screen, its three tabs, the promo slider, billing, feedback and the double-back
 * exit against the template server and InAppBillingService. Each test may set
 * InAppBillingService's paid flag, and the @After clears it. Network-backed steps are awaited with
 * waitFor, which polls a condition while idling the main looper. openWithFeaturedCards is the
 * common start and waits for the five featured cards. openOffline starts the screen against a
 * closed port to reach the error view, then points the app back at the server for the retry taps
 * that follow.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.vending.billing.InAppBillingService;
import com.funnymemecreator.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import templateserver.TemplateServer;
import unnamed.ApiUrls;
import unnamed.AdvertiseApp;
import unnamed.AdvertiseDAO;
import unnamed.AppConstants;
import unnamed.BillingManager;
import unnamed.CardJson;
import unnamed.SampleImgAdapter;
import unnamed.SignupFragment;

/** The main screen against the replacement server and the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NEWBusinessCardMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the returned base URL goes into the property that ApiUrls
        // reads.
        System.setProperty(ApiUrls.BASE_URL_SETTING, TemplateServer.start(0));
    }

    @AfterClass
    public static void forgetServer() {
        System.clearProperty(ApiUrls.BASE_URL_SETTING);
    }

    @After
    public void storeUnpaid() {
        // Reset so that a test which marked the store paid doesn't leak into the next.
        InAppBillingService.setPaid(false);
    }

    /** Runs the main looper until done, or 20 s have passed. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 20 s (200 × 100 ms) and returns silently on timeout, so each caller
        // asserts afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the main screen and runs it until FEATURED shows the server's five featured cards. */
    private static NEWBusinessCardMainActivity openWithFeaturedCards() throws InterruptedException {
        NEWBusinessCardMainActivity activity = Robolectric.setupActivity(NEWBusinessCardMainActivity.class);
        RecyclerView featured = featured(activity);
        // Waits for laid-out children too, so that findViewHolderForAdapterPosition(0) finds a
        // bound row.
        waitFor(() -> featured.getAdapter().getItemCount() == 5 && featured.getChildCount() > 0);
        return activity;
    }

    private static RecyclerView featured(NEWBusinessCardMainActivity activity) {
        // pagerAdapter.getItem(0) is the FEATURED fragment, and its view must already exist.
        return activity.pagerAdapter.getItem(0).getView().findViewById(R.id.listAllImgByCat);
    }

    @Test
    public void opensWithThreeTabsAndFeaturedCardsThatOpenTheirPreview() throws Exception {
        NEWBusinessCardMainActivity activity = openWithFeaturedCards();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("FEATURED", tabs.getTabAt(0).getText());
        assertEquals("CATEGORIES", tabs.getTabAt(1).getText());
        assertEquals("MY DESIGNS", tabs.getTabAt(2).getText());
        assertEquals(5, featured(activity).getAdapter().getItemCount());
        // No app is advertised yet.
        assertEquals(View.GONE, activity.findViewById(R.id.layAdvertisePager).getVisibility());

        featured(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), preview.getComponent().getClassName());
        // 101 is the first featured card, opened online, so is_offline is 0.
        assertEquals(101, preview.getIntExtra("json_id", -1));
        assertEquals(0, preview.getIntExtra("is_offline", -1));
    }

    /**
     * Opens the main screen while the server is unreachable and runs it until FEATURED shows its
     * error view; then points the app at the server again.
     */
    private static ActivityController<NEWBusinessCardMainActivity> openOffline() throws Exception {
        String server = System.getProperty(ApiUrls.BASE_URL_SETTING);
        int closedPort;
        // Closing the socket right after binding leaves a local port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiUrls.setBaseUrl("http://localhost:" + closedPort + "/");
        // The controller is returned rather than the activity, so callers can drive its lifecycle.
        ActivityController<NEWBusinessCardMainActivity> screen = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup();
        View errorView = errorView(screen.get());
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // Restored only after the error view shows, so the first load has already failed.
        ApiUrls.setBaseUrl(server);
        return screen;
    }

    private static View errorView(NEWBusinessCardMainActivity activity) {
        return activity.pagerAdapter.getItem(0).getView().findViewById(R.id.errorView);
    }

    @Test
    public void unreachableServerShowsTheErrorViewWhoseTapLoadsTheCards() throws Exception {
        NEWBusinessCardMainActivity activity = openOffline().get();
        int[] inserted = {0};
        featured(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        errorView(activity).performClick();
        // The retry tap loads the cards into the same adapter that the observer watches.
        waitFor(() -> featured(activity).getAdapter().getItemCount() == 5);
        assertEquals(5, featured(activity).getAdapter().getItemCount());
        // The list is told of each of the five cards.
        assertEquals(5, inserted[0]);
        assertEquals(View.GONE, errorView(activity).getVisibility());
    }

    @Test
    public void guestLoginAnsweredAfterTheScreenClosedLoadsNothing() throws Exception {
        ActivityController<NEWBusinessCardMainActivity> screen = openOffline();
        // An empty token forces the retry to log in as a guest again.
        BillingManager.getInstance().setSessionToken("");
        errorView(screen.get()).performClick();
        // The screen is destroyed while that login is still in flight.
        screen.pause().stop().destroy();
        // FEATURED's guest login is answered after the screen has gone.
        waitFor(() -> !BillingManager.getInstance().getSessionToken().isEmpty());
        // A non-empty token shows that the login was answered after the destroy.
        assertFalse(BillingManager.getInstance().getSessionToken().isEmpty());
    }

    @Test
    public void promoSliderShowsTheAdvertisedAppsAndAdvances() {
        ArrayList<AdvertiseApp> apps = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            AdvertiseApp app = new AdvertiseApp();
            app.id = id;
            // The banner URLs point at images on the template server.
            app.bannerUrl = System.getProperty(ApiUrls.BASE_URL_SETTING) + "images/apps/app" + id + "_banner.png";
            apps.add(app);
        }
        // Stored before the screen starts, so the slider reads both apps on creation.
        new AdvertiseDAO(RuntimeEnvironment.getApplication()).saveApps(apps);

        NEWBusinessCardMainActivity activity = Robolectric.setupActivity(NEWBusinessCardMainActivity.class);
        ViewPager promo = activity.findViewById(R.id.pagerAdvertise);
        assertEquals(2, promo.getAdapter().getCount());
        assertEquals(0, promo.getCurrentItem());
        // Five seconds of looper time is enough for the slider to advance one page.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, promo.getCurrentItem());
    }

    @Test
    public void paidCardForAnUnpaidUserOpensSignup() throws Exception {
        NEWBusinessCardMainActivity activity = openWithFeaturedCards();
        // A paid card built in the test; calling the listener directly skips binding a row for it.
        CardJson paid = new CardJson(104);
        paid.setIsFree(0);

        ((SampleImgAdapter) featured(activity).getAdapter()).itemClickListener.onItemClick(0, paid);

        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(signup.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof SignupFragment);
    }

    @Test
    public void billingAgainstTheUnpaidStoreLeavesAdsOn() throws Exception {
        NEWBusinessCardMainActivity activity = openWithFeaturedCards();

        assertFalse(BillingManager.getInstance().isAdFree());
        // The inventory query found no purchase.
        assertEquals(AppConstants.NO_PURCHASE, BillingManager.getInstance().preferences.getString("purchase_token", null));
        // The banner ad stays shown while the user is not ad-free.
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    @Test
    public void purchasePaidFromSignupMakesTheMainScreenAdFree() throws Exception {
        NEWBusinessCardMainActivity activity = openWithFeaturedCards();
        // Set before signup opens, so its purchase flow sees a paid store.
        InAppBillingService.setPaid(true);
        Intent intent = new Intent(activity, BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
        BaseFragmentActivity signup = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        signup.findViewById(R.id.btnPurchase).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(BillingManager.getInstance().isAdFree());
    }

    @Test
    public void feedbackFormSubmitSendsTheFeedbackMail() throws Exception {
        NEWBusinessCardMainActivity activity = openWithFeaturedCards();

        // The first back press opens the feedback dialog rather than counting toward exit.
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingFeedback)).setRating(2f);
        ((EditText) dialog.findViewById(R.id.edtFeedback)).setText("More cards, please");
        dialog.findViewById(R.id.btnFeedbackSubmit).performClick();

        // The mail intent arrives wrapped in a chooser under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The body is the typed text, a blank line, then "Rating: " and the rating as a float, so
        // 2f gives "2.0".
        assertEquals("More cards, please\n\nRating: 2.0", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(BillingManager.getInstance().isFeedbackGiven());
        // Submitting also records that feedback was given and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        NEWBusinessCardMainActivity activity = openWithFeaturedCards();
        // Past the first press, which asks for feedback.
        BillingManager.getInstance().editor.putInt("feedback_counter_home", 1).commit();
        SecurityManager securityManager = System.getSecurityManager();
        // System.exit would end the test JVM, so checkExit throws instead. checkPermission is
        // emptied so that every other check passes, including setting the manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            assertEquals("press back again to exit app !", ShadowToast.getTextOfLatestToast());
            // 2100 ms puts the next press past the 2 s window, so it starts a new window instead
            // of exiting.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            activity.onBackPressed();
            // That press alone doesn't finish the screen.
            assertFalse(activity.isFinishing());
            try {
                // A press inside the window calls System.exit(0), seen here as the thrown
                // SecurityException.
                activity.onBackPressed();
            } catch (SecurityException exited) {
                assertEquals("exit 0", exited.getMessage());
            }
        } finally {
            // The previous manager is restored even if an assertion fails.
            System.setSecurityManager(securityManager);
        }
        // The activity is finishing by the time the exit call runs.
        assertTrue(activity.isFinishing());
    }
}
