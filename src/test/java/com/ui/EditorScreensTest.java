/*
 * Drives, under Robolectric with native graphics, the my-art picker, the sticker picker, the
 * eraser and the share screen through performClick and touch events, then checks the result or
 * started intent each leaves behind. The two pickers share one launch shape, an inner bundle under
 * the "bundle" extra built by pickerIntent, and their rows are tapped by adapter position through
 * clickRow. Image files come from the png helper of EditorScreensFlowTest, and the main looper is
 * idled by hand after each step that posts work.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.EditorScreensFlowTest.png;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.funnymemecreator.R;
import com.ui.activity.ShareImgActivity;
import com.ui.eraser.EraserActivity;
import com.ui.fragment.my_art.MyArtActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

/** The screens the editor opens for a result, and the share screen it opens after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    /**
     * setup() runs create, start, post-create, resume and visible, so views are laid out before
     * the test reads them.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent pickerIntent(Class<?> type, int stickerType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        bundle.putInt("logo_sticker_type", stickerType);
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("bundle", bundle);
    }

    /**
     * The row must already be bound: findViewHolderForAdapterPosition returns null for an
     * off-screen position, and the click then throws.
     */
    private static void clickRow(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listAllSticker);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void myArtAddsFromTheGalleryDeletesOnLongPressAndReturnsATappedOne() throws Exception {
        // An art file that exists before launch and is later removed through the long-press
        // dialog.
        File old = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyArt/art_1.png"));
        File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png"));
        Activity activity = start(MyArtActivityPortrait.class, pickerIntent(MyArtActivityPortrait.class, 1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listAllSticker);

        // Row 0 asks for a gallery pick rather than returning an item, as the GET_CONTENT check
        // shows.
        clickRow(activity, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is handled through posted work, so the looper must be idled before
        // counting; three rows means row 0 plus the two stored files.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 2 holds the file that existed before launch, since deleting it removes old from
        // disk; the copy added from the gallery therefore sits at row 1.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(old.exists());

        clickRow(activity, 1);
        String path = shadowOf(activity).getResultIntent().getStringExtra("img_path");
        assertTrue(path, path.startsWith("file://") && path.contains("/MyArt/art_") && new File(path.substring(7)).exists());
    }

    @Test
    public void choosingAStickerReturnsItsFileOfTheChosenKind() {
        // Sticker type 2 with row 1 selects triangle.png here; the screen sets RESULT_OK and
        // finishes at once.
        Activity activity = start(StickerActivityLandscape.class, pickerIntent(StickerActivityLandscape.class, 2));
        clickRow(activity, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("img_path");
        assertTrue(path, path.startsWith("file://") && path.endsWith("/Stickers/triangle.png"));
        assertTrue(new File(path.substring(7)).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void erasingThenDoneReturnsAPngWithTransparentPixels() throws Exception {
        File source = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png"));
        Activity activity = start(EraserActivity.class, new Intent().putExtra("img_path", "file://" + source.getPath()));
        ImageView image = (ImageView) activity.findViewById(R.id.eraserImage);
        // The image loads off the main thread, so the loop idles and sleeps up to 500 × 20 ms,
        // about 10 s, until a drawable is set.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up at the view's centre with the same time make one tap-sized erase
        // stroke.
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        activity.findViewById(R.id.btnDone).performClick();

        String path = shadowOf(activity).getResultIntent().getStringExtra("img_path");
        Bitmap erased;
        try (FileInputStream in = new FileInputStream(path.replace("file://", ""))) {
            erased = BitmapFactory.decodeStream(in);
        }
        // Pixel (20, 20) must be fully transparent while (0, 0) keeps Color.RED, so only part of
        // the image is cleared.
        assertEquals(0, Color.alpha(erased.getPixel(20, 20)));
        assertEquals(Color.RED, erased.getPixel(0, 0));
    }

    @Test
    public void shareSendsTheImageToAllAppsOrOne() {
        // card.png is never written; the screen needs only the path to build the share intent.
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png");
        Intent intent = new Intent().putExtra("img_path", card.getPath()).putExtra("orientation", 2);
        Activity activity = start(ShareImgActivity.class, intent);
        activity.findViewById(R.id.btnShare).performClick();
        // The share button wraps an ACTION_SEND intent in a chooser, carried under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("card.png"));

        // This button skips the chooser and aims the intent at one app's package.
        activity.findViewById(R.id.btnWP).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
