/*
 * Single-method callback with no arguments, called when the popup is dismissed.
 */
package unnamed;

/**
 * Told when a BalloonPopup closes.
 */
public interface OnDismissListener {
    void onDismiss();
}
