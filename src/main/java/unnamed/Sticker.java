/*
 * Holds what every sticker layer shares: an own box of width by height, a drawable bounded to that
 * box, a 0-100 opacity and a matrix mapping the box onto the card. setDrawable and setOpacity keep
 * the drawable's alpha in step with the opacity. getAngle, getPosition and contains read the
 * matrix back as an angle, a position and a hit test. Subclasses supply draw and may set width and
 * height themselves.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One layer drawn by a StickerView: a drawable or a text of its own size, placed on the card by
 * its matrix in template units. Id and type are given by the view that holds it.
 */
public abstract class Sticker {
    // The "no tint" colour value
    public static final int NO_COLOR = -9714276;

    public int id;
    // 1 text, 2 image, 3 logo
    public int type;
    // Source path, URL or asset name of the image
    public String imagePath;
    public String name;
    public boolean visible = true;
    // A locked sticker is not moved, scaled, rotated or removed by touch
    public boolean locked;
    public boolean isEditable = true;
    // Tint colour, NO_COLOR for none
    public int color = NO_COLOR;
    public boolean colorChange;
    // True when the image came from the sticker catalogue
    public boolean isOriginal;
    // Maps the sticker's own box (0, 0, width, height) onto the card
    public final Matrix matrix = new Matrix();
    // The placement it was added with, for resetPosition
    public final Matrix initialMatrix = new Matrix();

    protected Drawable drawable;
    protected int width;
    protected int height;
    // 0-100
    private int opacity = 100;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Swaps the drawable and gives the sticker the given size of its own.
     */
    public void setDrawable(Drawable drawable, int width, int height) {
        // mutate gives this sticker its own drawable state, so the bounds and alpha set below
        // don't change other users of the same resource.
        this.drawable = drawable.mutate();
        this.width = width;
        this.height = height;
        this.drawable.setBounds(0, 0, width, height);
        // The 0-100 opacity becomes a 0-255 alpha by integer math: 50 gives 50 * 255 / 100 = 127.
        this.drawable.setAlpha(opacity * 255 / 100);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        // With no drawable yet, the value is only stored; setDrawable applies it later.
        if (drawable != null) drawable.setAlpha(opacity * 255 / 100);
    }

    public float getOpacity() {
        return opacity;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /**
     * The rotation in degrees.
     */
    public float getAngle() {
        float[] values = new float[9];
        matrix.getValues(values);
        // For rotation θ with uniform scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so atan2
        // yields θ whatever the scale; a quarter turn gives atan2(s, 0) = 90.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /**
     * The top-left corner of the sticker's own box, unrotated and unscaled about its centre on
     * the card: what addSticker takes as x and y.
     */
    public float[] getPosition() {
        // The box centre is mapped onto the card, then half the own size is taken off: a 100x50
        // sticker whose centre lands at (300, 200) gives (250, 175), however it is rotated or
        // scaled.
        float[] center = {width / 2f, height / 2f};
        matrix.mapPoints(center);
        return new float[]{center[0] - width / 2f, center[1] - height / 2f};
    }

    /**
     * Whether the point, in template units, lies on the sticker.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to 0, is never hit.
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The point is carried back into the sticker's own box, so the test follows rotation and
        // scale; the edges count as inside.
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }

    public String getText() {
        // Only stickers with a text override this; the rest return null.
        return null;
    }

    /**
     * Draws the sticker in template units; the caller has applied the matrix.
     */
    public abstract void draw(Canvas canvas);
}
