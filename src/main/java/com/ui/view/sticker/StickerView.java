package com.ui.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ImageStickerJson;
import unnamed.Sticker;
import unnamed.StickerIcon;
import unnamed.StickerJson;
import unnamed.TextSticker;

/**
 * One layer of the card (images, logos or texts): draws its stickers in z-order, index 0 at the
 * back, in template units scaled to the view. A drag moves the touched sticker, the corner icons
 * of the selected sticker scale, rotate and remove it, a tap selects it and a double tap reports
 * it to the listener.
 */
public class StickerView extends FrameLayout {
    // Steps of the move, zoom and rotate commands, in template units and degrees
    private static final float MOVE_STEP = 5f;
    private static final float ZOOM_STEP = 1.1f;
    private static final float ROTATE_STEP = 5f;

    public Listener stickerListener;
    // The selected sticker, which the commands act on
    public Sticker handlingSticker;
    public List<Sticker> stickers = new ArrayList<>();
    // 1 text, 2 image, 3 logo; given to every sticker added
    public int stickerType;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconSize;
    private final int touchSlop;
    private List<StickerIcon> icons = new ArrayList<>();
    private boolean iconsShown;
    // The whole view ignores touch
    private boolean locked;
    // No sticker is moved, scaled, rotated or removed
    private boolean stickersLocked;
    // Stickers only, without border and icons
    private boolean captureMode;
    private float templateWidth;
    private float templateHeight;

