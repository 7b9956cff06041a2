/*
 * Wraps a Drawable as a Sticker, sized either from the drawable itself or from given template
 * units rounded to whole numbers.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker that shows a drawable: an image slot or a logo.
 */
public class DrawableSticker extends Sticker {

    /**
     * Takes the drawable's own size.
     */
    public DrawableSticker(Drawable drawable) {
        // Intrinsic sizes are -1 for drawables that have none, such as plain colour drawables.
        this(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Takes the given size, in template units.
     */
    public DrawableSticker(Drawable drawable, float width, float height) {
        // Math.round turns 120.5 into 121 and 120.4 into 120.
        setDrawable(drawable, Math.round(width), Math.round(height));
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawable.draw paints within the drawable's bounds, so placement comes from those bounds
        // and from the canvas transform.
        drawable.draw(canvas);
    }
}
