/*
 * Lets a dialog report the chosen button or list index.
 */
package unnamed;

/**
 * Told which button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) or which list item of a
 * dialog was chosen.
 */
public interface DialogCallback {

    void onDialogClick(int which);
}
