/*
 * Holds one inventory query's results, keyed by product id; BillingHelper.queryInventory fills
 * both maps before handing the object to the listener.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the details of each product bought or asked about and the
 * purchases the store holds for this app, by product id.
 */
public final class BillingInventory {
    /**
     * Package-private, so only code in this package can fill it.
     */
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    /** Null for a product that was neither bought nor asked about. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** Null when the product was not bought. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * A product, with the token of its purchase (null when it was not bought).
     */
    public static final class SkuDetails {
        /**
         * Null for a product asked about but not bought.
         */
        public final String token;

        SkuDetails(String token) {
            this.token = token;
        }
    }
}
