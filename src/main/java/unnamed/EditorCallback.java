/*
 * Declares the commands that the editor's panels call on the editor: text editing, photo and
 * sticker replacement, colour, opacity, font and spacing changes, and moving, zooming, flipping
 * and rotating the selection. Panels only call these methods, and the implementer decides how each
 * one changes the card. The units noted on the parameters are what panels must send.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * The editor's commands, implemented by EditorFragment and called by its panel fragments
 * (OptionsPanelFragment, TextPanelFragment, ColorPanelFragment, AlignPanelFragment) through their
 * callback field.
 */
public interface EditorCallback {

    /**
     * Opens the text input dialog: prefilled for a selected text sticker, empty otherwise.
     */
    void onEditText();

    void onPanelClosed();

    /**
     * Replaces the selected photo with one from the camera or the gallery.
     */
    void onFrameSelected();

    /**
     * Replaces the selected sticker with one from the sticker screen.
     */
    void onStickerClicked();

    /**
     * Receives the colour picked for the selected sticker.
     */
    void onStickerColorChanged(int color);

    /**
     * Receives the opacity slider's value, 0 to 100.
     */
    void onStickerOpacityChanged(float opacity);

    /**
     * Opens the colour picker for the selected sticker.
     */
    void onPickStickerColor();

    /**
     * Records the change made to the selected sticker.
     */
    void onStickerUpdated();

    void onEraserClick();

    void onCropClick();

    void onBackgroundColorChanged(int color);

    void onPickBackgroundColor();

    /**
     * Passes the font as an id, a path and a Typeface at once.
     */
    void onFontChanged(int id, String fontPath, Typeface typeface);

    void onTextColorChanged(int color);

    /**
     * @param size in pixels, as the card's JSON stores it
     */
    void onTextSizeChanged(float size);

    void onPickTextColor();

    void onShadowChanged(float radius);

    /**
     * @param alignment 1 left, 2 centre, 3 right
     */
    void onTextAlignmentChanged(int alignment);

    /**
     * @param spacing in ems
     */
    void onLetterSpacingChanged(float spacing);

    /**
     * @param spacing extra pixels between lines
     */
    void onLineSpacingChanged(float spacing);

    /**
     * Records the change made to the selected text sticker.
     */
    void onTextUpdated();

    /**
     * The move, zoom and step-rotate commands take no argument, unlike onRotate, which takes a
     * slider value.
     */
    void onMoveLeft();

    void onMoveRight();

    void onMoveUp();

    void onMoveDown();

    void onZoomIn();

    void onZoomOut();

    /**
     * @param horizontal true flips left to right, false top to bottom
     */
    void onFlip(boolean horizontal);

    void onRotateLeft();

    void onRotateRight();

    /**
     * @param degrees the rotation slider's value, 0 to 360
     */
    void onRotate(float degrees);

    void onResetPosition();
}
