/*
 * A call to apply overwrites the one static builder for all later readers; before any call the
 * field is null.
 */
package unnamed;

/**
 * Holds the photo picker's configuration for the picker's classes; the screen that opens the
 * picker applies it first.
 */
public class ThemeHelper {
    public static ToolbarTheme.Builder config;

    public static void apply(ToolbarTheme.Builder config) {
        ThemeHelper.config = config;
    }
}
