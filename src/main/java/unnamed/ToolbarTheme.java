/*
 * Turns a mutable Builder into fixed toolbar values. The constructor copies color and backIconRes
 * into final ints once, while config keeps a reference to the same builder. Later edits to the
 * builder therefore reach config's activity and imageLoader, but never titleTextColor or
 * navigationIcon.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * The photo picker's look, built by the screen that opens it: the toolbar's title colour and
 * navigation icon, and in config the builder itself, whose image loader fills the photo grid.
 */
public class ToolbarTheme {
    public final Builder config;
    /**
     * 0 leaves the toolbar's own title colour.
     */
    @ColorInt
    public final int titleTextColor;
    /**
     * 0 leaves the toolbar without a navigation icon.
     */
    @DrawableRes
    public final int navigationIcon;

    public ToolbarTheme(Builder builder) {
        config = builder;
        titleTextColor = builder.color;
        navigationIcon = builder.backIconRes;
    }

    public static class Builder {
        public Activity activity;
        public ImageLoader imageLoader;
        @DrawableRes
        public int backIconRes;
        @ColorInt
        public int color;
    }
}
