/*
 * Static holder, never instantiated, for one float that any code may read or overwrite.
 */
package unnamed;

/**
 * The value last set with the editor's opacity slider.
 */
public final class TextStyle {
    public static float lastOpacity;

    private TextStyle() {
    }
}
