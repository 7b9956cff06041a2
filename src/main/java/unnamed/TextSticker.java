/*
 * Draws its text through a StaticLayout over paint, which carries the colour, size, typeface,
 * letter spacing and shadow. Alignment and line spacing are kept in fields, and all measuring
 * happens only when resizeText rebuilds the layout. resizeText also sets width and height, so call
 * it after changing the text or style, or drawing and hit tests keep the old box. draw builds the
 * layout on first use. getTextJson turns the current state into the TextJson the card stores.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker that shows a text, laid out with its font, size, colour, alignment, shadow, letter
 * and line spacing. Its own size is the measured text (resizeText).
 */
public class TextSticker extends Sticker {
    public String text;
    /**
     * Shared with the layout, so colour and alpha changes show at the next draw without a
     * relayout.
     */
    public TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // The card's text size as stored in its TextJson
    public float size;
    // Asset path of the font, and its index in the font list
    public String fontName;
    public int fontId;
    public int shadowColor = Color.BLACK;
    public float shadowRadius;
    // 1 left, 2 centre, 3 right
    private int textAlign = 2;
    private float lineSpacing;
    private StaticLayout layout;

    public TextSticker(Context context) {
        paint.setColor(Color.BLACK);
        // Starts at 20sp in pixels for this screen; the size field stays 0 until setTextSize.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /**
     * The shadow is cast down and right by its radius; a radius of 0 removes it.
     */
    public void setShadow(float radius, int color) {
        // getTextJson writes this one radius as both the shadow radius and the shadow distance.
        shadowRadius = radius;
        shadowColor = color;
        if (radius > 0) {
            paint.setShadowLayer(radius, radius, radius, color);
        } else {
            paint.clearShadowLayer();
        }
    }

    public void setLetterSpacing(float spacing) {
        paint.setLetterSpacing(spacing);
    }

    // Extra pixels between lines
    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    public void setTextAlign(int align) {
        textAlign = align;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTypeface(String fontPath, Typeface typeface) {
        fontName = fontPath;
        paint.setTypeface(typeface);
    }

    /**
     * Paint size and stored size are set together, so the TextJson size is the pixel size passed
     * here.
     */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        this.size = size;
    }

    /**
     * Lays the text out again and takes its measured size as the sticker's own size.
     */
    public void resizeText() {
        String value = text != null ? text : "";
        // The width of the widest line, so the layout never wraps; empty text still gets width 1,
        // keeping the box non-empty.
        int textWidth = Math.max(1, (int) Math.ceil(StaticLayout.getDesiredWidth(value, paint)));
        // 1 and 3 map to normal and opposite; any other value centres.
        Layout.Alignment alignment = textAlign == 1 ? Layout.Alignment.ALIGN_NORMAL
                : textAlign == 3 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        // Spacing multiplier 1 plus lineSpacing pixels added per line; no extra font padding.
        layout = new StaticLayout(value, paint, textWidth, alignment, 1f, lineSpacing, false);
        width = textWidth;
        height = Math.max(1, layout.getHeight());
        // An existing drawable's bounds follow the new box.
        if (drawable != null) drawable.setBounds(0, 0, width, height);
    }

    /**
     * The drawable marks the text's bounds; it keeps the measured size.
     */
    public void setDrawable(Drawable drawable) {
        // Call after resizeText: before any layout, width and height are still 0.
        setDrawable(drawable, width, height);
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * The text and its style, with the whole matrix as values, so that a sticker built from it
     * and given that matrix is this one again.
     */
    public TextJson getTextJson() {
        TextJson json = new TextJson(id);
        json.setText(text);
        json.setSize(size);
        // Only RGB is written, since the mask drops alpha, which the opacity carries: 0xFF336699
        // gives "#336699".
        json.setColor(String.format("#%06X", paint.getColor() & 0xFFFFFF));
        json.setTextAlign(textAlign);
        json.setFontName(fontName);
        // getOpacity returns the stored int as a float, so the cast is exact.
        json.setOpacity((int) getOpacity());
        json.setShadowColor(String.format("#%06X", shadowColor & 0xFFFFFF));
        json.setShadowRadius((double) shadowRadius);
        json.setShadowDistance(shadowRadius);
        json.setLatter_spacing(paint.getLetterSpacing());
        json.setLine_spacing(lineSpacing);
        // The angle is written too for readers of the position-and-angle form; xPos and yPos are
        // left unset.
        json.setAngle((double) getAngle());
        float[] values = new float[9];
        matrix.getValues(values);
        json.setValues(values);
        json.setReEdited(Boolean.TRUE);
        return json;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the first draw lays out by itself; later style changes still need resizeText.
        if (layout == null) resizeText();
        // Set on every draw because setTextColor replaces the paint's whole ARGB, alpha included;
        // opacity 100 gives 255.
        paint.setAlpha((int) getOpacity() * 255 / 100);
        layout.draw(canvas);
    }
}
