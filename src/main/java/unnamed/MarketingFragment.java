/*
 * Shows a shuffled list of recommended apps read from a local advertise store, with an empty view
 * and an error view that retries on tap. onCreate starts an AdvertiseSync unless the user is
 * ad-free and gives it a reference back to this fragment. onViewCreated wires the list to an
 * adapter that shares appList, then loadApps refills that list from AdvertiseDAO and
 * updateVisibility switches between the list and the empty view. showErrorViewIfEmpty is
 * package-visible and shows the error view only when appList has no entries.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.funnymemecreator.R;

import java.util.ArrayList;
import java.util.Collections;

public class MarketingFragment extends BaseTabFragment implements ToolbarProvider {
    private RecyclerView listAllApp;
    private MarketingAdapter marketingAdapter;
    private RelativeLayout errorView;
    private RelativeLayout emptyView;
    private AdvertiseDAO advertiseDAO;
    private ProgressDialog progress;
    private AdvertiseSync advSync;
    /**
     * MarketingAdapter receives this same list object in onViewCreated; loadApps clears and
     * refills it in place instead of replacing it.
     */
    ArrayList<AdvertiseApp> appList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Recommended for you");
        // The sync and the DAO are built only when the host activity is valid; otherwise
        // advertiseDAO stays null until loadApps creates it.
        if (ActivityUtils.isValidActivity(baseActivity)) {
            advSync = new AdvertiseSync(baseActivity);
            advSync.marketingFragment = this;
            if (!BillingManager.getInstance().isAdFree()) {
                advSync.prepare();
                advSync.sync();
            }
            advertiseDAO = new AdvertiseDAO(baseActivity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_marketing_fragment, container, false);
        listAllApp = (RecyclerView) view.findViewById(R.id.listAllApp);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        TextView labelError = (TextView) view.findViewById(R.id.labelError);
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false);
        listAllApp.setLayoutManager(linearLayoutManager);
        if (ActivityUtils.isValidActivity(baseActivity)) {
            // Without a valid activity no adapter is set, so loadApps still fills appList but
            // nothing is drawn.
            marketingAdapter = new MarketingAdapter(baseActivity, new GlideImageLoader(baseActivity.getApplicationContext()), appList);
            listAllApp.setAdapter(marketingAdapter);
        }
        loadApps();
        errorView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadApps();
                    }
                }
        );
    }

    @Override
    public BaseTabFragment createFragment(Bundle bundle) {
        return null;
    }

    void loadApps() {
        // Lazy creation covers the case where onCreate skipped building the DAO because the
        // activity was not valid.
        if (advertiseDAO == null) {
            advertiseDAO = new AdvertiseDAO(baseActivity);
        }
        appList.clear();
        appList.addAll(advertiseDAO.getAllApps());
        if (appList != null && appList.size() > 0) {
            // The order changes on every load, so each retry or reload shows the same apps in a
            // new random order.
            Collections.shuffle(appList);
            if (marketingAdapter != null) {
                marketingAdapter.notifyDataSetChanged();
            }
            updateVisibility();
        } else {
            updateVisibility();
        }
    }

    private void updateVisibility() {
        // Both branches hide the error view, so a finished load replaces any earlier error state;
        // for example, zero apps leaves only emptyView showing.
        if (appList != null && appList.size() != 0) {
            emptyView.setVisibility(View.GONE);
            listAllApp.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listAllApp.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
    }

    void showErrorViewIfEmpty() {
        // Leaves emptyView and the list as they are and only adds the error view on top when
        // nothing was loaded.
        if (appList == null || appList.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
        }
    }


}