    // The gesture in progress: its icon or sticker, where it started and the matrix it started with
    private StickerIcon currentIcon;
    private Sticker touchedSticker;
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private boolean moved;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        iconSize = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setShadowLayer(density, 0, 0, Color.BLACK);
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void showIcons() {
        iconsShown = true;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setStickersLocked(boolean stickersLocked) {
        this.stickersLocked = stickersLocked;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The card's size, in whose units the stickers are placed.
     */
    public void setTemplateSize(float width, float height) {
        templateWidth = width;
        templateHeight = height;
        invalidate();
    }

    /**
     * Drops the selection, the gesture in progress, the stickers' lock and capture mode.
     */
    public void reset() {
        handlingSticker = null;
        currentIcon = null;
        touchedSticker = null;
        lastTapped = null;
        stickersLocked = false;
        captureMode = false;
        invalidate();
    }

    public void setCaptureMode(boolean captureMode) {
        this.captureMode = captureMode;
        invalidate();
    }

    /**
     * Adds the sticker with its top-left corner at (x, y) of a card of templateWidth by
     * templateHeight, turned by angle degrees about its centre. The sticker's size is already in
     * template units, so density and fromAsset need not change it.
     */
    public void addSticker(Sticker sticker, int id, float x, float y, float templateWidth, float templateHeight, float density, double angle, boolean fromAsset) {
        setTemplateSize(templateWidth, templateHeight);
        place(sticker, x, y, angle);
        add(sticker, id);
    }

    /**
     * Adds the sticker in the middle of the card, shrunk to at most half of it.
     */
    public void addSticker(Sticker sticker, int id) {
        float width = templateWidth > 0 ? templateWidth : getWidth();
        float height = templateHeight > 0 ? templateHeight : getHeight();
        float fit = 1f;
        if (width > 0 && height > 0 && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            fit = Math.min(1f, Math.min(width / (2f * sticker.getWidth()), height / (2f * sticker.getHeight())));
        }
        sticker.matrix.reset();
        sticker.matrix.postScale(fit, fit);
        sticker.matrix.postTranslate((width - sticker.getWidth() * fit) / 2f, (height - sticker.getHeight() * fit) / 2f);
        add(sticker, id);
    }

    public void addTextSticker(TextSticker sticker, int id, float x, float y, float templateWidth, float templateHeight, double angle) {
        setTemplateSize(templateWidth, templateHeight);
        place(sticker, x, y, angle);
        add(sticker, id);
    }

    /**
     * Adds a text sticker where the matrix already set on it puts it.
     */
    public void addTextSticker(TextSticker sticker, int id) {
        add(sticker, id);
    }

    private void place(Sticker sticker, float x, float y, double angle) {
        sticker.matrix.reset();
        sticker.matrix.postTranslate(x, y);
        sticker.matrix.postRotate((float) angle, x + sticker.getWidth() / 2f, y + sticker.getHeight() / 2f);
    }

    private void add(Sticker sticker, int id) {
        sticker.id = id;
        sticker.type = stickerType;
        sticker.initialMatrix.set(sticker.matrix);
        setStickerColor(sticker, sticker.color);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (stickerListener != null) stickerListener.onStickerAdded(sticker);
        invalidate();
    }

    /**
     * Puts the sticker in the place of the selected one: a new drawable sticker is fitted into
     * the old one's box, a new text keeps its size, both about the old centre, angle and scale.
     * With the selected sticker itself (after a new drawable) it is only drawn again.
     */
    public void replace(Sticker sticker) {
        Sticker old = handlingSticker;
        if (old == null) return;
        if (sticker != old) {
            float fit = 1f;
            if (!(sticker instanceof TextSticker) && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
                fit = Math.min((float) old.getWidth() / sticker.getWidth(), (float) old.getHeight() / sticker.getHeight());
            }
            sticker.matrix.set(old.matrix);
            sticker.matrix.preTranslate((old.getWidth() - sticker.getWidth() * fit) / 2f, (old.getHeight() - sticker.getHeight() * fit) / 2f);
            sticker.matrix.preScale(fit, fit);
            sticker.initialMatrix.set(sticker.matrix);
            sticker.id = old.id;
            sticker.type = old.type;
            stickers.set(stickers.indexOf(old), sticker);
            handlingSticker = sticker;
        }
        setStickerColor(sticker, sticker.color);
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public void setCurrentSticker(int id) {
        handlingSticker = getSticker(id);
        invalidate();
    }

    /**
     * true drops the selection; false keeps it and only draws again.
     */
    public void clearSelection(boolean clear) {
        if (clear) handlingSticker = null;
        invalidate();
    }

    public Sticker getSticker(int id) {
        for (Sticker sticker : stickers) {
            if (sticker.id == id) return sticker;
        }
        return null;
    }

    /**
     * Removes the sticker with this id, if there is one, without telling the listener.
     */
    public void removeSticker(int id) {
        Sticker sticker = getSticker(id);
        if (sticker == null) return;
        stickers.remove(sticker);
        if (handlingSticker == sticker) handlingSticker = null;
        invalidate();
    }

    /**
     * Removes the selected sticker, as its remove icon does, and tells the listener.
     */
    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        if (sticker == null) return;
        stickers.remove(sticker);
        handlingSticker = null;
        if (stickerListener != null) stickerListener.onStickerDeleted(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public List<Sticker> getAllSticker() {
        return stickers;
    }

    /**
     * Tints the sticker's drawable with the colour, or takes the tint off for Sticker.NO_COLOR.
     */
    public void setStickerColor(Sticker sticker, int color) {
        sticker.color = color;
        if (sticker.getDrawable() != null) {
            sticker.getDrawable().setColorFilter(color == Sticker.NO_COLOR ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        invalidate();
    }

    /**
     * Shows or hides the sticker as its visible flag says; a hidden sticker is not selected.
     */
    public void setStickerVisibility(Sticker sticker) {
        if (!sticker.visible && handlingSticker == sticker) handlingSticker = null;
        invalidate();
    }

    public void swapLayers(int first, int second) {
        if (first >= 0 && second >= 0 && first < stickers.size() && second < stickers.size()) {
            Collections.swap(stickers, first, second);
            invalidate();
        }
    }

    public void moveLeft() {
        translate(-MOVE_STEP, 0);
    }

    public void moveRight() {
        translate(MOVE_STEP, 0);
    }

    public void moveUp() {
        translate(0, -MOVE_STEP);
    }

    public void moveDown() {
        translate(0, MOVE_STEP);
    }

    public void zoomIn() {
        zoom(ZOOM_STEP);
    }

    public void zoomOut() {
        zoom(1 / ZOOM_STEP);
    }

    /**
     * Mirrors the selected sticker about its centre, left to right when horizontal is true, else
     * top to bottom.
     */
    public void flip(boolean horizontal) {
        Sticker sticker = handlingSticker;
        if (!canTransform(sticker)) return;
        sticker.matrix.preScale(horizontal ? -1 : 1, horizontal ? 1 : -1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        invalidate();
    }

    public void rotateLeft() {
        rotateBy(-ROTATE_STEP);
    }

    public void rotateRight() {
        rotateBy(ROTATE_STEP);
    }

    /**
     * Turns the selected sticker to the angle, in degrees.
     */
    public void rotate(float degrees) {
        if (canTransform(handlingSticker)) rotateBy(degrees - handlingSticker.getAngle());
    }

    /**
     * Puts the selected sticker back where it was added.
     */
    public void resetPosition() {
        if (!canTransform(handlingSticker)) return;
        handlingSticker.matrix.set(handlingSticker.initialMatrix);
        invalidate();
    }

    private void translate(float dx, float dy) {
        if (!canTransform(handlingSticker)) return;
        handlingSticker.matrix.postTranslate(dx, dy);
        invalidate();
    }

    private void zoom(float factor) {
        if (!canTransform(handlingSticker)) return;
        float[] center = center(handlingSticker.matrix, handlingSticker);
        handlingSticker.matrix.postScale(factor, factor, center[0], center[1]);
        invalidate();
    }

    private void rotateBy(float degrees) {
        if (!canTransform(handlingSticker)) return;
        float[] center = center(handlingSticker.matrix, handlingSticker);
        handlingSticker.matrix.postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    /**
     * Scales the selected sticker about its centre by how far the touch has gone from it since
     * the gesture began; the scale icon's action.
     */
    public void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) return;
        float scale = scale();
        float[] center = center(downMatrix, handlingSticker);
        double start = Math.hypot(downX - center[0] * scale, downY - center[1] * scale);
        double now = Math.hypot(event.getX() - center[0] * scale, event.getY() - center[1] * scale);
        if (start == 0) return;
        handlingSticker.matrix.set(downMatrix);
        handlingSticker.matrix.postScale((float) (now / start), (float) (now / start), center[0], center[1]);
        invalidate();
    }

    /**
     * Turns the selected sticker about its centre by the angle the touch has swept round it since
     * the gesture began; the rotate icon's action.
     */
    public void rotateCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) return;
        float scale = scale();
        float[] center = center(downMatrix, handlingSticker);
        double start = Math.atan2(downY - center[1] * scale, downX - center[0] * scale);
        double now = Math.atan2(event.getY() - center[1] * scale, event.getX() - center[0] * scale);
        handlingSticker.matrix.set(downMatrix);
        handlingSticker.matrix.postRotate((float) Math.toDegrees(now - start), center[0], center[1]);
        invalidate();
    }

    private boolean canTransform(Sticker sticker) {
        return sticker != null && !stickersLocked && !sticker.locked;
    }

    // The centre of the sticker's box under the matrix, in template units
    private static float[] center(Matrix matrix, Sticker sticker) {
        float[] center = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    // View pixels per template unit
    private float scale() {
        if (templateWidth <= 0 || templateHeight <= 0 || getWidth() == 0) return 1f;
        return Math.min(getWidth() / templateWidth, getHeight() / templateHeight);
    }

    // The corners left-top, right-top, left-bottom, right-bottom (as the icon positions) in view pixels
    private float[] corners(Sticker sticker) {
        float[] corners = {0, 0, sticker.getWidth(), 0, 0, sticker.getHeight(), sticker.getWidth(), sticker.getHeight()};
        sticker.matrix.mapPoints(corners);
        float scale = scale();
        for (int i = 0; i < corners.length; i++) {
            corners[i] *= scale;
        }
        return corners;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float scale = scale();
        for (Sticker sticker : stickers) {
            if (!sticker.visible) continue;
            canvas.save();
            canvas.scale(scale, scale);
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (!iconsShown || captureMode || handlingSticker == null || !handlingSticker.visible) return;
        float[] c = corners(handlingSticker);
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        for (StickerIcon icon : icons) {
            float x = c[icon.position * 2];
            float y = c[icon.position * 2 + 1];
            icon.drawable.setBounds(Math.round(x - iconSize / 2), Math.round(y - iconSize / 2), Math.round(x + iconSize / 2), Math.round(y + iconSize / 2));
            icon.drawable.draw(canvas);
        }
    }

    private StickerIcon findIcon(float x, float y) {
        if (!iconsShown || captureMode || handlingSticker == null || !handlingSticker.visible) return null;
        float[] c = corners(handlingSticker);
        for (StickerIcon icon : icons) {
            if (Math.hypot(x - c[icon.position * 2], y - c[icon.position * 2 + 1]) <= iconSize) return icon;
        }
        return null;
    }

    // The front-most visible sticker at the point, in template units
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.visible && sticker.contains(x, y)) return sticker;
        }
        return null;
    }

    /**
     * A touch that starts on no sticker and no icon of this view is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float scale = scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                currentIcon = findIcon(downX, downY);
                if (currentIcon != null && canTransform(handlingSticker)) {
                    downMatrix.set(handlingSticker.matrix);
                    currentIcon.action.onTouch(this, event);
                    return true;
                }
                currentIcon = null;
                touchedSticker = findSticker(downX / scale, downY / scale);
                if (touchedSticker == null) return false;
                handlingSticker = touchedSticker;
                downMatrix.set(touchedSticker.matrix);
                if (stickerListener != null) stickerListener.onStickerTouchDown(touchedSticker);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.action.onTouch(this, event);
                } else if (touchedSticker != null && (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    moved = true;
                    if (canTransform(touchedSticker)) {
                        touchedSticker.matrix.set(downMatrix);
                        touchedSticker.matrix.postTranslate((event.getX() - downX) / scale, (event.getY() - downY) / scale);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.action.onTouch(this, event);
                } else if (touchedSticker != null && stickerListener != null) {
                    if (moved) {
                        if (canTransform(touchedSticker)) stickerListener.onStickerMoved(touchedSticker);
                    } else {
                        stickerListener.onStickerClicked(touchedSticker);
                        if (lastTapped == touchedSticker && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            stickerListener.onStickerDoubleTapped(touchedSticker);
                            lastTapped = null;
                        } else {
                            lastTapped = touchedSticker;
                            lastTapTime = event.getEventTime();
                        }
                    }
                }
                currentIcon = null;
                touchedSticker = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentIcon = null;
                touchedSticker = null;
                return true;
            default:
                return true;
        }
    }

    // The sticker's box on the card: x, y, width, height in template units, scaled about its centre
    private static float[] box(Sticker sticker) {
        float[] values = new float[9];
        sticker.matrix.getValues(values);
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        float width = sticker.getWidth() * scale;
        float height = sticker.getHeight() * scale;
        float[] center = center(sticker.matrix, sticker);
        return new float[]{center[0] - width / 2f, center[1] - height / 2f, width, height};
    }

    /**
     * The sticker as an image slot, with a copy of its drawable (for an add or a delete).
     */
    public ImageStickerJson toImageStickerJson(Sticker sticker) {
        ImageStickerJson json = toUpdatedImageStickerJson(sticker);
        json.setDrawable(copyDrawable(sticker.getDrawable()));
        return json;
    }

    /**
     * The sticker as an image slot: where it is now, without its drawable (for a move or a
     * replace, where the sticker stays).
     */
    public ImageStickerJson toUpdatedImageStickerJson(Sticker sticker) {
        ImageStickerJson json = new ImageStickerJson(sticker.id);
        float[] box = box(sticker);
        json.setXPos(box[0]);
        json.setYPos(box[1]);
        json.setWidth(box[2]);
        json.setHeight(box[3]);
        json.setAngle((double) sticker.getAngle());
        json.setOpacity((int) sticker.getOpacity());
        json.setImageStickerImage(sticker.imagePath);
        json.setReEdited(Boolean.TRUE);
        return json;
    }

    /**
     * The sticker as a logo, with a copy of its drawable (for an add or a delete).
     */
    public StickerJson toStickerJson(Sticker sticker) {
        StickerJson json = toUpdatedStickerJson(sticker);
        json.setDrawable(copyDrawable(sticker.getDrawable()));
        return json;
    }

    /**
     * The sticker as a logo: where it is now, its tint ("#RRGGBB", empty for none) and flags,
     * without its drawable.
     */
    public StickerJson toUpdatedStickerJson(Sticker sticker) {
        StickerJson json = new StickerJson(sticker.id);
        float[] box = box(sticker);
        json.setXPos(box[0]);
        json.setYPos(box[1]);
        json.setWidth(box[2]);
        json.setHeight(box[3]);
        json.setAngle((double) sticker.getAngle());
        json.setOpacity((int) sticker.getOpacity());
        json.setStickerImage(sticker.imagePath);
        json.setColor(sticker.color == Sticker.NO_COLOR ? "" : String.format("#%06X", sticker.color & 0xFFFFFF));
        json.setStickerColorChange(sticker.colorChange);
        json.setStickerVisible(sticker.visible);
        json.setStickerLock(sticker.locked);
        json.setReEdited(Boolean.TRUE);
        return json;
    }

    /**
     * A copy of the drawable that can be changed without changing it.
     */
    public static Drawable copyDrawable(Drawable drawable) {
        if (drawable == null) return null;
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable;
    }

    /**
     * What the user does to the stickers of a view.
     */
    public interface Listener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerTouchDown(@NonNull Sticker sticker);

        void onStickerMoved(@NonNull Sticker sticker);

        void onStickerRotated(@NonNull Sticker sticker);

        void onStickerResized(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
