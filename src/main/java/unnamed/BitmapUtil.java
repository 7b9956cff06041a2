/*
 * Wraps Bitmap scaling so a null source passes through as null.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The bitmap scaled to width x height pixels; null when there is no bitmap. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return null;
        }
        // Sizes are truncated, not rounded: 99.9f becomes 99. A size that truncates to 0 makes
        // createScaledBitmap throw IllegalArgumentException. The last argument turns on bilinear
        // filtering.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
