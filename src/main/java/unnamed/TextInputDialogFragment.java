/*
 * Creates the dialog through newInstance, which puts the starting text and the editing flag in its
 * arguments so they survive recreation. onCreateView fills the field from them only on first
 * creation; afterwards the platform restores what the user typed. It then wires Done and Cancel,
 * and both dismiss the dialog. Done passes the flag and the text to the callback field, which the
 * host sets after creating the fragment.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.funnymemecreator.R;

/**
 * The editor's text input: adds a new text sticker or edits the selected one. Done hands the text
 * to the callback; an empty text changes nothing.
 */
public class TextInputDialogFragment extends DialogFragment {

    /**
     * Public and not stored in the arguments, so after recreation it is null until set again; Done
     * then only dismisses.
     */
    public ImagePickerCallback callback;
    private EditText editText;

    /**
     * @param text    the text the field starts with
     * @param editing true when the selected text sticker is edited; it comes back as the first
     *                argument of applyText
     */
    public static TextInputDialogFragment newInstance(String text, boolean editing) {
        TextInputDialogFragment fragment = new TextInputDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("editing", editing);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_input, container, false);
        editText = view.findViewById(R.id.editText);
        if (savedInstanceState == null) {
            editText.setText(getArguments().getString("text"));
            // Cursor at the end, so typing appends to the existing text.
            editText.setSelection(editText.length());
        }
        view.findViewById(R.id.btnTextDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only input also counts as empty, but accepted text is sent untrimmed.
                if (callback != null && text.trim().length() > 0) {
                    callback.applyText(getArguments().getBoolean("editing"), text);
                }
                // Allowing state loss lets the dialog close even after the host's state has been
                // saved.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btnTextCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        editText.requestFocus();
        // Brings up the soft keyboard with the dialog, on the field focused just above.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

    /**
     * Implemented by EditorFragment.
     */
    public interface ImagePickerCallback {
        /**
         * @param replace true replaces the selected text sticker, false adds a new one
         */
        void applyText(boolean replace, String text);
    }
}
