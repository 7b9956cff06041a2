/*
 * Stores the app's persisted state in one private SharedPreferences file, behind a process-wide
 * singleton. init must run before getInstance, which otherwise returns null. Getters read through
 * preferences. Setters write through one shared editor and commit synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store: the session token, the category sync time, the ad-free
 * purchase and the rating state. The application initialises it before first use.
 */
public final class BillingManager {
    private static final String PREFERENCES_NAME = "business_card";
    /**
     * Replaced on every init call, so any instance fetched earlier keeps the old preferences
     * objects.
     */
    private static BillingManager instance;

    private final Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private BillingManager(Context context) {
        this.context = context;
        refresh();
    }

    public static void init(Context context) {
        // Keeps the application context, so the singleton does not hold an Activity.
        instance = new BillingManager(context.getApplicationContext());
    }

    public static BillingManager getInstance() {
        return instance;
    }

    /** Opens the preferences anew. */
    public void refresh() {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // One editor is shared by all setters; each setter commits on the calling thread before
        // returning.
        editor = preferences.edit();
    }

    public String getSessionToken() {
        // An empty string means no session yet.
        return preferences.getString("session_token", "");
    }

    public void setSessionToken(String token) {
        editor.putString("session_token", token);
        editor.commit();
    }

    /** The server's time of the last category sync, "0" before the first. */
    public String getLastSyncTime() {
        // Returned as the string "0", not a number, before any sync has been stored.
        return preferences.getString("category_last_sync", "0");
    }

    /** Whether the ad-free purchase is owned. */
    public boolean isAdFree() {
        return preferences.getBoolean("is_ad_free", false);
    }

    public void setAdFree(boolean adFree) {
        editor.putBoolean("is_ad_free", adFree);
        editor.commit();
    }

    public boolean isPremiumSaved() {
        return preferences.getBoolean("is_premium_saved", false);
    }

    public void setPremiumSaved(boolean saved) {
        editor.putBoolean("is_premium_saved", saved);
        editor.commit();
    }

    public void setPurchaseId(String purchaseId) {
        editor.putString("purchase_id", purchaseId);
        editor.commit();
    }

    public void setPurchaseToken(String purchaseToken) {
        editor.putString("purchase_token", purchaseToken);
        editor.commit();
    }

    public boolean isFeedbackGiven() {
        return preferences.getBoolean("is_rated", false);
    }

    public void setRated(boolean rated) {
        editor.putBoolean("is_rated", rated);
        editor.commit();
    }
}
