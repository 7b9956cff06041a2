/*
 * Runs the home screen: a three-tab pager of fragments under a collapsing app bar, a promo image
 * slider that advances every 5 seconds, and banner and interstitial ads that appear only while the
 * user is not ad-free. In-app billing is set up in onCreate, and once setup succeeds it queries
 * the ad-free product and writes the result into BillingManager. A purchases-updated broadcast
 * repeats that query. The shared handler, slideRunnable and isCollapsed fields tie the app bar
 * listener and the lifecycle methods to the slider. FragmentTabAdapter tracks the visible fragment
 * so refreshCurrentPage can continue the user's action after an interstitial closes. onDestroy
 * clears billingHelper so billing callbacks that arrive late return early.
 */
package com.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funnymemecreator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.AdLoader;
import unnamed.AdPagerAdapter;
import unnamed.AdvertiseDAO;
import unnamed.AppConstants;
import unnamed.BillingHelper;
import unnamed.BillingInventory;
import unnamed.BillingManager;
import unnamed.BillingResult;
import unnamed.CategoriesFragment;
import unnamed.FeedbackDialog;
import unnamed.GlideImageLoader;
import unnamed.MarketingFragment;
import unnamed.MyDesignFragment;
import unnamed.PurchaseReceiver;
import unnamed.Purchase;
import unnamed.SampleImgListFragment;
import unnamed.SettingsFragment;
import unnamed.SignupFragment;

/**
 * Implements OnClickListener for the more-apps and settings buttons. Implements
 * PurchaseReceiver.Listener so a purchase broadcast calls receivedBroadcast.
 */
public class NEWBusinessCardMainActivity extends AppCompatActivity implements View.OnClickListener, PurchaseReceiver.Listener {
    /**
     * Assigned in setupViewPager. onResume and refreshCurrentPage check it for null because it
     * stays null if onCreate fails earlier.
     */
    FragmentTabAdapter pagerAdapter;
    /**
     * Set to null in onDestroy, so the setup and inventory callbacks test it to detect that the
     * activity was disposed.
     */
    BillingHelper billingHelper;
    /**
     * Created and registered only after billing setup succeeds, so onDestroy unregisters it only
     * when it is non-null.
     */
    PurchaseReceiver purchaseReceiver;
    private AdvertiseDAO promoHelper;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPager adViewPager;
    private CirclePageIndicator adIndicator;
    private ImageView moreAppButton, settingButton;
    private RelativeLayout buttonsLayout;
    private RelativeLayout advertiseLayout;
    private Toolbar toolbar;
    /**
     * The cast requires the toolbar background in the layout to be a TransitionDrawable. Any other
     * drawable throws here, and the outer catch in onCreate then skips all remaining setup.
     */
    private TransitionDrawable toolbarTransition;
    private TextView titleText;
    private AppBarLayout appBarLayout;
    /**
     * Records the last app bar state so the offset listener acts once per transition rather than
     * on every scrolled pixel.
     */
    boolean isCollapsed = false;
    /**
     * Slider page to show next; slideRunnable rewrites it on each tick.
     */
    int advertiseIndex = 0;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity, and
     * posted runnables run on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Built in onCreate only when the user is not ad-free and at least one promo exists; otherwise
     * it stays null. For that reason every removeCallbacks or postDelayed call on it is guarded.
     */
    private Runnable slideRunnable;
    /**
     * Used as a 0/1 flag so the first delayed post of the slider happens only once.
     */
    private int slideStarted = 0;
    /**
     * True for 2 seconds after a back press shows the exit toast. A second press inside that
     * window exits.
     */
    private boolean exitPending = false;
    private AdLoader adLoader;
    private InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a session requires signup, this callback opens BaseFragmentActivity hosting a
        // SignupFragment. It uses the EXTRA_FRAGMENT_SIGNUP key, the same key onClick uses for the
        // marketing and settings screens.
        AdLoader.onSessionRequired(NEWBusinessCardMainActivity.this, new AdLoader.Callback() {
            @Override
            public void onSignupRequired() {
                Intent intent = new Intent(NEWBusinessCardMainActivity.this, BaseFragmentActivity.class);
                SignupFragment signupFragment = new SignupFragment();
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", signupFragment);
                startActivity(intent);
            }
        });
        // Any Throwable from here on is only printed. A failure part way through leaves every
        // later step, including billing setup, undone.
        try {
            promoHelper = new AdvertiseDAO(NEWBusinessCardMainActivity.this);
            adLoader = new AdLoader(NEWBusinessCardMainActivity.this);
            // The layout must be set before any findViewById below, or every lookup returns null.
            setContentView(R.layout.activity_main_new);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Tabs take their labels from FragmentTabAdapter.getPageTitle, which returns the
            // titles passed to addFragment.
            tabLayout.setupWithViewPager(viewPager);
            adViewPager = (ViewPager) findViewById(R.id.pagerAdvertise);
            adIndicator = (CirclePageIndicator) findViewById(R.id.advertiseIndicator);
            moreAppButton = (ImageView) findViewById(R.id.btnMoreApp);
            settingButton = (ImageView) findViewById(R.id.btnSetting);
            buttonsLayout = (RelativeLayout) findViewById(R.id.layBtns);
            advertiseLayout = (RelativeLayout) findViewById(R.id.layAdvertisePager);
            titleText = (TextView) findViewById(R.id.txtAppTitle);
            adView = (AdView) findViewById(R.id.adView);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTransition = (TransitionDrawable) toolbar.getBackground();
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                int previousOffset = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // The offset is 0 when the bar is fully expanded and grows more negative as it
                    // collapses. With a scroll range of 300, an offset of -300 counts as
                    // collapsed, while -299 takes the expanded branch.
                    if (Math.abs(offset) == appBarLayout.getTotalScrollRange()) {
                        // Collapsed
                        if (!isCollapsed) {
                            try {
                                buttonsLayout.setVisibility(View.VISIBLE);
                                // Ad-free users get a fixed gradient background. Everyone else
                                // gets the toolbar's transition drawable animated over 500 ms.
                                if (BillingManager.getInstance().isAdFree()) {
                                    toolbar.setBackground(ContextCompat.getDrawable(NEWBusinessCardMainActivity.this, R.drawable.app_gradient_square));
                                } else {
                                    if (toolbarTransition != null)
                                        toolbarTransition.startTransition(500);
                                }
                                titleText.setVisibility(View.VISIBLE);
                                // slider
                                if (handler != null && slideRunnable != null) {
                                    handler.removeCallbacks(slideRunnable);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            isCollapsed = true;
                        }
                    } else {
                        // Acts only when leaving the collapsed state: it reverses the toolbar
                        // transition, hides the title and restarts the slider.
                        if (isCollapsed) {
                            //Extended
                            if (toolbarTransition != null)
                                toolbarTransition.reverseTransition(500);
                            titleText.setVisibility(View.GONE);
                            // slider
                            if (handler != null && slideRunnable != null) {
                                // Removing pending posts first keeps at most one slide tick
                                // queued, then a fresh 5 second delay starts.
                                handler.removeCallbacks(slideRunnable);
                                handler.postDelayed(slideRunnable, 5000);
                            }
                            isCollapsed = false;
                        }
                    }
                }
            });

