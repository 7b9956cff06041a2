/*
 * Builds the sticker panel's buttons and opacity slider, forwarding every tap and drag to the
 * editor's callback. The panel never changes the sticker itself. onCreateView wires the views,
 * then calls update with the fragment arguments so the slider starts at the sticker's stored
 * opacity. update can be called again when the panel is reused for another sticker.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.funnymemecreator.R;

/**
 * Panel 6, for a sticker or logo: replace, crop, erase or recolour it, set its opacity, and move,
 * zoom, rotate, flip or reset it. Its arguments carry the sticker's JSON as "logo_sticker".
 */
public class AlignPanelFragment extends Fragment {

    /**
     * Must be set before onCreateView, because the listeners and the shared close and move
     * bindings call it without a null check.
     */
    public EditorCallback callback;
    private SeekBar seekOpacity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_align_panel, container, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnReplace:
                        callback.onStickerClicked();
                        break;
                    case R.id.btnCrop:
                        callback.onCropClick();
                        break;
                    case R.id.btnErase:
                        callback.onEraserClick();
                        break;
                    case R.id.btnStickerColor:
                        callback.onPickStickerColor();
                        break;
                }
            }
        };
        view.findViewById(R.id.btnReplace).setOnClickListener(listener);
        view.findViewById(R.id.btnCrop).setOnClickListener(listener);
        view.findViewById(R.id.btnErase).setOnClickListener(listener);
        view.findViewById(R.id.btnStickerColor).setOnClickListener(listener);
        seekOpacity = view.findViewById(R.id.seekOpacity);
        // Each move of the slider shows the opacity; letting go records the change.
        seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A setProgress from update arrives with fromUser false, so showing a sticker's
                // stored opacity never reports it back as a change.
                if (fromUser) {
                    callback.onStickerOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once per drag when the finger lifts, even if the value did not change, so
                // a drag records one change rather than one per step.
                callback.onStickerUpdated();
            }
        });
        OptionsPanelFragment.bindClose(this, view, callback);
        OptionsPanelFragment.bindMoveControls(view, callback);
        // Runs only after seekOpacity is assigned, since update dereferences it.
        update(getArguments());
        return view;
    }

    /**
     * Shows the opacity of the sticker the panel is opened or reopened for.
     */
    public void update(Bundle data) {
        // Arguments that are missing, or that hold something other than a StickerJson, leave the
        // slider where it is.
        if (data != null && data.getSerializable("logo_sticker") instanceof StickerJson) {
            Integer opacity = ((StickerJson) data.getSerializable("logo_sticker")).getOpacity();
            // A sticker with no stored opacity keeps the slider's current position rather than
            // resetting it.
            if (opacity != null) {
                seekOpacity.setProgress(opacity);
            }
        }
    }
}
