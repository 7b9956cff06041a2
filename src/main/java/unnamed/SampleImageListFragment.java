/*
 * Shows one catalog's sample cards from a server as a paged vertical list and opens the editor for
 * a chosen card. onViewCreated wires the adapter and its listeners and calls reloadFromStart,
 * which clears the list and calls loadSamples for page 1. loadSamples posts a request with the
 * stored bearer session token, and goes through requestGuestLogin when no token is stored or the
 * server answers 400. filterNewSamples removes samples already listed before the rest are
 * appended, and showLocalSamples handles failures and empty pages. The items list is shared with
 * the adapter, and each change to it is followed by the matching notify; paging state such as
 * nextPage, isLoading and isLoadMoreEnabled lives on the adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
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

public final class SampleImageListFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * This is the same instance the adapter renders. A null entry is the loading footer, and a
     * CardJson with json id -11 is the no-more-data footer.
     */
    ArrayList<CardJson> items = new ArrayList<>();
    SampleImgAdapter adapter;
    RecyclerView recyclerView;
    ImageView scrollTopButton;
    /**
     * Set on each click before the paid check, and read later by openSelectedSample.
     */
    CardJson selectedItem;
    Activity activity;
    private String bgImageRes;
    private int catalogId, isFeatured;
    private int orientation = AppConstants.DEFAULT_ORIENTATION;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout errorView;
    private ProgressBar errorProgress;
    private ImageLoader imageLoader;
    /**
     * Set once local samples are appended, so addLocalSamples adds them at most once per reload;
     * reloadFromStart clears it.
     */
    private boolean hasLoadedLocal = false;

    public SampleImageListFragment() {

    }

    public static SampleImageListFragment newInstance(
        String bgImageRes, int orientation, int catalogId) {
        SampleImageListFragment fragment = new SampleImageListFragment();
        Bundle args = new Bundle();
        args.putString("bg_image_res", bgImageRes);
        args.putInt("orientation", orientation);
        args.putInt("catalog_id", catalogId);
        // is_featured is always 0 for instances made here.
        args.putInt("is_featured", 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the inherited baseActivity rather than the context argument. It is used for
        // colors, requests and intents, so it must be set before onViewCreated.
        activity = baseActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bgImageRes = bundle.getString("bg_image_res");
            // A missing orientation argument falls back to AppConstants.DEFAULT_ORIENTATION, and
            // missing ids read as 0.
            orientation = bundle.getInt("orientation", AppConstants.DEFAULT_ORIENTATION);
            catalogId = bundle.getInt("catalog_id");
            isFeatured = bundle.getInt("is_featured");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);

        // App Level Binding
        recyclerView = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // The pull gesture is switched off, so the spinner is driven only from code through
        // showRefreshing and removeLoadingFooter.
        refreshLayout.setEnabled(false);
        scrollTopButton = (ImageView) view.findViewById(R.id.btnBottomTop);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        TextView errorLabel = (TextView) view.findViewById(R.id.labelError);
        errorProgress = (ProgressBar) view.findViewById(R.id.errorProgressBar);
        // The error text is a format string filled with the app name.
        errorLabel.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(activity, R.color.colorStart),
            ContextCompat.getColor(activity, R.color.colorAccent),
            ContextCompat.getColor(activity, R.color.colorEnd));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFromStart();
            }
        });

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(0);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the error view's own spinner until the reload's reply hides it through
                // hideErrorViews, or showLocalSamples stops it again.
                errorProgress.setVisibility(View.VISIBLE);
                reloadFromStart();
            }
        });

        // App Level Recycler View
        items.clear();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity,
            LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the items list itself, so the add and remove calls in this class
        // change what it shows.
        adapter = new SampleImgAdapter(activity, recyclerView, new GlideImageLoader(activity.getApplicationContext()),
            items);
        // Initialize Listeners
        recyclerView.setAdapter(adapter);
        // The fragment is the load-more listener, so the adapter's paging calls come back to
        // onLoadMore.
        adapter.itemClickListener = new SampleItemClickListener();
        adapter.scrollListener = new ScrollAndLoadListener();
        adapter.loadMoreListener = this;
        // Loading Data after Finishing loading UI
        reloadFromStart();
    }


    /**
     * Adds a loading footer, then either loads the page or, when forceLoadFromStart is false,
     * takes that footer straight off again. Both changes are posted to the RecyclerView, so they
     * run in order after the current layout or scroll pass rather than inside it.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void onLoadMore(final int page, final Boolean forceLoadFromStart) {

        // Add Loading Indicator at last of the List
        recyclerView.post(new Runnable() {
            public void run() {
                try {
                    // null is the loading-footer marker that removeLoadingFooter looks for when a
                    // reply arrives.
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // The load itself always passes false: for example, onNextPage(3) leads to onLoadMore(3,
        // true) and then to loadSamples(3, false).
        if (forceLoadFromStart) {
            loadSamples(page, false);
        } else {
            //Removing Footer View
            recyclerView.post(new Runnable() {
                public void run() {
                    try {
                        // This runs after the earlier posted add, so the item removed is the
                        // footer just added.
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Empties the list, allows local samples to be added again and loads page 1. The adapter is
     * null only before onViewCreated has created it.
     */
    private void reloadFromStart() {
        items.clear();
        hasLoadedLocal = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadSamples(1, false);
    }

    /**
     * Fetches a session token and, if one comes back non-empty, repeats loadSamples with the same
     * arguments while the fragment is still added. A reply without a token does nothing further.
     * A failure shows local samples, the no-more-data footer and a snackbar.
     */
    private void requestGuestLogin(final int page, final Boolean forceLoadFromStart) {
        // API Call
        ApiRequest<GuestLoginResponse> jsonRequest = new ApiRequest<>(
            AppConstants.GUEST_LOGIN_URL, "{}", GuestLoginResponse.class, null,
            new Response.Listener<GuestLoginResponse>() {
                @Override
                public void onResponse(GuestLoginResponse response) {
                    // On API Response
                    if (response != null && response.getResponse() != null &&
                        response.getResponse().getSessionToken() != null) {
                        String token = response.getResponse().getSessionToken();
                        if (token != null && token.length() > 0) {
                            // Stored on the shared BillingManager, where loadSamples reads it on
                            // the retry below.
                            BillingManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                            // The reply can arrive after the fragment is detached; the retry is
                            // skipped in that case.
                            if (isAdded()) {
                                loadSamples(page, forceLoadFromStart);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ActivityUtils.isValidActivity(activity) && isAdded()) {
                    ErrorLogger.log(error);
                    // Passing true adds the no-more-data footer after any local samples.
                    showLocalSamples(page, true);
                    showSnackbar(getString(R.string.err_no_internet_templates));
                }
            }
        });

        if (ActivityUtils.isValidActivity(activity) && isAdded()) {
            // The guest login reply is never served from Volley's cache.
            jsonRequest.setShouldCache(false);
            // Timeout is AppConstants.REQUEST_TIMEOUT, with 0 retries and a backoff multiplier of 1.0, so
            // a failure reaches the error listener after one attempt.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1.0f));
            VolleyQueue.getInstance(activity).add(jsonRequest);
        }
    }

    /**
     * Loads one page of 20 samples for catalogId, after first removing any no-more-data footer so
     * new items go after the real ones. Without a stored session token it goes through
     * requestGuestLogin, which calls back here once a token arrives.
     */
    private void loadSamples(final Integer page, final Boolean forceLoadFromStart) {
        // Prepare Request

        removeNoDataFooter();

        String accessToken = BillingManager.getInstance().getSessionToken();
        if (accessToken != null && accessToken.length() != 0) {
            SampleRequest request = new SampleRequest();

            // Fill Values
            request.setPage(page);
            request.setCatalogId(catalogId);
            request.setItemCount(20);
            // The sub-category id comes from a string resource and must parse as an integer, or
            // Integer.valueOf throws NumberFormatException.
            request.setSubCategoryId(Integer.valueOf(getString(R.string.sticker_sub_cat_id)));
            request.setLastSyncTime("0");

            String json = new Gson().toJson(request, SampleRequest.class);

            // The spinner shows for a forced load, or for page 1 while the list is still empty, as
            // right after reloadFromStart.
            if (forceLoadFromStart || (page == 1 && items.size() == 0)) {
                showRefreshing();
            }

            // Cleared while the request is in flight; the reply turns it back on only when
            // isNextPage is true.
            adapter.isLoadMoreEnabled = false;

            // Add Access token to Header
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer ".concat(accessToken));

            ApiRequest<SampleListResponse> jsonRequest = new ApiRequest<>(
                AppConstants.GET_ALL_SAMPLES_URL, json, SampleListResponse.class, headers,
                new Response.Listener<SampleListResponse>() {
                    @Override
                    public void onResponse(SampleListResponse allSampleResponse) {
                        // Both footers and the error view are removed before the reply is checked,
                        // so even an unusable reply clears them.
                        removeLoadingFooter();
                        removeNoDataFooter();
                        hideErrorViews();
                        // isNextPage is a nullable Boolean. A reply without it is ignored, which
                        // also keeps the unboxing below from failing.
                        if (ActivityUtils.isValidActivity(activity) && isAdded() &&
                            allSampleResponse != null && allSampleResponse.getData() != null &&
                            allSampleResponse.getData().isNextPage != null) {
                            if (allSampleResponse.getData().sampleList != null &&
                                allSampleResponse.getData().sampleList.size() > 0) {
                                adapter.isLoading = false;
                                // Only samples whose json id is not already listed survive
                                // filterNewSamples.
                                ArrayList<CardJson> newData = new ArrayList<>(
                                    filterNewSamples(allSampleResponse.getData().sampleList));

                                // If Response Available Add to Main List
                                if (page == 1) {
                                    // On page 1, if filtering leaves nothing, showLocalSamples
                                    // runs instead, and isNextPage decides whether it adds the
                                    // no-more-data footer.
                                    if (newData.size() > 0) {
                                        items.addAll(newData);
                                        // The range starts at the old size: adding 20 items to a
                                        // list of 20 notifies positions 20 to 39.
                                        adapter.notifyItemRangeInserted(items.size() - newData.size(), newData.size());
                                    } else {
                                        showLocalSamples(page, allSampleResponse.getData().isNextPage);
                                    }
                                } else {
                                    items.addAll(newData);
                                    adapter.notifyItemRangeInserted(items.size() - newData.size(), newData.size());
                                }
                            } else {
                                // If Response Not Available Add Offline
                                showLocalSamples(page, allSampleResponse.getData().isNextPage);
                            }

                            // For page 2 with isNextPage true, nextPage becomes 3 and loading more
                            // is allowed again.
                            if (allSampleResponse.getData().isNextPage) {
                                adapter.nextPage = page + 1;
                                adapter.isLoadMoreEnabled = true;
                            } else {
                                // The last page has been reached, so local samples are appended
                                // after the server's, once per reload.
                                adapter.isLoadMoreEnabled = false;
                                // Loading Local Samples
                                addLocalSamples();
                                hasLoadedLocal = true;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (ActivityUtils.isValidActivity(activity) && isAdded()) {
                        // Server errors are handled by code. 400 goes to guest login and still
                        // shows local samples. 401 retries with the token carried in the error
                        // cause and shows no local samples. Any other code shows the message and
                        // local samples.
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            boolean showLocal = true;
                            switch (apiError.getCode()) {
                                case 400:
                                    // Go to Guest Login
                                    requestGuestLogin(page, forceLoadFromStart);
                                    break;
                                case 401:
                                    showLocal = false;
                                    String token = apiError.getErrCause();
                                    // A 401 without a token in its cause ends here with nothing
                                    // shown.
                                    if (token != null && !token.isEmpty()) {
                                        // Retry with the token from the error
                                        BillingManager.getInstance().setSessionToken(token);
                                        // The repeated call reads the token just stored and sends
                                        // it in its Authorization header.
                                        loadSamples(page, forceLoadFromStart);
                                    }
                                    break;
                            }
                            if (showLocal) {
                                showSnackbar(error.getMessage());
                                showLocalSamples(page, true);
                            }
                        } else {
                            // Failures other than ApiError, such as timeouts, are logged and then
                            // handled like a missing connection.
                            ErrorLogger.log(error);
                            showSnackbar(getString(R.string.err_no_internet_templates));
                            showLocalSamples(page, true);
                        }
                    }
                }
            });

            // api_name and request_json are attached as extra parameters alongside the JSON body.
            jsonRequest.addParam("api_name", AppConstants.GET_ALL_SAMPLES_URL);
            jsonRequest.addParam("request_json", json);
            jsonRequest.setShouldCache(true);
            // Calling invalidate with fullExpire false marks any stored entry for this key as
            // needing refresh without dropping it, so Volley may serve that entry and still fetch
            // a fresh copy.
            VolleyQueue.getInstance(activity).getRequestQueue().getCache().invalidate(jsonRequest.getCacheKey(), false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1.0f));
            VolleyQueue.getInstance(activity).add(jsonRequest);
        } else {
            requestGuestLogin(page, forceLoadFromStart);
        }
    }

    /**
     * Also stops the refresh spinner, even when no loading footer is present; only a null last
     * entry is removed.
     */
    private void removeLoadingFooter() {
        refreshLayout.setRefreshing(false);
        if (items.size() > 0 && items.get(items.size() - 1) == null) {
            try {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The end footer may sit last, or second to last when a loading footer follows it. For [A, B,
     * end, null], index 2 is removed and position 2 is notified.
     */
    private void removeNoDataFooter() {
        try {
            if (items.size() > 0 && items.get(items.size() - 1) != null
                && items.get(items.size() - 1).getJsonId() != null &&
                items.get(items.size() - 1).getJsonId() == -11) {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            } else if (items.size() > 1 && items.get(items.size() - 2) != null
                && items.get(items.size() - 2).getJsonId() != null &&
                items.get(items.size() - 2).getJsonId() == -11) {
                items.remove(items.size() - 2);
                adapter.notifyItemRemoved(items.size() - 1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void hideErrorViews() {
        errorView.setVisibility(View.GONE);
        errorProgress.setVisibility(View.GONE);
    }

    /**
     * Offline samples go to the editor as their full JSON with id 0, and online ones go by json id
     * with an empty JSON string. Nothing happens when no sample has been selected.
     */
    public void openSelectedSample() {
        // Handle Sample Item Click
        if (selectedItem != null)
            if (selectedItem.getIsOffline() == 1) {
                openEditor(1, 0, new Gson().toJson(selectedItem, CardJson.class), selectedItem.getSampleImg());
            } else {
                openEditor(0, selectedItem.getJsonId(), "", selectedItem.getSampleImg());
            }
    }

    /**
     * sampleImg is sent as the "sample_img" extra. Anything thrown while starting the editor is
     * swallowed.
     */
    private void openEditor(int isOffline, int id, String json, String sampleImg) {
        try {
            if (ActivityUtils.isValidActivity(activity)) {
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("orientation", orientation);
                intent.putExtra("json_obj", json);
                intent.putExtra("is_offline", isOffline);
                intent.putExtra("json_id", id);
                intent.putExtra("sample_img", sampleImg);
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both footers. Then, on page 1 with an empty list, it appends any local samples; if
     * none were added and the list is still empty, it shows the error view with its spinner
     * stopped.
     */
    private void showLocalSamples(int page, boolean showNoMoreData) {
        removeLoadingFooter();
        removeNoDataFooter();
        if (page == 1 && (items == null || items.size() == 0)) {
            ArrayList<CardJson> localSamples = new ArrayList<>();
            Gson gson = new Gson();
            // Gson returns null for a null bgImageRes, which the check below allows.
            ImageList bgImageList = gson.fromJson(bgImageRes, ImageList.class);
            if (bgImageList != null && bgImageList.getImageList() != null) {
                bgImageList.getImageList().size();
            }
            if (localSamples.size() > 0) {
                items.addAll(localSamples);
                adapter.notifyItemInserted(adapter.getItemCount());
                hasLoadedLocal = true;
            } else {
                if (items == null || items.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorProgress.setVisibility(View.GONE);
                } else {
                    hideErrorViews();
                }
            }
        }
        if (showNoMoreData) {
            adapter.isLoading = false;
            // Add the No More Data footer unless it is already the last item
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Adds the end footer only when the last entry is not one already, so
                        // repeated failures leave a single footer. For example, [A, B] becomes [A,
                        // B, end], and a second call leaves it unchanged.
                        if (items.size() == 0 ||
                            items.get(items.size() - 1).getJsonId() != -11) {
                            items.add(new CardJson(-11));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showSnackbar(String message) {
        // The snackbar shows only while the fragment is the visible page.
        if (getUserVisibleHint()) {
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the samples whose json id is not yet in items, comparing every sample with every
     * listed card. With items ids 1 and 2 and samples 2 and 3, only 3 comes back. When items is
     * empty, all samples are returned unfiltered. Each new sample's image is also requested at
     * IMMEDIATE priority into a target that ignores the result.
     */
    private ArrayList<CardJson> filterNewSamples(ArrayList<CardJson> samples) {
        ArrayList<CardJson> newSamples = new ArrayList<>();
        // Return the Server Samples if Empty
        if (items.size() == 0) {
            newSamples.clear();
            newSamples.addAll(samples);
        } else {
            if (samples != null && samples.size() != 0) {
                for (CardJson item : samples) {
                    boolean isNew = true;
                    int id = item.getJsonId();
                    for (CardJson sample : items) {
                        if (sample != null && sample.getJsonId() != null
                            && sample.getJsonId() == id) {
                            isNew = false;
                        }
                    }

                    if (isNew) {
                        // Add to New Samples
                        newSamples.add(item);

                        // Load To Cache if New
                        String url = item.getSampleImg();
                        if (imageLoader == null) {
                            // Created with the activity on first need, since nothing else in this
                            // class assigns the field.
                            imageLoader = new GlideImageLoader(activity);
                        }
                        imageLoader.loadImage(url, new ImageLoadCallback() {
                            @Override
                            public boolean onLoadFailed() {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource) {
                                return false;
                            }
                        }, new SimpleTarget() {
                            @Override
                            public void onResourceReady(@NonNull Object source, @Nullable Transition transition) {

                            }
                        }, Priority.IMMEDIATE);
                    }
                }
            }
        }
        return newSamples;
    }

    /**
     * The same local-sample step as in showLocalSamples, but without the page or empty-list
     * condition; hasLoadedLocal limits it to once per reload.
     */
    private void addLocalSamples() {
        removeLoadingFooter();
        removeNoDataFooter();
        if (!hasLoadedLocal) {
            ArrayList<CardJson> localSamples = new ArrayList<>();
            Gson gson = new Gson();
            ImageList bgImageList = gson.fromJson(bgImageRes, ImageList.class);
            if (bgImageList != null && bgImageList.getImageList() != null) {
                bgImageList.getImageList().size();
            }
            if (localSamples.size() > 0) {
                items.addAll(localSamples);
                adapter.notifyItemInserted(adapter.getItemCount());
                hasLoadedLocal = true;
            }
        }
    }

    /**
     * Only the (int, Object) overload acts; the others are empty. A free sample, or any sample for
     * an ad-free user, goes through the host's showAdThenNext, so the host must be
     * NEWBusinessCardMainActivity. Any other host makes the cast throw, and the catch swallows it.
     */
    final class SampleItemClickListener implements RecyclerItemClickListener {

        @Override
        @SuppressLint("LongLogTag")
        public void onItemClick(int position, Object item) {
            try {
                if (item != null && item instanceof CardJson) {
                    CardJson card = (CardJson) item;
                    if (card != null) {
                        selectedItem = card;
                        // Paid samples need a signed in user
                        if (card.getIsFree() == 0 && !BillingManager.getInstance().isAdFree()) {
                            Intent intent = new Intent(activity, BaseFragmentActivity.class);
                            // The sign-up fragment is passed as an intent extra; selectedItem was
                            // already set above and is not cleared here.
                            intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
                            startActivity(intent);
                            return;
                        }
                        ((NEWBusinessCardMainActivity) activity).showAdThenNext();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemChecked(int position, Boolean isChecked) {
        }

        @Override
        public void onItemClick(int position, String value) {
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }

    final class ScrollAndLoadListener implements ListScrollListener {

        @Override
        public void onNextPage(final int page) {
            // Posted so the list is not changed during the scroll callback that asked for the
            // page. onLoadMore then adds a new footer and loads the page.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Remove the footer and load the page again
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        onLoadMore(page, true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onScrolled(boolean show) {
            // Visibility is set only when it differs, so each scroll event does not repeat the
            // same update.
            if (show) {
                if (scrollTopButton.getVisibility() != View.VISIBLE) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                }
            } else if (scrollTopButton.getVisibility() != View.GONE) {
                scrollTopButton.setVisibility(View.GONE);
            }
        }
    }
}
