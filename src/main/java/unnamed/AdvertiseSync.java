/*
 * Loads the advertised apps from the server into AdvertiseDAO and keeps the session token in
 * BillingManager. prepare must run before sync, because sync sends the request that prepare
 * builds. A missing token or a 400 answer starts a guest login, which stores the new token,
 * rebuilds the request and sends it. On success or failure the optional marketingFragment reloads
 * its list or shows its error view, but only while its view exists.
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the more-apps list from the template server into AdvertiseDAO; a session the server
 * does not know is renewed by a guest login first. The more-apps screen shown meanwhile reloads
 * its list when the apps are stored, or shows its error view when the fetch fails.
 */
public class AdvertiseSync {
    private final Context context;
    /**
     * Built by prepare with the token current at that moment, so it is rebuilt after each new
     * login.
     */
    private ApiRequest<AdvertiseListResponse> request;
    /**
     * May stay null; every use checks it and its view first.
     */
    MarketingFragment marketingFragment;

    public AdvertiseSync(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Builds the request with the current session token. */
    public void prepare() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + BillingManager.getInstance().getSessionToken());
        request = new ApiRequest<>(ApiUrls.ADVERTISE_LIST_URL, "{}", AdvertiseListResponse.class, headers,
                new Response.Listener<AdvertiseListResponse>() {
                    @Override
                    public void onResponse(AdvertiseListResponse response) {
                        new AdvertiseDAO(context).saveApps(response.data.appList);
                        // getView is null before the fragment's view exists or after it is
                        // destroyed, so a screen that is gone is not reloaded.
                        if (marketingFragment != null && marketingFragment.getView() != null) {
                            marketingFragment.loadApps();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 400 is taken as an unknown session: the guest login fetches a new
                        // token and sends the request again.
                        if (error instanceof ApiError && ((ApiError) error).getCode() == 400) {
                            guestLogin();
                        } else {
                            ErrorLogger.log(error);
                            showError();
                        }
                    }
                });
        request.setShouldCache(false);
        // Zero retries, so one timeout of AppConstants.REQUEST_TIMEOUT ends the attempt and
        // reaches the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1f));
    }

    /** Sends the prepared request, after a guest login when there is no session yet. */
    public void sync() {
        String token = BillingManager.getInstance().getSessionToken();
        // Without a token the header would read "Bearer null" or an empty bearer, so a login comes
        // first.
        if (token == null || token.isEmpty()) {
            guestLogin();
        } else {
            VolleyQueue.getInstance(context).add(request);
        }
    }

    private void guestLogin() {
        VolleyQueue.getInstance(context).add(new ApiRequest<>(AppConstants.GUEST_LOGIN_URL, "{}", GuestLoginResponse.class, null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        // The token is stored before prepare runs, because prepare reads it for
                        // the new header.
                        BillingManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                        prepare();
                        VolleyQueue.getInstance(context).add(request);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorLogger.log(error);
                        showError();
                    }
                }));
    }

    private void showError() {
        if (marketingFragment != null && marketingFragment.getView() != null) {
            marketingFragment.showErrorViewIfEmpty();
        }
    }

    /** The server's answer: the advertised apps. */
    static class AdvertiseListResponse {
        Data data;

        static class Data {
            @SerializedName("app_list")
            ArrayList<AdvertiseApp> appList;
        }
    }
}
