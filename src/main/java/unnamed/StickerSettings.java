/*
 * A static holder with no instances: the values are shared across the whole process and start at
 * Java defaults (null and 0) until they are set.
 */
package unnamed;

/**
 * The text style last chosen in the editor's text panel, kept whether or not a text sticker was
 * selected when it was chosen.
 */
public final class StickerSettings {
    public static String fontName;
    public static int textColor;
    public static float textSize;
    public static float shadowRadius;
    public static float letterSpacing;
    public static float lineSpacing;

    private StickerSettings() {
    }
}
