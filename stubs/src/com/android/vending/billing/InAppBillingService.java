/*
 * Stand-in for the app store's in-app billing service (the store can't be had here). It answers
 * every purchase unpaid and so holds no purchases. Only a test's own call to setPaid makes it
 * answer a purchase as paid: it then records the purchase and tells the app, as the store does,
 * with the PURCHASES_UPDATED broadcast.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingService {
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private static boolean paid = false;
    /** Purchase token by product id. */
    private static final Map<String, String> purchases = new HashMap<>();

    private InAppBillingService() {
    }

    /** For tests only: true makes purchases go through; false drops every purchase again. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        if (!isPaid) {
            purchases.clear();
        }
    }

    /** The purchases the store holds for this app, as purchase token by product id. */
    public static synchronized Map<String, String> getPurchases() {
        return new HashMap<>(purchases);
    }

    /** Returns the new purchase's token, or null when the purchase is not paid. */
    public static synchronized String buy(Context context, String sku) {
        if (!paid) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        purchases.put(sku, token);
        context.sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED));
        return token;
    }
}
