/*
 * Exercises StickerView for a card of 1050 x 600 template units drawn at half size. setUp measures
 * and lays out the view at 525 x 300 and installs scale, remove and rotate icons. It records every
 * listener callback as a string in events, then adds both stickers from CARD with the card size as
 * reference. The tests drive the view with synthetic touches, draw it into bitmaps, and convert
 * stickers back to JSON in template units to check positions, sizes and angles.
 */
package com.ui.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.funnymemecreator.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CardJson;
import unnamed.DrawableSticker;
import unnamed.ImageStickerJson;
import unnamed.RemoveAction;
import unnamed.RotateAction;
import unnamed.ScaleAction;
import unnamed.Sticker;
import unnamed.StickerIcon;
import unnamed.StickerJson;
import unnamed.TextJson;
import unnamed.TextSticker;

/**
 * A 1050 by 600 card shown on a 525 by 300 view: template units are halved on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    /**
     * Sticker 1 spans (100, 50) to (300, 150) in template units; sticker 2 sits at (600, 300) with
     * the same 200 x 100 size, turned 90 degrees.
     */
    private static final String CARD = "{\"json_id\":7,\"width\":1050,\"height\":600,\"is_offline\":0,"
            + "\"image_sticker_json\":[{\"id\":1,\"xPos\":100,\"yPos\":50,\"width\":200,\"height\":100,\"angle\":0,\"image_sticker_image\":\"a.png\"},"
            + "{\"id\":2,\"xPos\":600,\"yPos\":300,\"width\":200,\"height\":100,\"angle\":90,\"image_sticker_image\":\"b.png\"}]}";

    private Context context;
    private StickerView view;
    /**
     * Listener callbacks in order, as "kind id"; cleared at the end of setUp so the added events
     * it causes do not count.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        view = new StickerView(context);
        view.setStickerType(2);
        // The view gets its 525 x 300 size before any sticker is added, so the halving from the
        // 1050 x 600 card applies to every sticker.
        view.measure(View.MeasureSpec.makeMeasureSpec(525, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 525, 300);
        // Corner positions as the tests use them: 3 puts the scale icon on the right-bottom, 2
        // puts the rotate icon on the left-bottom, and the remove icon at 0 is hit by a tap on a
        // sticker's left-top corner.
        view.setIcons(Arrays.asList(icon(R.drawable.sticker_ic_scale, 3, new ScaleAction()),
                icon(R.drawable.sticker_ic_remove, 0, new RemoveAction()), icon(R.drawable.sticker_ic_rotate, 2, new RotateAction())));
        view.showIcons();
        view.stickerListener = new StickerView.Listener() {
            public void onStickerAdded(Sticker s) { events.add("added " + s.id); }
            public void onStickerDeleted(Sticker s) { events.add("deleted " + s.id); }
            public void onStickerClicked(Sticker s) { events.add("clicked " + s.id); }
            public void onStickerTouchDown(Sticker s) { events.add("down " + s.id); }
            public void onStickerMoved(Sticker s) { events.add("moved " + s.id); }
            public void onStickerRotated(Sticker s) { events.add("rotated " + s.id); }
            public void onStickerResized(Sticker s) { events.add("resized " + s.id); }
            public void onStickerDoubleTapped(Sticker s) { events.add("doubleTapped " + s.id); }
        };
        CardJson card = new Gson().fromJson(CARD, CardJson.class);
        // Each ImageStickerJson becomes a red DrawableSticker of its template width and height,
        // placed at its template position and angle against the card's size.
        for (ImageStickerJson json : card.getImageStickerJson()) {
            view.addSticker(new DrawableSticker(new ColorDrawable(Color.RED), json.getWidth(), json.getHeight()), json.getId(),
                    json.getXPos(), json.getYPos(), card.getWidth(), card.getHeight(), 1f, json.getAngle(), false);
        }
        // Deselects everything, so each test starts with no current sticker.
        view.clearSelection(true);
        events.clear();
    }

    private StickerIcon icon(int drawable, int position, StickerIcon.Action action) {
        StickerIcon icon = new StickerIcon(ContextCompat.getDrawable(context, drawable), position);
        icon.action = action;
        return icon;
    }

    /**
     * A tap when start and end are equal, otherwise a drag with one move through the midpoint; all
     * events share the down time, and the up comes 30 ms after the down.
     */
    private void touch(float x0, float y0, float x1, float y1, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * A fresh ARGB bitmap is fully transparent, so any pixel the view did not paint reads 0.
     */
    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(525, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void cardJsonIsDrawnAtTheScaledPlaces() {
        Bitmap bitmap = draw();
        // Sticker 1 covers (50, 25)-(150, 75) on screen; sticker 2, turned on its centre (350, 175), (325, 125)-(375, 225)
        assertEquals(Color.RED, bitmap.getPixel(52, 27));
        assertEquals(Color.RED, bitmap.getPixel(148, 73));
        // Just right of sticker 1's right edge at 150.
        assertEquals(0, bitmap.getPixel(155, 50));
        assertEquals(Color.RED, bitmap.getPixel(350, 130));
        // Left of the turned sticker 2, whose left edge is at 325.
        assertEquals(0, bitmap.getPixel(310, 175));
        assertEquals(2, view.getStickerCount());

        // toStickerJson maps the screen geometry back to template units, giving the card's 600,
        // 300 and 90 again.
        StickerJson json = view.toStickerJson(view.getSticker(2));
        assertEquals(600f, json.getXPos(), 0.01f);
        assertEquals(300f, json.getYPos(), 0.01f);
        assertEquals(90.0, json.getAngle(), 0.01);
    }

    @Test
    public void touchGesturesReachTheListener() {
        // Screen point (100, 50) lies inside sticker 1, which covers (50, 25)-(150, 75).
        touch(100, 50, 100, 50, 1000);
        assertEquals(Arrays.asList("down 1", "clicked 1"), events);
        assertEquals(1, view.getCurrentSticker().id);
        // The second tap comes 100 ms after the first at the same point, which the view reports as
        // a double tap.
        touch(100, 50, 100, 50, 1100);
        assertEquals("doubleTapped 1", events.get(events.size() - 1));

        events.clear();
        // A drag of (40, 20) on screen is (80, 40) in template units, taking sticker 1 from (100,
        // 50) to (180, 90).
        touch(100, 50, 140, 70, 2000);
        assertEquals(Arrays.asList("down 1", "moved 1"), events);
        ImageStickerJson moved = view.toImageStickerJson(view.getSticker(1));
        assertEquals(180f, moved.getXPos(), 0.01f);
        assertEquals(90f, moved.getYPos(), 0.01f);

        // The sticker is now at (90, 45)-(190, 95) with its centre at (140, 70): dragging the scale
        // icon (right-bottom corner) twice as far from the centre doubles it, and then turning the
        // rotate icon (now left-bottom, (40, 120)) a quarter round the centre turns it by 90 degrees
        events.clear();
        touch(190, 95, 240, 120, 3000);
        ImageStickerJson scaled = view.toImageStickerJson(view.getSticker(1));
        // Trace: the corner's offset from the centre grows from (50, 25) to (100, 50), a scale of
        // 2, so the width goes from 200 to 400; the template centre (280, 140) stays put, so xPos
        // becomes 280 - 200 = 80.
        assertEquals(400f, scaled.getWidth(), 0.5f);
        assertEquals(80f, scaled.getXPos(), 0.5f);
        // The drag turns the offset from the centre from (-100, 50) to (-25, -50), a quarter turn.
        touch(40, 120, 115, 20, 4000);
        assertEquals(90.0, view.toImageStickerJson(view.getSticker(1)).getAngle(), 0.5);
        assertEquals(Arrays.asList("resized 1", "rotated 1"), events);

        events.clear();
        view.setCurrentSticker(2);
        // Angle 0 sets sticker 2 upright over (300, 150)-(400, 200) on screen, so the tap at (300,
        // 150) lands on its left-top remove icon.
        view.rotate(0);
        touch(300, 150, 300, 150, 5000);
        assertEquals(Arrays.asList("deleted 2"), events);
        assertNull(view.getSticker(2));
        assertNull(view.getCurrentSticker());

        // A touch on no sticker is left to the views below
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(6000, 6000, MotionEvent.ACTION_DOWN, 500, 20, 0)));
    }

    @Test
    public void lockRefusesMoves() {
        // With all stickers locked, a drag still reports the touch down but no move, and moveLeft
        // and zoomIn leave the sticker where it is.
        view.setStickersLocked(true);
        touch(100, 50, 140, 70, 1000);
        view.setCurrentSticker(1);
        view.moveLeft();
        view.zoomIn();
        assertEquals(Arrays.asList("down 1"), events);
        assertEquals(100f, view.toImageStickerJson(view.getSticker(1)).getXPos(), 0.01f);

        view.setStickersLocked(false);
        // A lock on this one sticker alone also blocks its drag.
        view.getSticker(1).locked = true;
        touch(100, 50, 140, 70, 2000);
        assertEquals(100f, view.toImageStickerJson(view.getSticker(1)).getXPos(), 0.01f);

        events.clear();
        // setLocked makes the view refuse touches altogether: dispatchTouchEvent returns false and
        // no callback fires.
        view.setLocked(true);
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(3000, 3000, MotionEvent.ACTION_DOWN, 100, 50, 0)));
        assertTrue(events.isEmpty());
    }

    @Test
    public void captureModeHidesBorderAndIcons() {
        view.setCurrentSticker(1);
        // The scale icon is drawn on the right-bottom corner (150, 75), its letter in the middle
        assertEquals(Color.rgb(56, 142, 60), draw().getPixel(150, 84));
        // Capture mode drops the icons but keeps the stickers, so the icon pixel turns transparent
        // while the sticker pixel stays red.
        view.setCaptureMode(true);
        Bitmap bitmap = draw();
        assertEquals(0, bitmap.getPixel(150, 84));
        assertEquals(Color.RED, bitmap.getPixel(148, 73));
    }

    @Test
    public void stickerJsonRoundTripsThroughGson() {
        Sticker logo = view.getSticker(1);
        view.setCurrentSticker(1);
        // zoomIn takes the 200-wide sticker to 220, the width checked after the round trip.
        view.zoomIn();
        view.rotate(30);
        // The colour comes back as "#112233", with the alpha byte of 0xFF112233 dropped.
        view.setStickerColor(logo, 0xFF112233);
        logo.imagePath = "logo.png";
        StickerJson json = new Gson().fromJson(new Gson().toJson(view.toStickerJson(logo)), StickerJson.class);
        assertEquals("#112233", json.getColor());
        assertEquals("logo.png", json.getStickerImage());
        // After the zoom, turn and recolour, reEdited is reported true.
        assertTrue(json.getReEdited());

        // A second view that is never laid out rebuilds the sticker from the parsed JSON with the
        // same 1050 x 600 card size, and its JSON must match the first.
        StickerView other = new StickerView(context);
        Sticker copy = new DrawableSticker(new ColorDrawable(Color.RED), json.getWidth(), json.getHeight());
        other.addSticker(copy, json.getId(), json.getXPos(), json.getYPos(), 1050, 600, 1f, json.getAngle(), false);
        StickerJson again = other.toStickerJson(copy);
        assertEquals(1, again.getId().intValue());
        assertEquals(220f, again.getWidth(), 0.01f);
        assertEquals(json.getXPos(), again.getXPos(), 0.01f);
        assertEquals(json.getYPos(), again.getYPos(), 0.01f);
        assertEquals(30.0, again.getAngle(), 0.01);

        // A two-line text sticker sized from its text, size and alignment, then placed at (300,
        // 200) turned 15 degrees.
        TextSticker text = new TextSticker(context);
        text.text = "Jane Doe\nDesigner";
        text.setTextSize(40);
        text.setTextAlign(1);
        text.resizeText();
        view.addTextSticker(text, 5, 300, 200, 1050, 600, 15);
        // Only the text, size, alignment and the nine matrix values are carried over, so an equal
        // size and matrix show that these are enough to rebuild the sticker.
        TextJson textJson = new Gson().fromJson(new Gson().toJson(text.getTextJson()), TextJson.class);
        TextSticker rebuilt = new TextSticker(context);
        rebuilt.text = textJson.getText();
        rebuilt.setTextSize(textJson.getSize().intValue());
        rebuilt.setTextAlign(textJson.getTextAlign());
        rebuilt.resizeText();
        Matrix matrix = new Matrix();
        matrix.setValues(textJson.getValues());
        rebuilt.setMatrix(matrix);
        assertEquals(text.getWidth(), rebuilt.getWidth());
        assertEquals(text.getHeight(), rebuilt.getHeight());
        assertMatrixEquals(text.matrix, rebuilt.matrix);
    }

    /**
     * Compares all nine values exactly and prints the actual ones on failure.
     */
    private static void assertMatrixEquals(Matrix expected, Matrix actual) {
        float[] e = new float[9];
        float[] a = new float[9];
        expected.getValues(e);
        actual.getValues(a);
        assertTrue(Arrays.toString(a), Arrays.equals(e, a));
    }
}
