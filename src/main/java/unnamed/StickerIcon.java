/*
 * Pairs a handle drawable and a corner of the selected sticker with the action that receives
 * touches starting on that handle. The drawable and corner are fixed at construction; the action
 * is assigned afterwards and can be replaced.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * A handle drawn at one corner of the selected sticker. Touches that start on it go to its
 * action instead of dragging the sticker.
 */
public class StickerIcon {
    public final Drawable drawable;
    // The corner: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom
    public final int position;
    /**
     * Not set by the constructor; assign it before the icon can be touched.
     */
    public Action action;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    /**
     * What a touch on the icon does to the view's current sticker; it gets every event of the
     * gesture, from ACTION_DOWN to ACTION_UP.
     */
    public interface Action {
        void onTouch(StickerView view, MotionEvent event);
    }
}
