/*
 * Three 0–255 channel sliders combine into one opaque colour, which a preview view shows.
 * setupViews must run before applyInitialColor, because the latter uses the views the former
 * finds. OK writes the colour to the static initialColor, passes it to the listener, and closes
 * the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.funnymemecreator.R;

/**
 * Picks a colour with red, green and blue sliders and a preview. OK hands the colour to the
 * listener and keeps it as the colour the next picker starts with.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Static, so every picker in the process shares it; a caller can pass it as startColor to
     * resume the last choice.
     */
    public static int initialColor = Color.BLACK;
    public ColorPickerCallback listener;
    /**
     * applyInitialColor sets the sliders to this colour. Its alpha is dropped, because only the
     * red, green and blue channels are read.
     */
    private final int startColor;
    private SeekBar seekRed;
    private SeekBar seekGreen;
    private SeekBar seekBlue;
    private View colorPreview;

    private ColorPickerDialog(Activity activity, int startColor) {
        super(activity);
        this.startColor = startColor;
    }

    public static ColorPickerDialog newInstance(Activity activity, int startColor) {
        return new ColorPickerDialog(activity, startColor);
    }

    public void setupViews() {
        setContentView(R.layout.dialog_color_picker);
        seekRed = findViewById(R.id.seekRed);
        seekGreen = findViewById(R.id.seekGreen);
        seekBlue = findViewById(R.id.seekBlue);
        colorPreview = findViewById(R.id.colorPreview);
        SeekBar.OnSeekBarChangeListener previewListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for programmatic setProgress calls alike, so the
                // preview follows every slider change.
                colorPreview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekRed.setOnSeekBarChangeListener(previewListener);
        seekGreen.setOnSeekBarChangeListener(previewListener);
        seekBlue.setOnSeekBarChangeListener(previewListener);
        findViewById(R.id.btnColorOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialColor = getColor();
                if (listener != null) {
                    listener.onColorSelected(initialColor);
                }
                dismiss();
            }
        });
    }

    public void applyInitialColor() {
        // Splits startColor into channels. For example, 0xFF3366CC sets the sliders to 51, 102 and
        // 204, which getColor turns back into the same colour.
        seekRed.setProgress(Color.red(startColor));
        seekGreen.setProgress(Color.green(startColor));
        seekBlue.setProgress(Color.blue(startColor));
        // Set explicitly because setProgress does not call the listener when a slider already
        // holds that value, for example 0 when starting from black.
        colorPreview.setBackgroundColor(getColor());
    }

    private int getColor() {
        // Color.rgb sets alpha to 255, so the result is always opaque.
        return Color.rgb(seekRed.getProgress(), seekGreen.getProgress(), seekBlue.getProgress());
    }

    public interface ColorPickerCallback {
        void onColorSelected(int color);
    }
}
