/*
 * Acts only on ACTION_UP, so the sticker is removed once per tap rather than on every touch event.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Tapping the icon removes the current sticker.
 */
public class RemoveAction implements StickerIcon.Action {
    @Override
    public void onTouch(StickerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.removeCurrentSticker();
        }
    }
}
