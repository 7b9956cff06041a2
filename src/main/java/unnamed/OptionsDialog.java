/*
 * DialogFragment that builds an AlertDialog list from the items and title kept in its arguments
 * bundle, so both are still there when the fragment is recreated. Use it in this order: create it
 * with newInstance, set the callback, then call showDialog. The callback is a plain field, so it
 * is not restored on recreation. In that case the null check makes taps close the dialog without
 * reporting anything.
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

import java.util.ArrayList;

/**
 * A titled list of choices; a tap closes it and hands the position to the callback's
 * onDialogClick.
 */
public class OptionsDialog extends DialogFragment {

    /**
     * Not saved in the arguments, so it is null after the system recreates the fragment.
     */
    private DialogCallback callback;

    public static OptionsDialog newInstance(ArrayList<String> items, String title) {
        OptionsDialog dialog = new OptionsDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("items", items);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws ClassCastException. The class
     * name serves as the fragment tag.
     */
    public static void showDialog(OptionsDialog dialog, Activity activity) {
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), OptionsDialog.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is only filled when the dialog was made through newInstance. which is the
        // tapped item's index in this list.
        ArrayList<String> items = getArguments().getStringArrayList("items");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDialogClick(which);
                        }
                    }
                })
                .create();
    }
}