            // Ad-free status is read once here. A purchase made later does not undo these loads,
            // but onResume hides the ad views.
            if (!BillingManager.getInstance().isAdFree()) {
                // loading banner ad
                adLoader.loadBanner(adView);
                // Create the interstitial ad shown on card clicks.
                interstitialAd = new InterstitialAd(getApplicationContext());
                // The ad unit id must be set before the first loadAd call.
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
                loadInterstitialAd();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        super.onAdClosed();
                        // Preloads the next interstitial, then runs the page action that
                        // showAdThenNext deferred until the ad closed.
                        loadInterstitialAd();
                        refreshCurrentPage();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }
            setupViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // advert slider
            adViewPager.setClipChildren(false);
            if (!BillingManager.getInstance().isAdFree()) {
                // An empty promo list hides the whole slider area (else branch below), so no
                // adapter, indicator or runnable is created.
                ArrayList adsList = new ArrayList<>(promoHelper.getAdvertises());
                if (adsList.size() > 0) {
                    AdPagerAdapter adPagerAdapter = new AdPagerAdapter(this, adsList, new GlideImageLoader(NEWBusinessCardMainActivity.this));
                    adViewPager.setAdapter(adPagerAdapter);

                    try {
                        if (!BillingManager.getInstance().isAdFree()) {
                            // slider
                            if (handler == null || slideRunnable == null) {
                                slideRunnable = new Runnable() {
                                    public void run() {
                                        // With 3 pages, moving from page 1 sets the index to 2. On
                                        // page 2 it becomes 3, which ViewPager clamps to the last
                                        // page. The next tick sees 3 >= 3 and wraps back to page
                                        // 0.
                                        if (advertiseIndex >= adViewPager.getAdapter().getCount()) {
                                            advertiseIndex = 0;
                                        } else {
                                            advertiseIndex = adViewPager.getCurrentItem() + 1;
                                        }
                                        adViewPager.setCurrentItem(advertiseIndex, true);
                                        // Reposts itself, so the slider keeps running until
                                        // removeCallbacks is called in onPause or when the bar
                                        // collapses.
                                        handler.postDelayed(this, 5000);
                                    }
                                };
                                if (slideStarted == 0) {
                                    handler.postDelayed(slideRunnable, 5000);
                                    slideStarted = 1;
                                }
                            }
                        } else {
                            hideAdViews();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The indicator is bound after the adapter is set so it reads the right page
                    // count.
                    adIndicator.setViewPager(adViewPager);
                    adIndicator.setStrokeColor(ContextCompat.getColor(NEWBusinessCardMainActivity.this, R.color.color_app_divider));
                    adIndicator.setFillColor(ContextCompat.getColor(NEWBusinessCardMainActivity.this, R.color.colorAccent));
                } else {
                    advertiseLayout.setVisibility(View.GONE);
                }
            }
            // buttons
            moreAppButton.setOnClickListener(NEWBusinessCardMainActivity.this);
            // Both buttons share onClick, which dispatches on the view id.
            settingButton.setOnClickListener(NEWBusinessCardMainActivity.this);

            // play trick
            try {
                // An INFINITE repeat pulses the button without end.
                YoYo.with(Techniques.Pulse).duration(700).repeat(YoYo.INFINITE).playOn(moreAppButton);
            } catch (Throwable e) {
                // Catching here keeps an animation failure from skipping the billing setup below.
                e.printStackTrace();
            }
            // Billing Method
            String key = getString(R.string.PaymentKey);
            // The key comes from a string resource and is handed to BillingHelper unchanged.
            billingHelper = new BillingHelper(NEWBusinessCardMainActivity.this, key);
            billingHelper.enableDebugLogging(true);
            // Initialize
            billingHelper.startSetup(new BillingHelper.SetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    // On failure the problem is logged to Crashlytics, no receiver is registered,
                    // and no inventory is queried.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        try {
                            if (Crashlytics.getInstance() != null) {
                                Crashlytics.log(Log.ERROR, "TryOnStudio", "Problem setting up in-app billing: " + result);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        onBillingFailed();
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;

                    // We are ready to make purchases.
                    purchaseReceiver = new PurchaseReceiver(NEWBusinessCardMainActivity.this);
                    // Registers for the purchases-updated action. The receiver calls back into
                    // receivedBroadcast, which queries inventory again.
                    IntentFilter intntFltr = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchaseReceiver, intntFltr);

                    try {
                        // Only the ad-free product id is requested in this first query.
                        ArrayList<String> skuList = new ArrayList<String>();
                        skuList.add(getString(R.string.PURCHASE_ID_AD_FREE));
                        billingHelper.queryInventory(inventoryListener, skuList);
                    } catch (BillingHelper.BillingException ex) {
                        try {
                            if (Crashlytics.getInstance() != null) {
                                Crashlytics.log(Log.ERROR, "TryOnStudio", "Error querying inventory. Another async operation in progress.");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no body, so both billing failure paths end with just the Crashlytics log entry.
     */
    static void onBillingFailed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (BillingManager.getInstance().isAdFree()) {
                hideAdViews();
            }
            if (!isCollapsed) {
                // slider
                if (handler != null && slideRunnable != null) {
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 5000);
                }
            }
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.currentFragment;
                if (fragment != null) {
                    if (fragment instanceof MyDesignFragment) fragment.onResume();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Stops the slider so no page changes are posted while the activity is paused.
        super.onPause();
        try {
            if (BillingManager.getInstance().isAdFree()) {
                hideAdViews();
            }
            if (handler != null && slideRunnable != null) {
                handler.removeCallbacks(slideRunnable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The banner and slider use GONE and give up their space. The more-apps button uses INVISIBLE,
     * so it keeps its place in the toolbar layout.
     */
    private void hideAdViews() {
        adView.setVisibility(View.GONE);
        advertiseLayout.setVisibility(View.GONE);
        moreAppButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when no interstitial was created, which is the case for users who were ad-free
     * at creation.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null) interstitialAd.loadAd(adLoader.getAdRequest());
    }

    /**
     * In each branch the page action runs exactly once: immediately when ad-free or when no ad is
     * ready, or later from onAdClosed after a loaded ad is shown. The not-ready branch also starts
     * a load for the next call.
     */
    public final void showAdThenNext() {
        if (BillingManager.getInstance().isAdFree()) {
            refreshCurrentPage();
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
            refreshCurrentPage();
        }
    }

    /**
     * Positions must match the order in setupViewPager: 0 is FEATURED, 1 is CATEGORIES and 2 is
     * MY DESIGNS. The cast assumes currentFragment belongs to the current position.
     */
    final void refreshCurrentPage() {
        if (pagerAdapter != null && viewPager != null) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    SampleImgListFragment f = (SampleImgListFragment) pagerAdapter.currentFragment;
                    // currentFragment can be null before ViewPager has set a primary item, so each
                    // case checks for null before calling the fragment.
                    if (f != null) f.editSelectedCard();
                    break;
                case 1:
                    CategoriesFragment c = (CategoriesFragment) pagerAdapter.currentFragment;
                    if (c != null) c.openSelectedSample();
                    break;
                case 2:
                    MyDesignFragment m = (MyDesignFragment) pagerAdapter.currentFragment;
                    if (m != null) m.openEditor();
                    break;
            }
        }
    }

    /**
     * The order of addFragment calls sets each tab's position and title. refreshCurrentPage
     * depends on that order.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new SampleImgListFragment(), "FEATURED");
        pagerAdapter.addFragment(new CategoriesFragment(), "CATEGORIES");
        pagerAdapter.addFragment(new MyDesignFragment(), "MY DESIGNS");
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View view) {
        // Both cases open BaseFragmentActivity and pass the fragment to show under the same extra
        // key.
        switch (view.getId()) {
            case R.id.btnMoreApp:
                Intent intent = new Intent(NEWBusinessCardMainActivity.this, BaseFragmentActivity.class);
                MarketingFragment marketingFragment = new MarketingFragment();
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", marketingFragment);
                startActivity(intent);
                break;
            case R.id.btnSetting:
                Intent settingsIntent = new Intent(NEWBusinessCardMainActivity.this, BaseFragmentActivity.class);
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsIntent.putExtra("EXTRA_FRAGMENT_SIGNUP", settingsFragment);
                startActivity(settingsIntent);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On a second press within the 2 second window, the activity finishes normally and
        // System.exit(0) then ends the process.
        if (exitPending) {
            super.onBackPressed();
            System.exit(0);
            return;
        }
        // The counter is read before it is incremented. Stored values 0, 3, 6 open the feedback
        // dialog; the presses in between show the exit toast. If feedback was already given, a
        // press on a multiple of 3 does nothing else.
        int feedbackCounter = BillingManager.getInstance().preferences.getInt("feedback_counter_home", 0);
        BillingManager.getInstance().editor.putInt("feedback_counter_home", feedbackCounter + 1);
        // commit writes the counter to preferences synchronously before any dialog or toast
        // appears.
        BillingManager.getInstance().editor.commit();
        if (feedbackCounter % 3 == 0) {

            if (!BillingManager.getInstance().isFeedbackGiven()) {
                try {
                    // A one-element array lets the anonymous listeners below share and update a
                    // value captured as final.
                    final float[] rating = {0};
                    FeedbackDialog.Builder builder = new FeedbackDialog.Builder(this);
                    builder.icon = ContextCompat.getDrawable(this, R.drawable.app_logo_with_shadow);
                    builder.defaultRating = 4f;
                    builder.title = "How was your experience with us?";
                    // The color fields receive resource ids, not resolved color values.
                    builder.titleColor = R.color.black;
                    builder.notNowText = "Not Now";
                    builder.neverText = "Never";
                    builder.primaryColor = R.color.colorPrimary;
                    builder.secondaryColor = R.color.grey_500;
                    builder.textColor = R.color.black;
                    builder.submitTitle = "Submit Feedback";
                    builder.hint = "Tell us where we can improve";
                    builder.submitText = "Submit";
                    builder.cancelText = "Cancel";
                    builder.buttonColor = R.color.colorPrimary;
                    // The store link is built from this app's package name.
                    builder.storeUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
                    // Rating opens the store page, marks the app rated and closes the dialog.
                    builder.onRateClickListener = new FeedbackDialog.Builder.OnRateClickListener() {
                        @Override
                        public void onRateClick(FeedbackDialog dialog) {
                            ActivityUtils.rateApp(NEWBusinessCardMainActivity.this, getPackageName());
                            BillingManager.getInstance().setRated(true);
                            dialog.dismiss();
                        }
                    };

                    // Choosing never marks the app rated, closes the dialog and then ends the
                    // process.
                    builder.onNeverClickListener = new FeedbackDialog.Builder.OnNeverClickListener() {
                        @Override
                        public void onNeverClick(FeedbackDialog dialog) {
                            BillingManager.getInstance().setRated(true);
                            dialog.dismiss();
                            System.exit(0);
                        }
                    };

                    builder.onRatingChangedListener = new FeedbackDialog.Builder.OnRatingChangedListener() {
                        @Override
                        public void onRatingChanged(float ratingChanged) {
                            rating[0] = ratingChanged;
                        }
                    };

                    // Sends the typed feedback together with rating[0], the last value from
                    // onRatingChanged. That value stays 0 if the rating listener never fired, even
                    // though defaultRating is 4.
                    builder.onSubmitListener = new FeedbackDialog.Builder.OnSubmitListener() {
                        @Override
                        public void onSubmit(String feedback) {
                            ActivityUtils.sendFeedback(NEWBusinessCardMainActivity.this, "feedback@app.example", "FeedBack (" + getString(R.string.app_name) + ")", feedback, rating[0]);
                            BillingManager.getInstance().setRated(true);
                        }
                    };

                    FeedbackDialog feedbackDialog = new FeedbackDialog(builder.context, builder);
                    feedbackDialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Arms the exit for 2 seconds. A new Handler on the main thread clears the flag
            // afterwards.
            this.exitPending = true;
            Toast.makeText(this, "press back again to exit app !", Toast.LENGTH_SHORT).show();
            //reset the exitPending flag after 2 seconds
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            billingHelper.queryInventory(inventoryListener);
        } catch (BillingHelper.BillingException ex) {
            try {
                if (Crashlytics.getInstance() != null) {
                    Crashlytics.logException(ex);
                    Crashlytics.log(Log.ERROR, "TryOnStudio: receivedBroadcast", "Error querying inventory. Another async operation in progress.");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialised when the activity is constructed, so it already exists when the setup callback
     * first passes it to queryInventory.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
            // A null helper means onDestroy ran while the query was in flight, so the result is
            // dropped.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                String message = "Failed to query inventory:" + result;
                try {
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, "TryOnStudio", message);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                onBillingFailed();
                return;
            }
            try {
                // Any Throwable while reading the product's token is printed, and the purchase
                // check below still runs.
                String token = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE)).token;
                inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));
                BillingManager.getInstance().setPurchaseToken(token);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Purchase adfreeItemPurchase = inventory.getPurchase(getString(R.string.PURCHASE_ID_AD_FREE));
            boolean hasFreeVersion = (adfreeItemPurchase != null);
            // An owned ad-free purchase sets the ad-free flag. The premium-saved flag is set only
            // the first time.
            if (adfreeItemPurchase != null && hasFreeVersion) {
                BillingManager.getInstance().setAdFree(true);
                if (!BillingManager.getInstance().isPremiumSaved()) {
                    Gson gson = new Gson();
                    gson.toJson(adfreeItemPurchase, Purchase.class);
                    BillingManager.getInstance().setPremiumSaved(true);
                }
            } else {
                // Without a purchase, the stored id and token are reset to NO_PURCHASE. The
                // ad-free flag is left as it was.
                BillingManager.getInstance().setPurchaseId(AppConstants.NO_PURCHASE);
                BillingManager.getInstance().setPurchaseToken(AppConstants.NO_PURCHASE);
            }
        }
    };

    BillingHelper.BillingCallback billingCallback = new BillingHelper.BillingCallback() {
        @Override
        public void onPurchaseProductFinished(boolean success, Purchase purchaseInfo) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (purchaseReceiver != null) {
                unregisterReceiver(purchaseReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Keeps two parallel lists indexed by tab position, fragments and titles. It also keeps
     * currentFragment, the page ViewPager reports as primary.
     */
    final class FragmentTabAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        /**
         * Read by refreshCurrentPage and onResume. It is null until ViewPager first calls
         * setPrimaryItem.
         */
        Fragment currentFragment;

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in setupViewPager for that position. FragmentPagerAdapter
            // calls this only when it has no existing fragment for the position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Must be called before the adapter is attached, because getCount is simply the list size.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the titles list in step with fragments, so the title order matches the order
            // passed to addFragment.
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this for the page in front. Storing it here gives refreshCurrentPage
            // the fragment that matches getCurrentItem.
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
