/*
 * Builds the text panel and forwards each control to the EditorCallback in the callback field, so
 * that field must be set before the view is created. Buttons and colour swatches share one click
 * listener keyed by view id, and font rows are built at runtime from the asset folder. The four
 * sliders share one listener that turns user drags into style values and reports onTextUpdated on
 * release. update runs at creation and can run again to move the sliders to a sticker's stored
 * style without calling back.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.funnymemecreator.R;

import java.io.IOException;

/**
 * Panel 3, for a text sticker: edit its text, and set its font, colour, alignment, size, shadow,
 * letter and line spacing. Its arguments carry the sticker's TextJson as "text_sticker".
 */
public class TextPanelFragment extends Fragment {

    /**
     * The fonts offered are the assets in this folder.
     */
    private static final String FONT_FOLDER = "fonts";
    /**
     * Size offset for the text slider in unscaled units: progress 0 means size 8.
     */
    private static final int MIN_TEXT_SIZE = 8;
    /**
     * Assigned by the host; used by every listener and by bindClose, so it has to be set before
     * onCreateView.
     */
    public EditorCallback callback;
    private SeekBar seekTextSize;
    private SeekBar seekShadow;
    private SeekBar seekLetterSpacing;
    private SeekBar seekLineSpacing;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_panel, container, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnEditText:
                        callback.onEditText();
                        break;
                    case R.id.btnMoreColors:
                        callback.onPickTextColor();
                        break;
                    case R.id.btnAlignLeft:
                        callback.onTextAlignmentChanged(1);
                        break;
                    case R.id.btnAlignCenter:
                        callback.onTextAlignmentChanged(2);
                        break;
                    case R.id.btnAlignRight:
                        callback.onTextAlignmentChanged(3);
                        break;
                    // Every other id reaching here is a child of layColorSwatches, whose
                    // background the cast below requires to be a plain ColorDrawable.
                    default:
                        // A colour swatch: its colour is its background.
                        callback.onTextColorChanged(((ColorDrawable) v.getBackground()).getColor());
                        break;
                }
            }
        };
        // Only these five ids get the listener by id; the swatch row's children get it by position
        // below, so any child of that row counts as a colour.
        for (int id : new int[]{R.id.btnEditText, R.id.btnMoreColors, R.id.btnAlignLeft, R.id.btnAlignCenter, R.id.btnAlignRight}) {
            view.findViewById(id).setOnClickListener(listener);
        }
        LinearLayout swatches = view.findViewById(R.id.layColorSwatches);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            swatches.getChildAt(i).setOnClickListener(listener);
        }
        addFonts((LinearLayout) view.findViewById(R.id.layFonts));

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from update also fires this listener; skipping non-user changes
                // keeps reopening the panel from sending the stored style back.
                if (!fromUser) {
                    return;
                }
                switch (seekBar.getId()) {
                    case R.id.seekTextSize:
                        // The slider shows the size before the density scaling the card's JSON
                        // stores it with.
                        callback.onTextSizeChanged((progress + MIN_TEXT_SIZE) * getResources().getDisplayMetrics().density);
                        break;
                    case R.id.seekShadow:
                        // Raw progress; update reads it back from shadowDistance.
                        callback.onShadowChanged(progress);
                        break;
                    case R.id.seekLetterSpacing:
                        // In ems: 0 to 0.5.
                        callback.onLetterSpacingChanged(progress / 100f);
                        break;
                    case R.id.seekLineSpacing:
                        // Raw progress; update reads line_spacing back the same way.
                        callback.onLineSpacingChanged(progress);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Letting go of a slider records the change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onTextUpdated();
            }
        };
        seekTextSize = view.findViewById(R.id.seekTextSize);
        seekShadow = view.findViewById(R.id.seekShadow);
        seekLetterSpacing = view.findViewById(R.id.seekLetterSpacing);
        seekLineSpacing = view.findViewById(R.id.seekLineSpacing);
        // All four sliders share one listener, which tells them apart by id.
        for (SeekBar seekBar : new SeekBar[]{seekTextSize, seekShadow, seekLetterSpacing, seekLineSpacing}) {
            seekBar.setOnSeekBarChangeListener(seekListener);
        }
        OptionsPanelFragment.bindClose(this, view, callback);
        // Runs after the sliders are looked up, since update writes to them; without a
        // "text_sticker" argument the layout's positions stand.
        update(getArguments());
        return view;
    }

    /**
     * One row per font, shown in that font.
     */
    private void addFonts(LinearLayout layFonts) {
        AssetManager assets = getActivity().getAssets();
        String[] names;
        try {
            // On failure the panel just has no font rows; the names are bare, so the folder is
            // joined back below to make the path passed on.
            names = assets.list(FONT_FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < names.length; i++) {
            // The id is the font's position in this listing.
            final int id = i;
            final String fontPath = FONT_FOLDER + "/" + names[i];
            // Every font is loaded once per panel view, so each row shows its own face and its
            // click passes the same Typeface object.
            final Typeface typeface = Typeface.createFromAsset(assets, fontPath);
            TextView fontView = new TextView(getActivity());
            // Strips the last extension: "Bold.Sans.ttf" shows as "Bold.Sans"; a name without a
            // dot shows whole.
            fontView.setText(names[i].replaceAll("\\.[^.]*$", ""));
            fontView.setTypeface(typeface);
            // Padding is in raw pixels, not density-independent units.
            fontView.setPadding(24, 16, 24, 16);
            fontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onFontChanged(id, fontPath, typeface);
                }
            });
            layFonts.addView(fontView);
        }
    }

    /**
     * Shows the style of the text sticker the panel is opened or reopened for; without one the
     * sliders stay where they are. The JSON size is scaled by the screen density.
     */
    public void update(Bundle data) {
        // A missing entry or one of another type leaves the sliders untouched.
        if (data == null || !(data.getSerializable("text_sticker") instanceof TextJson)) {
            return;
        }
        TextJson json = (TextJson) data.getSerializable("text_sticker");
        if (json.getSize() != null) {
            // Reverses the slider's scaling: size 40 at density 2.0 gives 40 / 2 - 8 = 12; SeekBar
            // clamps, so sizes under 8 unscaled show as 0.
            seekTextSize.setProgress((int) (json.getSize() / getResources().getDisplayMetrics().density) - MIN_TEXT_SIZE);
        }
        if (json.getShadowDistance() != null) {
            seekShadow.setProgress(json.getShadowDistance().intValue());
        }
        if (json.getLatter_spacing() != null) {
            // 0.25 becomes 25; the cast truncates, so 0.257 shows as 25.
            seekLetterSpacing.setProgress((int) (json.getLatter_spacing() * 100));
        }
        if (json.getLine_spacing() != null) {
            seekLineSpacing.setProgress(json.getLine_spacing().intValue());
        }
    }
}
