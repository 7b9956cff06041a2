/*
 * Converts density-independent pixels to pixels using the screen's display metrics.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

public final class DimenUtil {

    private DimenUtil() {
    }

    /** Density-independent pixels in pixels of this screen. */
    public static float dpToPx(Context context, float dp) {
        // Scales by density without rounding, so 16 dp at density 2.75 gives 44.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
