/*
 * Immutable pair of a product sku and its purchase token, readable only within the package.
 */
package unnamed;

/**
 * A product the store has sold to this app, with the token the store gave the purchase.
 */
public final class Purchase {
    final String sku;
    final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }
}
