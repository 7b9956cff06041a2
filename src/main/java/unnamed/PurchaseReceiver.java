/*
 * BroadcastReceiver that passes every broadcast it gets to its Listener and ignores the intent's
 * contents. The filter used to register it decides which broadcasts arrive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's PURCHASES_UPDATED broadcast and hands it to its listener, which then
 * queries the inventory again.
 */
public final class PurchaseReceiver extends BroadcastReceiver {
    private final Listener listener;

    public PurchaseReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }

    public interface Listener {
        void receivedBroadcast();
    }
}
