/*
 * Settings tab fragment in which three text rows share one click handler. onResume reads the
 * ad-free state each time, so the Remove Ads row also reflects a purchase made while the sign-up
 * screen was in front. Tapping Rate opens the store and at once records setRated(true) on the
 * BillingManager singleton, whether or not a rating is left.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.funnymemecreator.R;
import com.ui.activity.BaseFragmentActivity;

/**
 * The settings screen: rate the app, send feedback by mail, and, while the app shows ads, open the
 * sign-up screen that sells the ad-free purchase.
 */
public class SettingsFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView, which always runs before onResume reads it.
     */
    private transient TextView removeAdsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set in onCreate, before the view exists.
        setToolbarTitle(getString(R.string.settings_title));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.txtRateApp).setOnClickListener(this);
        view.findViewById(R.id.txtFeedback).setOnClickListener(this);
        removeAdsView = (TextView) view.findViewById(R.id.txtRemoveAds);
        removeAdsView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the sign-up screen, a completed purchase hides the offer.
        removeAdsView.setVisibility(BillingManager.getInstance().isAdFree() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtRateApp:
                // baseActivity comes from BaseTabFragment.
                ActivityUtils.rateApp(baseActivity, baseActivity.getPackageName());
                BillingManager.getInstance().setRated(true);
                break;
            case R.id.txtFeedback:
                // The mail subject carries the localized app name.
                ActivityUtils.sendFeedback(baseActivity, "feedback@app.example", "FeedBack (" + getString(R.string.app_name) + ")", "", 0f);
                break;
            case R.id.txtRemoveAds:
                Intent intent = new Intent(baseActivity, BaseFragmentActivity.class);
                // Passing the fragment as an extra uses the Serializable overload, so
                // SignupFragment must be Serializable; BaseFragmentActivity reads it under
                // EXTRA_FRAGMENT_SIGNUP.
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
                startActivity(intent);
                break;
        }
    }
}
