/*
 * Every ACTION_MOVE passes the event to the view, which rotates the handled sticker. ACTION_UP
 * reports the finished rotation to stickerListener, if one is set, once per gesture.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Dragging the icon turns the current sticker about its centre.
 */
public class RotateAction implements StickerIcon.Action {
    @Override
    public void onTouch(StickerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.rotateCurrentSticker(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && view.stickerListener != null) {
            view.stickerListener.onStickerRotated(view.handlingSticker);
        }
    }
}
