/*
 * Wraps InAppBillingService behind an asynchronous, one-at-a-time interface. startSetup must
 * complete before any other operation can run. Each operation claims the single slot in
 * startOperation and does its store call on the caller's thread. finishOperation then posts the
 * result to the main looper, freeing the slot just before the listener runs. dispose blocks all
 * later deliveries and drops pending ones. After that, setupDone stays false, so any new operation
 * throws IllegalStateException.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.Map;

/**
 * The app's in-app billing helper: connects to the store, queries the inventory (the products'
 * details and the purchases held) and buys a product. Results arrive on the main thread through
 * the listeners. One operation runs at a time; starting another meanwhile throws BillingException.
 * After dispose no listener is called any more.
 */
public final class BillingHelper {
    private static final String TAG = "BillingHelper";
    private final Context context;
    /**
     * Bound to the main looper, so every listener runs on the UI thread whatever thread started
     * the operation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    /**
     * True only from the moment the posted setup runs until dispose.
     */
    private boolean setupDone = false;
    private boolean disposed = false;
    /**
     * Name of the running operation, or null when idle; it also appears in the BillingException
     * message.
     */
    private String asyncOperation = null;

    /**
     * publicKey is the store's key for purchase signatures; the store stand-in signs nothing.
     */
    public BillingHelper(Context context, String publicKey) {
        // The application context avoids holding an Activity for the helper's lifetime.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        logDebug("Starting in-app billing setup.");
        // Posted, so the listener runs after startSetup returns; if dispose happens first, the
        // listener never runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) return;
                setupDone = true;
                listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventory(InventoryListener listener) throws BillingException {
        queryInventory(listener, null);
    }

    /**
     * Asks the store for the purchases it holds and the details of each product bought or in skus.
     */
    public void queryInventory(final InventoryListener listener, List<String> skus) throws BillingException {
        // Throws IllegalStateException (unchecked) before setup, or BillingException while another
        // operation is running.
        startOperation("queryInventory");
        final BillingInventory inventory = new BillingInventory();
        Map<String, String> purchases = InAppBillingService.getPurchases();
        for (Map.Entry<String, String> purchase : purchases.entrySet()) {
            inventory.purchases.put(purchase.getKey(), new Purchase(purchase.getKey(), purchase.getValue()));
            // Every bought product gets details carrying its purchase token.
            inventory.skuDetails.put(purchase.getKey(), new BillingInventory.SkuDetails(purchase.getValue()));
        }
        if (skus != null) {
            for (String sku : skus) {
                // A requested product that was never bought gets details with a null token. For
                // example, purchases {ad_free: t1} with skus [ad_free, pro] give details
                // ad_free→t1 and pro→null, and a purchase for ad_free only.
                inventory.skuDetails.put(sku, new BillingInventory.SkuDetails(purchases.get(sku)));
            }
        }
        logDebug("Inventory: " + inventory.purchases.keySet());
        // The slot stays taken until this posted result runs, so a second call made before then
        // throws.
        finishOperation(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Buys sku from the store; the callback gets the purchase, or false and null when the store
     * did not complete it.
     */
    public void purchaseProduct(final String sku, final BillingCallback callback) throws BillingException {
        startOperation("purchaseProduct");
        // Called synchronously on the caller's thread; a null token means the purchase did not
        // complete.
        final String token = InAppBillingService.buy(context, sku);
        logDebug("Purchase of " + sku + (token != null ? " completed." : " not completed."));
        finishOperation(new Runnable() {
            @Override
            public void run() {
                callback.onPurchaseProductFinished(token != null, token != null ? new Purchase(sku, token) : null);
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        disposed = true;
        setupDone = false;
        // Pending results are removed, so a started operation never frees its slot; setupDone is
        // already false, so no new one can start.
        handler.removeCallbacksAndMessages(null);
    }

    private void startOperation(String operation) throws BillingException {
        // A startSetup after dispose never completes, since its posted runnable returns early once
        // disposed is set.
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up: can't run " + operation + ".");
        }
        if (asyncOperation != null) {
            throw new BillingException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private void finishOperation(final Runnable deliverResult) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before delivery, so a listener may start the next operation from inside
                // its callback, and cleared even when disposed.
                asyncOperation = null;
                if (!disposed) deliverResult.run();
            }
        });
    }

    private void logDebug(String message) {
        if (debugLogging) Log.d(TAG, message);
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface BillingCallback {
        void onPurchaseProductFinished(boolean success, Purchase purchaseInfo);
    }

    /**
     * Thrown when an operation is started while another one is still running.
     */
    public static final class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}
