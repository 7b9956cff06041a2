/*
 * Shows a paged vertical list of sample cards from a server and reacts to taps on them.
 * onViewCreated builds the adapter over the shared items list and calls reloadList, which clears
 * it and runs loadSamples for page 1. loadSamples first gets a guest token through
 * requestGuestLogin when none is stored. The reply handlers merge new cards, trim footer rows and
 * decide whether another page may load. Besides cards, items may hold a trailing null row while a
 * page loads and a marker card with json id -11, which removeLoadingFooterItem and
 * removeNoDataFooter strip. editSelectedCard opens the editor for the last tapped card.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SampleImgListFragment extends BaseFragment implements OnLoadMoreListener {
    /**
     * Set in onAttach and used as the context for requests, image loading, colors and intents.
     */
    Activity activity;
    /**
     * Last card tapped; editSelectedCard reads it, so a tap must come before that call for
     * anything to open.
     */
    CardJson selectedItem;
    /**
     * Shared with the adapter, which renders this same list, so every change here is followed by
     * the matching notify call on adapter.
     */
    ArrayList<CardJson> items = new ArrayList<>();
    SampleImgAdapter adapter;
    ImageView scrollTopButton;
    RecyclerView recyclerView;
    /**
     * Passed to the editor as given; nothing in this class changes it.
     */
    private int orientation = AppConstants.DEFAULT_ORIENTATION;
    private ProgressBar errorProgress;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout errorView;
    private CatalogStore dataHelper;
    /**
     * Preloads images of cards merged into a non-empty list, and is recreated in loadSamples if it
     * is null.
     */
    private ImageLoader imageLoader;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Comes from baseActivity rather than from the context argument.
        activity = baseActivity;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = new CatalogStore(activity);
        imageLoader = new GlideImageLoader(activity);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        recyclerView = rootView.findViewById(R.id.listAllImgByCat);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        // The pull gesture is off, so the spinner only moves through showRefreshing and
        // hideRefreshing.
        swipeRefresh.setEnabled(false);
        scrollTopButton = rootView.findViewById(R.id.btnBottomTop);
        errorView = rootView.findViewById(R.id.errorView);
        TextView errorLabel = rootView.findViewById(R.id.labelError);
        errorProgress = rootView.findViewById(R.id.errorProgressBar);
        // The error text is a format string filled with the app name.
        errorLabel.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner cycles through these three colors while refreshing.
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorStart), ContextCompat.getColor(activity, R.color.colorAccent), ContextCompat.getColor(activity, R.color.colorEnd));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                reloadList();
            }
        });
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                recyclerView.scrollToPosition(0);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Shows the error view's progress bar during the retry; hideErrorView and
                // showErrorView both hide it again.
                errorProgress.setVisibility(View.VISIBLE);
                reloadList();
            }
        });
        // Empties the field list before the new adapter is built over it, so a recreated view
        // starts without rows from an earlier load.
        items.clear();
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(verticalLayoutManager);
        // The adapter gets its own loader bound to the application context, apart from
        // imageLoader, which only preloads.
        adapter = new SampleImgAdapter(activity, recyclerView, new GlideImageLoader(activity.getApplicationContext()), items);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new RecyclerItemClickListener() {
            @Override
            public final void onItemClick(int position, Object item) {
                if (item == null) {
                    return;
                }
                try {
                    if (item instanceof CardJson) {
                        CardJson card = (CardJson) item;
                        if (card != null) {
                            selectedItem = card;
                            // Cards with isFree 0 open the signup screen unless BillingManager
                            // reports ad-free. Every other case hands off to showAdThenNext, which
                            // needs the host to be NEWBusinessCardMainActivity; with any other
                            // host the cast throws and the catch only logs it.
                            if (selectedItem.getIsFree() == 0 && !BillingManager.getInstance().isAdFree()) {
                                Intent intent = new Intent(activity, BaseFragmentActivity.class);
                                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
                                startActivity(intent);
                            } else {
                                ((NEWBusinessCardMainActivity) activity).showAdThenNext();
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // The other click variants are left empty for this list.
            @Override
            public final void onItemClick(int position, String value) {
            }

            @Override
            public final void onItemClick(View view, int position) {
            }

            @Override
            public final void onItemChecked(int position, Boolean isChecked) {
            }
        };
        adapter.scrollListener = new ListScrollListener() {
            @Override
            public final void onNextPage(final int page) {
                // Posted so the list edit runs after the current scroll callback, where
                // RecyclerView does not allow adapter changes.
                recyclerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Drops the last row before onLoadMore appends its own null row, so
                            // only one loading row stays. On an empty list remove(-1) throws, and
                            // the catch then skips the fetch for this page.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                            SampleImgListFragment.this.onLoadMore(page, true);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public final void onScrolled(boolean show) {
                // The visibility is only written when it changes.
                if (show) {
                    if (scrollTopButton.getVisibility() != View.VISIBLE) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    }
                } else if (scrollTopButton.getVisibility() != View.GONE) {
                    scrollTopButton.setVisibility(View.GONE);
                }
            }
        };
        // The adapter calls onLoadMore on this fragment to ask for the next page.
        adapter.loadMoreListener = this;
        // Requests the first page as soon as the view exists.
        reloadList();
    }

    /**
     * Appends the null placeholder row, then either fetches the page without forcing the spinner
     * or queues the placeholder's removal. Both list edits are posted and run in order, so with
     * false the row is added and then removed. loadSamples runs before the posted append, so the
     * placeholder lands after its removeNoDataFooter call. The reply handlers clear it
     * later through removeLoadingFooterItem.
     */
    @Override
    public final void onLoadMore(final int page, final Boolean isPullToRefresh) {
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        if (isPullToRefresh) {
            loadSamples(page, false);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Empties the list and shows it empty at once, then asks for page 1 with the spinner forced
     * on. adapter is null only before onViewCreated has built it.
     */
    private void reloadList() {
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadSamples(1, true);
    }

    /**
     * Gets a session token by sending an empty JSON body with no headers, then repeats loadSamples
     * with the same arguments while the fragment is still added. If the reply has a missing or
     * empty token, the flow ends at the error view instead.
     */
    private void requestGuestLogin(final int page, final Boolean isPullToRefresh) {
        ApiRequest<GuestLoginResponse> request = new ApiRequest<>(
                AppConstants.GUEST_LOGIN_URL,
                "{}",
                GuestLoginResponse.class,
                null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public final void onResponse(GuestLoginResponse response) {
                        // A missing and an empty token end the same way: the spinner stops, and
                        // the error view appears only if no cards are loaded.
                        if (response != null && response.getResponse() != null && response.getResponse().getSessionToken() != null) {
                            String sessionToken = response.getResponse().getSessionToken();
                            if (sessionToken != null && sessionToken.length() > 0) {
                                BillingManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                                // The token is stored either way, so later loads use it even when
                                // this fragment is detached.
                                if (isAdded()) {
                                    loadSamples(page, isPullToRefresh);
                                }
                                return;
                            }
                            hideRefreshing();
                            showErrorView();
                            return;
                        }
                        hideRefreshing();
                        showErrorView();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // A failed guest login ends the load like a network failure: footer rows
                        // are cleared, an empty first page shows the error view, and a marker row
                        // is appended.
                        if (ActivityUtils.isValidActivity(activity) && isAdded()) {
                            ErrorLogger.log(error);
                            hideErrorView();
                            removeLoadingFooterItem();
                            removeNoDataFooter();
                            // A first page that failed with no cards ends at the error view.
                            if (page == 1 && (items == null || items.size() == 0)) {
                                ArrayList<CardJson> offlineSamples = new ArrayList<>();
                                if (offlineSamples.size() > 0) {
                                    items.addAll(offlineSamples);
                                    adapter.notifyItemInserted(adapter.getItemCount());
                                } else {
                                    showErrorView();
                                }
                            }
                            adapter.isLoading = false;
                            recyclerView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        // Appends a marker card with json id -11 unless the last
                                        // row already is one, so repeated failures leave a single
                                        // marker at the end.
                                        if (items.size() == 0 || items.get(items.size() - 1).getJsonId() != -11) {
                                            items.add(new CardJson(-11));
                                            adapter.notifyItemInserted(items.size() - 1);
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            });
                            // The message appears only in the fragment currently visible to the
                            // user.
                            if (getUserVisibleHint()) {
                                Snackbar.make(recyclerView, getString(R.string.err_no_internet_templates), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        // The request is sent without cache and with no retries, and only while the activity is
        // valid and the fragment attached.
        if (ActivityUtils.isValidActivity(activity) && isAdded()) {
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1.0F));
            VolleyQueue.getInstance(activity).add(request);
        }
    }

    /**
     * Requests one page of samples and merges the reply into items. Any marker row is removed
     * first, and with no stored token the call goes to requestGuestLogin, which calls back here
     * with the same arguments.
     */
    private void loadSamples(final Integer page, final Boolean isPullToRefresh) {
        removeNoDataFooter();
        // For example, page 1 from reloadList shows the spinner, while page 3 from onNextPage,
        // which arrives here with false and a non-empty list, does not.
        if (isPullToRefresh || (page == 1 && items.size() == 0)) {
            showRefreshing();
        }
        String sessionToken = BillingManager.getInstance().getSessionToken();
        if (sessionToken == null || sessionToken.length() == 0) {
            requestGuestLogin(page, isPullToRefresh);
            return;
        }
        // Asks for 20 cards of the sub category read from the string resource, sending catalog id
        // 0 and sync time "0" as fixed values.
        SampleRequest request = new SampleRequest();
        request.setPage(page);
        request.setCatalogId(0);
        request.setItemCount(20);
        request.setSubCategoryId(Integer.valueOf(getString(R.string.sticker_sub_cat_id)));
        request.setLastSyncTime("0");
        String params = new Gson().toJson(request, SampleRequest.class);
        // Stops the adapter from asking for more pages while this one is in flight. Only a
        // successful reply with isNextPage true turns it back on; the failure paths leave it off.
        adapter.isLoadMoreEnabled = false;
        final Map<String, String> headers = new HashMap<>();
        // The session token goes in a Bearer Authorization header.
        headers.put("Authorization", "Bearer ".concat(sessionToken));
        ApiRequest<SampleListResponse> apiRequest = new ApiRequest<>(
                AppConstants.GET_ALL_SAMPLES_URL,
                params,
                SampleListResponse.class,
                headers,
                new Response.Listener<SampleListResponse>() {
                    @Override
                    public final void onResponse(SampleListResponse response) {
                        // Loading and marker rows are removed before merging, so new cards append
                        // after the last real card.
                        removeLoadingFooterItem();
                        removeNoDataFooter();
                        hideErrorView();
                        if (ActivityUtils.isValidActivity(activity) && isAdded() && response != null) {
                            // A reply without data or isNextPage stops here with footers cleared
                            // and load-more still off.
                            if (response.getData() == null || response.getData().isNextPage == null) {
                                return;
                            }
                            if (response.getData().sampleList != null && response.getData().sampleList.size() > 0) {
                                adapter.isLoading = false;
                                ArrayList<CardJson> filteredList = new ArrayList<>();
                                ArrayList<CardJson> samples = response.getData().sampleList;
                                // On an empty list the whole page is taken. Otherwise a sample is
                                // kept only if no current card has its json id; for example, a
                                // page with ids 5, 6 and 7 over a list holding 6 adds 5 and 7.
                                if (items.size() == 0) {
                                    filteredList.clear();
                                    filteredList.addAll(samples);
                                } else if (samples != null && samples.size() != 0) {
                                    for (CardJson sample : samples) {
                                        int id = sample.getJsonId();
                                        boolean available = false;
                                        for (CardJson card : items) {
                                            // getJsonId is a boxed Integer, hence the null check;
                                            // comparing it with the int id unboxes it, so values
                                            // are compared, not references.
                                            if (card != null && card.getJsonId() != null && card.getJsonId() == id) {
                                                available = true;
                                            }
                                        }
                                        if (!available) {
                                            filteredList.add(sample);
                                            // Only cards merged into a list that already had rows
                                            // are preloaded; a first fill into an empty list
                                            // preloads nothing.
                                            String imgToLoad = sample.getSampleImg();
                                            if (imageLoader == null) {
                                                imageLoader = new GlideImageLoader(activity);
                                            }
                                            // Preloads the sample image; both callbacks ignore the result
                                            imageLoader.loadImage(imgToLoad, new ImageLoadCallback() {
                                                @Override
                                                public final boolean onResourceReady(Object object) {
                                                    return false;
                                                }

                                                @Override
                                                public final boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public final void onResourceReady(@NonNull Object o, @Nullable Transition imageTransition) {

                                                }
                                            }, Priority.NORMAL);
                                        }
                                    }
                                }
                                ArrayList<CardJson> sampleList = new ArrayList<>(filteredList);
                                // For example, 20 new cards onto an empty list notify the range
                                // starting at 0 with length 20.
                                if (page == 1) {
                                    if (sampleList.size() > 0) {
                                        items.addAll(sampleList);
                                        adapter.notifyItemRangeInserted(items.size() - sampleList.size(), sampleList.size());
                                    } else {
                                        // Page 1 with nothing left after filtering is handled like
                                        // a reply without samples.
                                        removeLoadingFooterItem();
                                        removeNoDataFooter();
                                        if (page == 1 && (items == null || items.size() == 0)) {
                                            ArrayList<CardJson> offlineSamples = new ArrayList<>();
                                            if (offlineSamples.size() > 0) {
                                                items.addAll(offlineSamples);
                                                adapter.notifyItemInserted(adapter.getItemCount());
                                            } else {
                                                showErrorView();
                                            }
                                        }
                                        // With more pages on the server, a marker row is added
                                        // under the same single-marker rule as the error path.
                                        if (response.getData().isNextPage) {
                                            adapter.isLoading = false;
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    try {
                                                        if (items.size() == 0 || items.get(items.size() - 1).getJsonId() != -11) {
                                                            items.add(new CardJson(-11));
                                                            adapter.notifyItemInserted(items.size() - 1);
                                                        }
                                                    } catch (Throwable t) {
                                                        t.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // Later pages append whatever passed the filter, which may be
                                    // nothing, giving a zero-length range notice.
                                    items.addAll(sampleList);
                                    adapter.notifyItemRangeInserted(items.size() - sampleList.size(), sampleList.size());
                                }
                            } else {
                                // A reply without samples: footers cleared, the error view if the
                                // list is empty, and a marker row if more pages exist.
                                removeLoadingFooterItem();
                                removeNoDataFooter();
                                if (page == 1 && (items == null || items.size() == 0)) {
                                    ArrayList<CardJson> offlineSamples = new ArrayList<>();
                                    if (offlineSamples.size() > 0) {
                                        items.addAll(offlineSamples);
                                        adapter.notifyItemInserted(adapter.getItemCount());
                                    } else {
                                        showErrorView();
                                    }
                                }
                                if (response.getData().isNextPage) {
                                    adapter.isLoading = false;
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                if (items.size() == 0 || items.get(items.size() - 1).getJsonId() != -11) {
                                                    items.add(new CardJson(-11));
                                                    adapter.notifyItemInserted(items.size() - 1);
                                                }
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            // Only this branch turns load-more back on; nextPage tells the adapter
                            // which page comes next, so a reply to page 2 sets 3.
                            if (response.getData().isNextPage) {
                                adapter.nextPage = page + 1;
                                adapter.isLoadMoreEnabled = true;
                            } else {
                                adapter.isLoadMoreEnabled = false;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        if (ActivityUtils.isValidActivity(activity) && isAdded()) {
                            // Code 400 starts a new guest login and still runs the snackbar and
                            // footer handling below. Code 401 takes the new token from the error's
                            // cause text and retries at once without a snackbar; when that text is
                            // empty, the 401 path does nothing else.
                            if (error instanceof ApiError) {
                                ApiError apiError = (ApiError) error;
                                boolean showSnackBar = true;
                                switch (apiError.getCode()) {
                                    case 400:
                                        requestGuestLogin(page, isPullToRefresh);
                                        break;
                                    case 401: {
                                        showSnackBar = false;
                                        String token = apiError.getErrCause();
                                        if (token != null && !token.isEmpty()) {
                                            BillingManager.getInstance().setSessionToken(token);
                                            loadSamples(page, isPullToRefresh);
                                        }
                                        break;
                                    }
                                }
                                if (showSnackBar) {
                                    if (getUserVisibleHint()) {
                                        // error.getMessage() is the snackbar text here.
                                        Snackbar.make(recyclerView, error.getMessage(), Snackbar.LENGTH_LONG).show();
                                    }
                                    removeLoadingFooterItem();
                                    removeNoDataFooter();
                                    if (page == 1 && (items == null || items.size() == 0)) {
                                        ArrayList<CardJson> offlineSamples = new ArrayList<>();
                                        if (offlineSamples.size() > 0) {
                                            items.addAll(offlineSamples);
                                            adapter.notifyItemInserted(adapter.getItemCount());
                                        } else {
                                            showErrorView();
                                        }
                                    }
                                    adapter.isLoading = false;
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                if (items.size() == 0 || items.get(items.size() - 1).getJsonId() != -11) {
                                                    items.add(new CardJson(-11));
                                                    adapter.notifyItemInserted(items.size() - 1);
                                                }
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Any other VolleyError is logged and reported with the fixed
                                // no-internet text.
                                ErrorLogger.log(error);
                                if (getUserVisibleHint()) {
                                    Snackbar.make(recyclerView, getString(R.string.err_no_internet_templates), Snackbar.LENGTH_LONG).show();
                                }
                                removeLoadingFooterItem();
                                removeNoDataFooter();
                                if (page == 1 && (items == null || items.size() == 0)) {
                                    ArrayList<CardJson> offlineSamples = new ArrayList<>();
                                    if (offlineSamples.size() > 0) {
                                        items.addAll(offlineSamples);
                                        adapter.notifyItemInserted(adapter.getItemCount());
                                    } else {
                                        showErrorView();
                                    }
                                }
                                adapter.isLoading = false;
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            if (items.size() == 0 || items.get(items.size() - 1).getJsonId() != -11) {
                                                items.add(new CardJson(-11));
                                                adapter.notifyItemInserted(items.size() - 1);
                                            }
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
        // The endpoint name and the same JSON body are also added as named params.
        apiRequest.addParam("api_name", AppConstants.GET_ALL_SAMPLES_URL);
        apiRequest.addParam("request_json", params);
        apiRequest.setShouldCache(true);
        // Caching is on, but the entry for this key is invalidated first with fullExpire false. A
        // cached copy may then be delivered before the network reply, and the id filter in the
        // merge keeps the second delivery from adding the same cards again.
        VolleyQueue.getInstance(this.activity).getRequestQueue().getCache().invalidate(apiRequest.getCacheKey(), false);
        // No retries: a timeout goes straight to the error listener.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1.0F));
        VolleyQueue.getInstance(activity).add(apiRequest);
    }

    /**
     * Also stops the spinner, so every reply path that clears the loading row stops it too. Only a
     * trailing null is removed; a list ending in a card is left as it is.
     */
    private void removeLoadingFooterItem() {
        hideRefreshing();
        if (items.size() > 0 && items.get(items.size() - 1) == null) {
            try {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void removeNoDataFooter() {
        try {
            // Removes one marker row, checking the last row and then the one before it, which
            // covers a loading row appended after the marker. For example, [card, marker, null]
            // becomes [card, null] and position 1 is notified.
            if (items.size() > 0 && items.get(items.size() - 1) != null && items.get(items.size() - 1).getJsonId() != null && items.get(items.size() - 1).getJsonId() == -11) {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
                return;
            }
            if (items.size() > 1 && items.get(items.size() - 2) != null && items.get(items.size() - 2).getJsonId() != null && items.get(items.size() - 2).getJsonId() == -11) {
                items.remove(items.size() - 2);
                adapter.notifyItemRemoved(items.size() - 1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void showErrorView() {
        // Shows the error view only when no rows are left; with rows present it hides it instead,
        // so this call never leaves it over loaded cards.
        if (items == null || items.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorProgress.setVisibility(View.GONE);
            return;
        }
        hideErrorView();
    }

    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
        errorProgress.setVisibility(View.GONE);
    }

    public final void editSelectedCard() {
        if (selectedItem != null) {
            // Offline cards send the whole card as JSON with json id 0; others send only their
            // json id and an empty JSON string.
            if (selectedItem.getIsOffline() == 1) {
                String json = new Gson().toJson(selectedItem, CardJson.class);
                startEditor(1, 0, json, selectedItem.getSampleImg());
            } else {
                startEditor(0, selectedItem.getJsonId(), "", selectedItem.getSampleImg());
            }
        }
    }

    /**
     * Starts the editor with the card data as extras; nothing happens while the activity is
     * invalid, and a failure to start is only logged.
     */
    private void startEditor(int isOffline, int jsonId, String jsonValue, String imageName) {
        try {
            if (ActivityUtils.isValidActivity(activity)) {
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("orientation", orientation);
                intent.putExtra("json_obj", jsonValue);
                intent.putExtra("is_offline", isOffline);
                intent.putExtra("json_id", jsonId);
                intent.putExtra("sample_img", imageName);
                startActivity(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
