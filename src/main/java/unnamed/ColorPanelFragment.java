/*
 * Turns each child of the swatch row into a button that sends its background colour to the editor
 * callback. It also wires the more-colours button and the shared close button to that same
 * callback.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.funnymemecreator.R;

/**
 * Panel 5, the background colour: a swatch sets it, "More colours" opens the colour picker.
 */
public class ColorPanelFragment extends Fragment {

    /**
     * Must be set before onCreateView runs. bindClose receives it at inflate time, and the click
     * listeners read it on every click.
     */
    public EditorCallback callback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_panel, container, false);
        LinearLayout swatches = view.findViewById(R.id.layColorSwatches);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            swatches.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is read from the swatch's own background, so every child of
                    // layColorSwatches needs a ColorDrawable background, or this cast throws.
                    callback.onBackgroundColorChanged(((ColorDrawable) v.getBackground()).getColor());
                }
            });
        }
        view.findViewById(R.id.btnMoreColors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPickBackgroundColor();
            }
        });
        OptionsPanelFragment.bindClose(this, view, callback);
        return view;
    }
}
