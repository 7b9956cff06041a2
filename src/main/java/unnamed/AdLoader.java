/*
 * Decides for each banner whether to load an ad or hide it, based on the ad-free state kept by
 * BillingManager, and builds the plain ad requests it loads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Builds the ad requests of the banners and interstitials. An ad-free user gets no ads.
 */
public class AdLoader {
    /** Called when a feature needs the user to sign up. */
    public interface Callback {
        void onSignupRequired();
    }

    /**
     * Static, so the last callback set by any screen replaces the earlier one.
     */
    private static Callback sessionCallback;

    public AdLoader(Context context) {
    }

    /** Keeps the callback of the screen that handles sign-up. */
    public static void onSessionRequired(Activity activity, Callback callback) {
        sessionCallback = callback;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Loads an ad into the banner, or hides it for an ad-free user. */
    public void loadBanner(AdView adView) {
        if (adView == null) {
            return;
        }
        // GONE frees the banner's space in the layout instead of leaving a blank area.
        if (BillingManager.getInstance().isAdFree()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(getAdRequest());
        }
    }
}
