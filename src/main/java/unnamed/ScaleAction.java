/*
 * Every ACTION_MOVE passes the event to the view, which scales the handled sticker. ACTION_UP
 * reports the finished resize to stickerListener, if one is set, once per gesture.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Dragging the icon scales the current sticker about its centre.
 */
public class ScaleAction implements StickerIcon.Action {
    @Override
    public void onTouch(StickerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.zoomCurrentSticker(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && view.stickerListener != null) {
            view.stickerListener.onStickerResized(view.handlingSticker);
        }
    }
}
