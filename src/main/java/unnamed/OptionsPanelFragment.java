/*
 * Panel fragment for a photo on the card. Replace asks the editor for a new frame, and Close plus
 * the move, zoom, rotate, flip and reset controls forward straight to EditorCallback. The two
 * static helpers hold wiring shared with other panels: bindClose tells the editor and then pops
 * the back stack, and bindMoveControls maps each control id to one callback method. callback must
 * be set before onCreateView runs, because the helpers capture its value at that moment.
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
 * Panel 2, for a photo of the card: replace it, move, zoom, rotate, flip or reset it.
 */
public class OptionsPanelFragment extends Fragment {

    /**
     * bindClose and bindMoveControls keep the value this field has when the view is built. Only
     * the Replace listener reads the field at tap time.
     */
    public EditorCallback callback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options_panel, container, false);
        view.findViewById(R.id.btnReplace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFrameSelected();
            }
        });
        bindClose(this, view, callback);
        bindMoveControls(view, callback);
        return view;
    }

    /**
     * Close tells the editor and takes the panel off the back stack it was added to.
     */
    static void bindClose(final Fragment panel, View view, final EditorCallback callback) {
        // The view must contain btnClosePanel, because the lookup result is used without a null
        // check.
        view.findViewById(R.id.btnClosePanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is told first. popBackStack only queues the removal, so the panel is
                // still attached while onPanelClosed runs.
                callback.onPanelClosed();
                panel.getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Wires the buttons and the rotation slider of panel_move_controls.
     */
    static void bindMoveControls(View view, final EditorCallback callback) {
        // One listener serves every button and dispatches on the view id. A tap on any id outside
        // the switch does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnMoveLeft:
                        callback.onMoveLeft();
                        break;
                    case R.id.btnMoveRight:
                        callback.onMoveRight();
                        break;
                    case R.id.btnMoveUp:
                        callback.onMoveUp();
                        break;
                    case R.id.btnMoveDown:
                        callback.onMoveDown();
                        break;
                    case R.id.btnZoomIn:
                        callback.onZoomIn();
                        break;
                    case R.id.btnZoomOut:
                        callback.onZoomOut();
                        break;
                    case R.id.btnRotateLeft:
                        callback.onRotateLeft();
                        break;
                    case R.id.btnRotateRight:
                        callback.onRotateRight();
                        break;
                    case R.id.btnFlipHorizontal:
                        // true selects a horizontal flip and false a vertical one.
                        callback.onFlip(true);
                        break;
                    case R.id.btnFlipVertical:
                        callback.onFlip(false);
                        break;
                    case R.id.btnResetPosition:
                        callback.onResetPosition();
                        break;
                }
            }
        };
        // Each of these eleven ids, and seekRotate, must exist in the view, because findViewById
        // results are used without a null check. Any layout passed to bindMoveControls has to
        // contain them all.
        int[] ids = {R.id.btnMoveLeft, R.id.btnMoveRight, R.id.btnMoveUp, R.id.btnMoveDown, R.id.btnZoomIn,
                R.id.btnZoomOut, R.id.btnRotateLeft, R.id.btnRotateRight, R.id.btnFlipHorizontal,
                R.id.btnFlipVertical, R.id.btnResetPosition};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }
        ((SeekBar) view.findViewById(R.id.seekRotate)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made in code through setProgress are not sent back to the
                // editor. progress is the SeekBar's raw value, from 0 to the maximum set on it.
                if (fromUser) {
                    callback.onRotate(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
