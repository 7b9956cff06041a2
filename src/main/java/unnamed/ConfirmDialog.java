/*
 * The four texts are stored in the fragment arguments, so onCreateDialog can rebuild the dialog
 * from them. Both buttons route to onClick, which forwards the button constant to the callback.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * A question with a yes and a no button; the button chosen goes to the callback.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Not part of the arguments, so a fragment the system recreates has no callback, and the null
     * check in onClick ignores its clicks.
     */
    private DialogCallback callback;

    public static ConfirmDialog newInstance(String title, String message, String positive, String negative) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static void showDialog(ConfirmDialog dialog, Activity activity) {
        // activity must be a FragmentActivity, because the cast needs its support fragment
        // manager. The class name serves as the fragment tag.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), ConfirmDialog.class.getName());
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), this)
                .setNegativeButton(args.getString("negative"), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so the callback
            // compares it against those constants.
            callback.onDialogClick(which);
        }
    }
}
