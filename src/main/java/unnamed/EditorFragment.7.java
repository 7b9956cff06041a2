package unnamed;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * This editor shows three sticker layers (imageStickerView, stickerView, textStickerView) over a
 * background image inside cardView. restoreSettings applies a CardJson snapshot in which each
 * layer carries a single changed entry to remove, rebuild, add or select.
 */
public class EditorFragment extends BaseFragment
implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {
    /**
     * This field is static, so one value is shared by every EditorFragment instance. Every sticker
     * restored here is added with it.
     */
    public static float scaleFactor;
    StickerView stickerView;
    CardJson template;
    private Activity activity;
    private ImageLoader imageLoader;
    private MyCardView cardView;
    private ImageView backgroundView;
    private ImageView overlayView;
    private ImageView ivDelete;
    private ImageView addTextIcon;
    private ImageView backButton;
    private int mode = 1;
    private StickerView imageStickerView;
    private StickerView textStickerView;
    private CardJson masterJson;
    int defaultColor = AppConstants.DEFAULT_COLOR;
    /**
     * Holds the exact string last passed to loadIconImage for the background. It stays empty until
     * a snapshot with a background image is restored.
     */
    private String backgroundImagePath = "";
    /**
     * Raised in restoreSettings just before the snapshot is saved, and lowered only by
     * ExportImageTask after the export path has been saved.
     */
    private boolean isSaving = false;
    int idCounter = 0;
    /**
     * When true, a non-re-edited text entry with status 2 is rebuilt from its stored position and
     * angle instead of its saved matrix.
     */
    private boolean inUndoRedo = false;
    public int scale = 1;
    boolean autoSave = true;

    // Applies a saved editor state to the views, re-creating the element that changed.
    private void restoreSettings(CardJson cardJson) {
        // A null snapshot does nothing at all: no view changes and nothing is saved.
        if (cardJson != null) {
            try {
                if (cardJson.getBackgroundJson() != null) {
                    // A null or empty background image clears the image view so the background
                    // colour shows through. If the colour is also empty, the view keeps whatever
                    // colour it already had. Color.parseColor throws IllegalArgumentException on a
                    // malformed colour, which reaches the outer catch before any sticker is
                    // restored.
                    if (cardJson.getBackgroundJson().getBackgroundImage() == null || cardJson.getBackgroundJson().getBackgroundImage().length() <= 0) {
                        backgroundView.setImageBitmap(null);
                        if (cardJson.getBackgroundJson().getBackgroundColor() != null && !cardJson.getBackgroundJson()
                            .getBackgroundColor()
                            .isEmpty()) {
                            backgroundView.setBackgroundColor(Color.parseColor(cardJson.getBackgroundJson()
                                .getBackgroundColor()));
                        }
                    } else {
                        // Background paths with an http, https or file scheme are used as given. A
                        // scheme-less path gets IMAGE_BASE_URL prepended only when getIsOffline()
                        // is 0; offline cards use it as given. In every branch,
                        // backgroundImagePath records exactly the string handed to loadIconImage.
                        if (cardJson.getBackgroundJson().getBackgroundImage().startsWith("http://")
                            || cardJson.getBackgroundJson().getBackgroundImage().startsWith("https://")
                            || cardJson.getBackgroundJson().getBackgroundImage().startsWith("file://")) {
                            backgroundImagePath = cardJson.getBackgroundJson().getBackgroundImage();
                            loadIconImage(backgroundView, cardJson.getBackgroundJson().getBackgroundImage());
                        } else if (cardJson.getIsOffline() == 0) {
                            backgroundImagePath = AppConstants.IMAGE_BASE_URL + cardJson.getBackgroundJson()
                                .getBackgroundImage();
                            loadIconImage(backgroundView,
                                AppConstants.IMAGE_BASE_URL + cardJson.getBackgroundJson().getBackgroundImage());
                        } else {
                            backgroundImagePath = cardJson.getBackgroundJson().getBackgroundImage();
                            loadIconImage(backgroundView, cardJson.getBackgroundJson().getBackgroundImage());
                        }
                    }
                }
                float width = cardJson.getWidth();
                float height = cardJson.getHeight();
                // The comparison is exact, so only a size of exactly zero is rejected. Negative or
                // tiny dimensions pass through to setCardSize.
                if (width == 0.0F || height == 0.0F) {
                    Snackbar.make(cardView, R.string.err_process_img, 0)
                        .show();
                    // Returning here leaves the background already applied. It skips the sticker,
                    // text and layer sections, and also the masterJson update and save that follow
                    // the catch block. Without this check, width / height below would yield an
                    // infinite or NaN ratio rather than an exception.
                    return;
                }
                // All three layers receive the same card size before any sticker in this method is
                // added.
                imageStickerView.setCardSize(width, height);
                stickerView.setCardSize(width, height);
                textStickerView.setCardSize(width, height);
                // The view's ratio is width divided by height; a 1050 by 600 card gives 1.75.
                cardView.setCollageViewRatio(width / height);
                // Both the full list and the changed entry must be present. The changed entry's
                // status selects the action: 1 removes by id, 2 rebuilds from the matching list
                // entry, 3 adds from the changed entry, 4 selects it. Any other status changes
                // nothing.
                if(cardJson.getImageStickerJson() != null && cardJson.getChangedImageStickerJson() != null) {
                    ArrayList<ImageStickerJson> imageStickerJson = cardJson.getImageStickerJson();
                    ImageStickerJson changedImageStickerJson = cardJson.getChangedImageStickerJson();
                    switch (changedImageStickerJson.getStatus()) {
                        case 1: {
                            imageStickerView.removeSticker(changedImageStickerJson.getId());
                            break;
                        }
                        case 2: {
                            // Collections.binarySearch finds the entry only if the image sticker
                            // list is sorted by ascending id under this same comparator. With
                            // duplicate ids, any one of the matches may be returned. If the id is
                            // absent, the search returns a negative index and get throws. The
                            // outer catch then shows the error snackbar. That skips every later
                            // section (stickers, text, layer order), yet masterJson is still
                            // replaced and saved after the catch.
                            final ImageStickerJson imageStickerJson1 = imageStickerJson.get(Collections.binarySearch(imageStickerJson,
                                new ImageStickerJson(cardJson.getChangedImageStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        ImageStickerJson lr = (ImageStickerJson) obj;
                                        ImageStickerJson lr2 = (ImageStickerJson) obj2;
                                        return lr.getId().compareTo(lr2.getId());
                                    }
                                }));
                            // Entries not marked as re-edited are removed first. They are rebuilt
                            // only when they carry an image path, so an empty path leaves the
                            // sticker removed. Re-edited entries are replaced only when the view
                            // already holds a sticker with this id; otherwise the view is left as
                            // it is.
                            if (!imageStickerJson1.getReEdited()) {
                                imageStickerView.removeSticker(imageStickerJson1.getId());
                                if (imageStickerJson1.getImageStickerImage() != null && imageStickerJson1.getImageStickerImage()
                                    .length() > 0) {
                                    final float width2 = imageStickerJson1.getWidth();
                                    final float height2 = imageStickerJson1.getHeight();
                                    final float xPos = imageStickerJson1.getXPos();
                                    final float yPos = imageStickerJson1.getYPos();
                                    final double angle = imageStickerJson1.getAngle();
                                    if (imageStickerJson1.getImageStickerImage().startsWith("file://")) {
                                        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(imageStickerJson1.getImageStickerImage()
                                            .replace("file://", "")), width2, height2);
                                        if (scaledBitmap != null) {
                                            // getResources needs the fragment to be attached. If
                                            // it is not, the call throws and the outer catch
                                            // reports it.
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                            Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                            imageStickerView.removeSticker(imageStickerJson1.getId());
                                            drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                            drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                            imageStickerView.addSticker(drawableSticker, imageStickerJson1.getId(), xPos, yPos, width,
                                                height, scaleFactor, angle, false);
                                        }
                                    } else if (imageStickerJson1.getImageStickerImage().startsWith("http://")
                                        || imageStickerJson1.getImageStickerImage() .startsWith("https://")) {
                                        // A remote load completes after restoreSettings has
                                        // returned, so masterJson has already been replaced and
                                        // saved by the time this sticker appears. The callback
                                        // removes by id again, so whatever holds this id at that
                                        // moment is replaced rather than doubled. If the load
                                        // fails, nothing is added, and because this branch removed
                                        // the sticker above, it stays gone.
                                        imageLoader.load(imageStickerJson1.getImageStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onLoaded(Drawable drawable) {
                                                    try {
                                                        imageStickerView.removeSticker(imageStickerJson1.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            width2,
                                                            height2);
                                                        drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                                        drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                                        imageStickerView.addSticker(drawableSticker,
                                                            imageStickerJson1.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable th) {
                                                        // The callback runs outside the outer try block.
                                                        // Failures here are caught locally and only printed;
                                                        // no snackbar is shown and the other layers are
                                                        // unaffected.
                                                        th.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onFailed() {
                                                    return false;
                                                }
                                            }, new ImageErrorListener() {
                                                @Override
                                                public void onReady(Object target, ImageTransition imageTransition) {

                                                }

                                            }, LoadPriority.IMMEDIATE);
                                    } else if (cardJson.getIsOffline() == 0) {
                                        new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL)
                                            .append(imageStickerJson1.getImageStickerImage());
                                        // When the card is online (getIsOffline() == 0), a path
                                        // without a scheme is joined to IMAGE_BASE_URL; for
                                        // example, "a.png" is fetched from IMAGE_BASE_URL +
                                        // "a.png". The sticker's imagePath still stores the
                                        // unprefixed name.
                                        imageLoader.load(AppConstants.IMAGE_BASE_URL + imageStickerJson1.getImageStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onLoaded(Drawable drawable) {
                                                    try {
                                                        imageStickerView.removeSticker(imageStickerJson1.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            width2,
                                                            height2);
                                                        drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                                        drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                                        imageStickerView.addSticker(drawableSticker,
                                                            imageStickerJson1.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable th) {
                                                        th.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onFailed() {
                                                    return false;
                                                }
                                            }, new ImageErrorListener() {
                                                @Override
                                                public void onReady(Object target, ImageTransition imageTransition) {

                                                }

                                            }, LoadPriority.IMMEDIATE);
                                    } else {
                                        // Offline cards load scheme-less paths synchronously from
                                        // the app assets. AssetManager.open throws IOException for
                                        // a missing asset, which ends up in the outer catch. Only
                                        // stickers built from assets pass true as the last
                                        // argument of addSticker.
                                        Drawable createFromStream;
                                        AssetManager assets = activity.getAssets();
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(imageStickerJson1.getImageStickerImage());
                                        createFromStream = Drawable.createFromStream(assets.open(sb.toString()), null);
                                        Sticker drawableSticker = new DrawableSticker(createFromStream, width2, height2);
                                        drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                        drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                        imageStickerView.removeSticker(imageStickerJson1.getId());
                                        imageStickerView.addSticker(drawableSticker,
                                            imageStickerJson1.getId(),
                                            xPos,
                                            yPos,
                                            width,
                                            height,
                                            scaleFactor,
                                            angle,
                                            true);
                                    }
                                }
                            } else if (imageStickerView.getSticker(imageStickerJson1.getId()) != null && imageStickerJson1.getImageStickerImage() != null
                                && imageStickerJson1.getImageStickerImage().length() > 0) {
                                final float width2 = imageStickerJson1.getWidth();
                                final float height2 = imageStickerJson1.getHeight();
                                final float xPos = imageStickerJson1.getXPos();
                                final float yPos = imageStickerJson1.getYPos();
                                final double angle = imageStickerJson1.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(xPos)
                                    .append("*")
                                    .append(yPos);
                                if (imageStickerJson1.getImageStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(imageStickerJson1.getImageStickerImage()
                                        .replace("file://", "")), width2, height2);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        imageStickerView.removeSticker(imageStickerJson1.getId());
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                        drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                        imageStickerView.addSticker(drawableSticker, imageStickerJson1.getId(), xPos, yPos, width,
                                            height, scaleFactor, angle, false);
                                    }
                                } else if (imageStickerJson1.getImageStickerImage().startsWith("http://")
                                    || imageStickerJson1.getImageStickerImage().startsWith("https://")) {
                                    // The existing sticker remains visible until the download
                                    // finishes and the callback swaps it.
                                    imageLoader.load(imageStickerJson1.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    imageStickerView.removeSticker(imageStickerJson1.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                                    drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                                    imageStickerView.addSticker(drawableSticker,
                                                        imageStickerJson1.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL)
                                        .append(imageStickerJson1.getImageStickerImage());
                                    imageLoader.load(AppConstants.IMAGE_BASE_URL + imageStickerJson1.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    imageStickerView.removeSticker(imageStickerJson1.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                                    drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                                    imageStickerView.addSticker(drawableSticker,
                                                        imageStickerJson1.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else {
                                    Drawable createFromStream;
                                    AssetManager assets = activity.getAssets();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(imageStickerJson1.getImageStickerImage());
                                    createFromStream = Drawable.createFromStream(assets.open(sb.toString()), null);
                                    Sticker drawableSticker = new DrawableSticker(createFromStream, width2, height2);
                                    // The drawable is created before the removal, so an asset that
                                    // cannot be opened leaves the existing sticker in place.
                                    imageStickerView.removeSticker(imageStickerJson1.getId());
                                    drawableSticker.imagePath = imageStickerJson1.getImageStickerImage();
                                    drawableSticker.setOpacity(imageStickerJson1.getOpacity());
                                    imageStickerView.addSticker(drawableSticker,
                                        imageStickerJson1.getId(),
                                        xPos,
                                        yPos,
                                        width,
                                        height,
                                        scaleFactor,
                                        angle,
                                        true);
                                }
                            }
                            break;
                        }
                        // Status 3 adds the changed entry itself, with no lookup and no prior
                        // removal. An entry without an image path adds nothing.
                        case 3: {
                            if (changedImageStickerJson != null && changedImageStickerJson.getImageStickerImage() != null && changedImageStickerJson.getImageStickerImage()
                                .length() > 0) {
                                final float width2 = changedImageStickerJson.getWidth();
                                final float height2 = changedImageStickerJson.getHeight();
                                final float xPos = changedImageStickerJson.getXPos();
                                final float yPos = changedImageStickerJson.getYPos();
                                final double angle = changedImageStickerJson.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(xPos)
                                    .append("*")
                                    .append(yPos);
                                if (changedImageStickerJson.getImageStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(changedImageStickerJson.getImageStickerImage()
                                        .replace("file://", "")), width2, height2);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = changedImageStickerJson.getImageStickerImage();
                                        drawableSticker.setOpacity(changedImageStickerJson.getOpacity());
                                        imageStickerView.addSticker(drawableSticker, changedImageStickerJson.getId(), xPos, yPos, width,
                                            height, scaleFactor, angle, false);
                                    }
                                } else if (changedImageStickerJson.getImageStickerImage().startsWith("http://")
                                    || changedImageStickerJson.getImageStickerImage().startsWith("https://")) {
                                    imageLoader.load(changedImageStickerJson.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = changedImageStickerJson.getImageStickerImage();
                                                    drawableSticker.setOpacity(changedImageStickerJson.getOpacity());
                                                    imageStickerView.addSticker(drawableSticker,
                                                        changedImageStickerJson.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL)
                                        .append(changedImageStickerJson.getImageStickerImage());
                                    imageLoader.load(AppConstants.IMAGE_BASE_URL + changedImageStickerJson.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = changedImageStickerJson.getImageStickerImage();
                                                    drawableSticker.setOpacity(changedImageStickerJson.getOpacity());
                                                    imageStickerView.addSticker(drawableSticker,
                                                        changedImageStickerJson.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else {
                                    Drawable createFromStream;
                                    AssetManager assets = activity.getAssets();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(changedImageStickerJson.getImageStickerImage());
                                    createFromStream = Drawable.createFromStream(assets.open(sb.toString()), null);
                                    Sticker drawableSticker = new DrawableSticker(createFromStream, width2, height2);
                                    drawableSticker.imagePath = changedImageStickerJson.getImageStickerImage();
                                    drawableSticker.setOpacity(changedImageStickerJson.getOpacity());
                                    imageStickerView.addSticker(drawableSticker,
                                        changedImageStickerJson.getId(),
                                        xPos,
                                        yPos,
                                        width,
                                        height,
                                        scaleFactor,
                                        angle,
                                        true);
                                }
                            }
                            break;
                        }
                        // Status 4 changes no geometry. It only makes this id the current sticker
                        // and loads its image.
                        case 4: {
                            final ImageStickerJson imageStickerJson1 = imageStickerJson.get(Collections.binarySearch(imageStickerJson,
                                new ImageStickerJson(cardJson.getChangedImageStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        ImageStickerJson lr = (ImageStickerJson) obj;
                                        ImageStickerJson lr2 = (ImageStickerJson) obj2;
                                        return lr.getId().compareTo(lr2.getId());
                                    }
                                }));
                            imageStickerView.setCurrentSticker(imageStickerJson1.getId());
                            loadStickerImage(imageStickerJson1.getImageStickerImage(), imageStickerView);
                            break;
                        }
                    }
                }
                // The same status handling as the image stickers, applied to stickerView. The
                // colour-change flag, visibility and optional tint are restored as well.
                if(cardJson.getChangedStickerJson() != null && cardJson.getChangedStickerJson() != null) {
                    ArrayList<StickerJson> stickerJson = cardJson.getStickerJson();
                    StickerJson changedStickerJson = cardJson.getChangedStickerJson();
                    switch (changedStickerJson.getStatus()) {
                        case 1: {
                            stickerView.removeSticker(changedStickerJson.getId());
                            break;
                        }
                        case 2: {
                            // This lookup has the same sorted-by-id requirement and failure path
                            // as the image sticker lookup. A missing id throws, and the outer
                            // catch ends the restore early.
                            final StickerJson stickerJson1 = stickerJson.get(Collections.binarySearch(stickerJson,
                                new StickerJson(cardJson.getChangedStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        StickerJson lw = (StickerJson) obj;
                                        StickerJson lw2 = (StickerJson) obj2;
                                        return lw.getId().compareTo(lw2.getId());
                                    }
                                }));
                            // The same split as for image stickers: non-re-edited entries are
                            // removed and then rebuilt if they have an image path. Re-edited
                            // entries are replaced only when the view already holds this id.
                            if (!stickerJson1.getReEdited()) {
                                stickerView.removeSticker(stickerJson1.getId());
                                if (stickerJson1.getStickerImage() != null && stickerJson1.getStickerImage()
                                    .length() > 0) {
                                    final float width2 = stickerJson1.getWidth();
                                    final float height2 = stickerJson1.getHeight();
                                    final float xPos = stickerJson1.getXPos();
                                    final float yPos = stickerJson1.getYPos();
                                    final double angle = stickerJson1.getAngle();
                                    if (stickerJson1.getStickerImage().startsWith("file://")) {
                                        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(stickerJson1.getStickerImage()
                                            .replace("file://", "")), width2, height2);
                                        if (scaledBitmap != null) {
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                            Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                            stickerView.removeSticker(stickerJson1.getId());
                                            drawableSticker.imagePath = stickerJson1.getStickerImage();
                                            drawableSticker.setOpacity(stickerJson1.getOpacity());
                                            // colorChange, visible and color are all set before
                                            // addSticker, so the sticker enters the view with its
                                            // final state.
                                            drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                            drawableSticker.visible = stickerJson1.getStickerVisible();
                                            // The tint is applied only when colorChange is set and
                                            // a colour string is present. The string passes
                                            // through ActivityUtils.formatColor before
                                            // Color.parseColor, which throws
                                            // IllegalArgumentException on a string it cannot
                                            // parse. Outside the loader callbacks, that lands in
                                            // the outer catch and stops the restore.
                                            if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                                .isEmpty()) {
                                                new StringBuilder("UNDO Sticker Color Change 1 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                            }
                                            stickerView.addSticker(drawableSticker, stickerJson1.getId(), xPos, yPos, width, height,
                                                scaleFactor, angle, false);
                                        }
                                    } else if (stickerJson1.getStickerImage().startsWith("http://")
                                        || stickerJson1.getStickerImage().startsWith("https://")) {
                                        imageLoader.load(stickerJson1.getStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onLoaded(Drawable drawable) {
                                                    try {
                                                        stickerView.removeSticker(stickerJson1.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            width2,
                                                            height2);
                                                        drawableSticker.imagePath = stickerJson1.getStickerImage();
                                                        drawableSticker.setOpacity(stickerJson1.getOpacity());
                                                        drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                                        drawableSticker.visible = stickerJson1.getStickerVisible();
                                                        // Inside the callback, a colour that fails to parse
                                                        // is caught locally after the removal above. This
                                                        // one sticker is then not re-added, while the rest
                                                        // of the card is unaffected.
                                                        if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                                            .isEmpty()) {
                                                            new StringBuilder("UNDO Sticker Color Change 2 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                        }
                                                        stickerView.addSticker(drawableSticker,
                                                            stickerJson1.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable th) {
                                                        th.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onFailed() {
                                                    return false;
                                                }
                                            }, new ImageErrorListener() {
                                                @Override
                                                public void onReady(Object target, ImageTransition imageTransition) {

                                                }

                                            }, LoadPriority.IMMEDIATE);
                                    } else if (cardJson.getIsOffline() == 0) {
                                        new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL)
                                            .append(stickerJson1.getStickerImage());
                                        imageLoader.load(AppConstants.IMAGE_BASE_URL + stickerJson1.getStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onLoaded(Drawable drawable) {
                                                    try {
                                                        stickerView.removeSticker(stickerJson1.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            width2,
                                                            height2);
                                                        drawableSticker.imagePath = stickerJson1.getStickerImage();
                                                        drawableSticker.setOpacity(stickerJson1.getOpacity());
                                                        new StringBuilder(
                                                            "UNDO Sticker Json : ").append(stickerJson1.toString());
                                                        drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                                        drawableSticker.visible = stickerJson1.getStickerVisible();
                                                        if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                                            .isEmpty()) {
                                                            new StringBuilder("UNDO Sticker Color Change 3 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                        }
                                                        stickerView.addSticker(drawableSticker,
                                                            stickerJson1.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable th) {
                                                        th.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onFailed() {
                                                    return false;
                                                }
                                            }, new ImageErrorListener() {
                                                @Override
                                                public void onReady(Object target, ImageTransition imageTransition) {

                                                }

                                            }, LoadPriority.IMMEDIATE);
                                    } else {
                                        Drawable createFromStream;
                                        AssetManager assets = activity.getAssets();
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(stickerJson1.getStickerImage());
                                        createFromStream = Drawable.createFromStream(assets.open(sb.toString()), null);
                                        Sticker drawableSticker = new DrawableSticker(createFromStream, width2, height2);
                                        drawableSticker.imagePath = stickerJson1.getStickerImage();
                                        drawableSticker.setOpacity(stickerJson1.getOpacity());
                                        drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                        drawableSticker.visible = stickerJson1.getStickerVisible();
                                        if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                            .isEmpty()) {
                                            new StringBuilder("UNDO Sticker Color Change 4 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                        }
                                        stickerView.removeSticker(stickerJson1.getId());
                                        stickerView.addSticker(drawableSticker,
                                            stickerJson1.getId(),
                                            xPos,
                                            yPos,
                                            width,
                                            height,
                                            scaleFactor,
                                            angle,
                                            true);
                                    }
                                }
                            } else if (stickerView.getSticker(stickerJson1.getId()) != null && stickerJson1.getStickerImage() != null && stickerJson1.getStickerImage()
                                .length() > 0) {
                                final float width2 = stickerJson1.getWidth();
                                final float height2 = stickerJson1.getHeight();
                                final float xPos = stickerJson1.getXPos();
                                final float yPos = stickerJson1.getYPos();
                                final double angle = stickerJson1.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(xPos)
                                    .append("*")
                                    .append(yPos);
                                if (stickerJson1.getStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(stickerJson1.getStickerImage()
                                        .replace("file://", "")), width2, height2);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        stickerView.removeSticker(stickerJson1.getId());
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = stickerJson1.getStickerImage();
                                        drawableSticker.setOpacity(stickerJson1.getOpacity());
                                        drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                        drawableSticker.visible = stickerJson1.getStickerVisible();
                                        if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                            .isEmpty()) {
                                            new StringBuilder("UNDO Sticker Color Change 5 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                        }
                                        stickerView.addSticker(drawableSticker, stickerJson1.getId(), xPos, yPos, width, height,
                                            scaleFactor, angle, false);
                                    }
                                } else if (stickerJson1.getStickerImage().startsWith("http://")
                                    || stickerJson1.getStickerImage().startsWith("https://")) {
                                    imageLoader.load(stickerJson1.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    stickerView.removeSticker(stickerJson1.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = stickerJson1.getStickerImage();
                                                    drawableSticker.setOpacity(stickerJson1.getOpacity());
                                                    drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                                    drawableSticker.visible = stickerJson1.getStickerVisible();
                                                    if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                                        .isEmpty()) {
                                                        new StringBuilder("UNDO Sticker Color Change 6 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                    }
                                                    stickerView.addSticker(drawableSticker,
                                                        stickerJson1.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL)
                                        .append(stickerJson1.getStickerImage());
                                    imageLoader.load(AppConstants.IMAGE_BASE_URL + stickerJson1.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    stickerView.removeSticker(stickerJson1.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = stickerJson1.getStickerImage();
                                                    drawableSticker.setOpacity(stickerJson1.getOpacity());
                                                    drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                                    drawableSticker.visible = stickerJson1.getStickerVisible();
                                                    if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                                        .isEmpty()) {
                                                        new StringBuilder("UNDO Sticker Color Change 7 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                                    }
                                                    stickerView.addSticker(drawableSticker,
                                                        stickerJson1.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else {
                                    Drawable createFromStream;
                                    AssetManager assets = activity.getAssets();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(stickerJson1.getStickerImage());
                                    createFromStream = Drawable.createFromStream(assets.open(sb.toString()), null);
                                    Sticker drawableSticker = new DrawableSticker(createFromStream, width2, height2);
                                    stickerView.removeSticker(stickerJson1.getId());
                                    drawableSticker.imagePath = stickerJson1.getStickerImage();
                                    drawableSticker.setOpacity(stickerJson1.getOpacity());
                                    drawableSticker.colorChange = stickerJson1.getStickerColorChange();
                                    drawableSticker.visible = stickerJson1.getStickerVisible();
                                    if (stickerJson1.getStickerColorChange() && stickerJson1.getColor() != null && !stickerJson1.getColor()
                                        .isEmpty()) {
                                        new StringBuilder("UNDO Sticker Color Change 8 : ").append(ActivityUtils.formatColor(stickerJson1.getColor()));
                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(stickerJson1.getColor()));
                                    }
                                    stickerView.addSticker(drawableSticker,
                                        stickerJson1.getId(),
                                        xPos,
                                        yPos,
                                        width,
                                        height,
                                        scaleFactor,
                                        angle,
                                        true);
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Status 3 adds the changed sticker without a lookup or a prior
                            // removal; colour handling is the same as for status 2.
                            if (changedStickerJson != null && changedStickerJson.getStickerImage() != null && changedStickerJson.getStickerImage()
                                .length() > 0) {
                                final float width2 = changedStickerJson.getWidth();
                                final float height2 = changedStickerJson.getHeight();
                                final float xPos = changedStickerJson.getXPos();
                                final float yPos = changedStickerJson.getYPos();
                                final double angle = changedStickerJson.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(xPos)
                                    .append("*")
                                    .append(yPos);
                                if (changedStickerJson.getStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(changedStickerJson.getStickerImage()
                                        .replace("file://", "")), width2, height2);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                        drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                        drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                        drawableSticker.visible = changedStickerJson.getStickerVisible();
                                        if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                            .isEmpty()) {
                                            new StringBuilder("UNDO Sticker Color Change 9 : ").append(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                        }
                                        stickerView.addSticker(drawableSticker, changedStickerJson.getId(), xPos, yPos, width,
                                            height, scaleFactor, angle, false);
                                    }
                                } else if (changedStickerJson.getStickerImage().startsWith("http://")
                                    || changedStickerJson.getStickerImage().startsWith("https://")) {
                                    imageLoader.load(changedStickerJson.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                                    drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                                    drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                                    drawableSticker.visible = changedStickerJson.getStickerVisible();
                                                    if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                                        .isEmpty()) {
                                                        new StringBuilder("UNDO Sticker Color Change 10 : ").append(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                                    }
                                                    stickerView.addSticker(drawableSticker,
                                                        changedStickerJson.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL)
                                        .append(changedStickerJson.getStickerImage());
                                    imageLoader.load(AppConstants.IMAGE_BASE_URL + changedStickerJson.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onLoaded(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        width2,
                                                        height2);
                                                    drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                                    drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                                    drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                                    drawableSticker.visible = changedStickerJson.getStickerVisible();
                                                    if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                                        .isEmpty()) {
                                                        new StringBuilder("UNDO Sticker Color Change 11 : ").append(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                                    }
                                                    stickerView.addSticker(drawableSticker,
                                                        changedStickerJson.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable th) {
                                                    th.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onFailed() {
                                                return false;
                                            }
                                        }, new ImageErrorListener() {
                                            @Override
                                            public void onReady(Object target, ImageTransition imageTransition) {

                                            }

                                        }, LoadPriority.IMMEDIATE);
                                } else {
                                    Drawable createFromStream;
                                    AssetManager assets = activity.getAssets();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(changedStickerJson.getStickerImage());
                                    createFromStream = Drawable.createFromStream(assets.open(sb.toString()), null);
                                    Sticker drawableSticker = new DrawableSticker(createFromStream, width2, height2);
                                    drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                    drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                    drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                    drawableSticker.visible = changedStickerJson.getStickerVisible();
                                    if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                        .isEmpty()) {
                                        new StringBuilder("UNDO Sticker Color Change 12 : ").append(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                    }
                                    stickerView.addSticker(drawableSticker,
                                        changedStickerJson.getId(),
                                        xPos,
                                        yPos,
                                        width,
                                        height,
                                        scaleFactor,
                                        angle,
                                        true);
                                }
                            }
                            break;
                        }
                        case 4: {
                            final StickerJson stickerJson1 = stickerJson.get(Collections.binarySearch(stickerJson,
                                new StickerJson(cardJson.getChangedStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        StickerJson lw = (StickerJson) obj;
                                        StickerJson lw2 = (StickerJson) obj2;
                                        return lw.getId().compareTo(lw2.getId());
                                    }
                                }));
                            imageStickerView.setCurrentSticker(stickerJson1.getId());
                            loadStickerImage(stickerJson1.getStickerImage(), imageStickerView);
                            break;
                        }
                    }
                }
                if(cardJson.getTextJson() != null && cardJson.getChangedTextJson() != null) {
                    ArrayList<TextJson> textJson = cardJson.getTextJson();
                    TextJson changedTextJson = cardJson.getChangedTextJson();
                    switch (changedTextJson.getStatus()) {
                        case 1: {
                            textStickerView.removeSticker(changedTextJson.getId());
                            break;
                        }
                        case 2: {
                            // The text list must likewise be sorted by ascending id. A missing id
                            // throws into the outer catch before anything is removed.
                            final TextJson textJson1 = textJson.get(Collections.binarySearch(textJson,
                                new TextJson(cardJson.getChangedTextJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        TextJson lx = (TextJson) obj;
                                        TextJson lx2 = (TextJson) obj2;
                                        return lx.getId().compareTo(lx2.getId());
                                    }
                                }));
                            // Unlike the sticker layers, text with status 2 is removed before any
                            // branch is chosen. Each path below re-adds it, and any new path must
                            // do the same or the text disappears.
                            textStickerView.removeSticker(textJson1.getId());
                            if (!textJson1.getReEdited()) {
                                Matrix matrix;
                                TextSticker textSticker;
                                // Only while inUndoRedo is set is a non-re-edited text entry
                                // rebuilt from its stored position and angle through
                                // addTextSticker. The break leaves the switch directly, skipping
                                // the matrix path below.
                                if (inUndoRedo) {
                                    new StringBuilder().append(textJson1.toString());
                                    TextSticker buildTextSticker = buildTextSticker(textJson1);
                                    float xPos = textJson1.getXPos();
                                    float yPos = textJson1.getYPos();
                                    double angle = textJson1.getAngle();
                                    new StringBuilder("(After) posX*posY : ").append(xPos)
                                        .append("*")
                                        .append(yPos);
                                    textStickerView.addTextSticker(buildTextSticker, textJson1.getId(), xPos, yPos, width, height,
                                        angle);
                                    break;
                                }
                                textSticker = buildTextSticker(textJson1);
                                matrix = new Matrix();
                                float[] fArr = textJson1.getValues();
                                // Android's Matrix.setValues reads nine floats, so getValues must
                                // supply at least nine or setValues throws and the outer catch
                                // takes over. The stored 3x3 matrix carries translation, scale and
                                // rotation together, which is why this path needs no separate
                                // position or angle.
                                matrix.setValues(fArr);
                                textSticker.setMatrix(matrix);
                                textStickerView.restoreTextSticker(textSticker, textJson1.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                            } else {
                                TextSticker textSticker = buildTextSticker(textJson1);
                                Matrix matrix = new Matrix();
                                float[] fArr = textJson1.getValues();
                                matrix.setValues(fArr);
                                textSticker.setMatrix(matrix);
                                textStickerView.restoreTextSticker(textSticker, textJson1.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                            }
                            break;
                        }
                        // Status 3 adds the text straight from the changed entry. No list lookup
                        // is made, so the ordering of the text list does not matter here.
                        case 3: {
                            TextSticker buildTextSticker2 = buildTextSticker(changedTextJson);
                            Matrix matrix2 = new Matrix();
                            float[] fArr2 = changedTextJson.getValues();
                            matrix2.setValues(fArr2);
                            buildTextSticker2.setMatrix(matrix2);
                            textStickerView.restoreTextSticker(buildTextSticker2, changedTextJson.getId());
                            StringBuilder sb3 = new StringBuilder("TextSticker json");
                            sb3.append(matrix2.toString());
                            break;
                        }
                    }
                }
                // Each LayerPosition is applied in list order. Every move shifts the indices the
                // next move refers to, so reordering the list changes the result. A null or empty
                // position list skips this section.
                if (cardJson.getChangedLayerJson() != null && cardJson.getChangedLayerJson().getLayerPositionList() != null && cardJson.getChangedLayerJson()
                    .getLayerPositionList()
                    .size() != 0) {
                    // ArrayList.clone gives a shallow copy. Reordering it cannot reorder
                    // cardJson's own sticker list, but the elements themselves are shared.
                    ArrayList array = (ArrayList) cardJson.getStickerJson().clone();
                    for (int i = 0; i < cardJson.getChangedLayerJson().getLayerPositionList().size(); i++) {
                        array = subLayerList(array,
                            ((LayerPosition) cardJson.getChangedLayerJson().getLayerPositionList().get(i)).getFromPosition(),
                            ((LayerPosition) cardJson.getChangedLayerJson().getLayerPositionList().get(i)).getToPosition());
                        // swapLayers takes the destination index first, the reverse of the order
                        // passed to subLayerList.
                        stickerView.swapLayers((((LayerPosition) cardJson.getChangedLayerJson().getLayerPositionList().get(i))).getToPosition(),
                            (((LayerPosition) cardJson.getChangedLayerJson().getLayerPositionList().get(i))).getFromPosition());
                    }
                    refreshLayerList();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(cardView, R.string.err_process_img, 0)
                    .show();
            }
            // This runs whether or not the try block completed. After a failure part-way through,
            // the partly applied state still becomes masterJson and is saved. The early return for
            // a zero card size is the one path inside the try that skips this.
            masterJson = cloneJson(cardJson);
            // This runs after the catch as well as after the layer reordering, so the layer list
            // is refreshed even when the restore failed part-way.
            refreshLayerList();
            isSaving = true;
            saveMasterJson("");
        }
    }

    /**
     * A raw AsyncTask: execute must receive the Bitmap as its first parameter, or the cast in
     * doInBackground fails on the background thread. As an inner class, the task holds a reference
     * to the fragment for as long as it runs.
     */
    final class SaveImageTask extends AsyncTask {

        private SaveImageTask() {
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            Object[] bitmapArr = objArr;
            // The file name is BusinessCardApplication.FILE_NAME_PREFIX followed by the local
            // time, formatted as day, month, four-digit year, an underscore, then 24-hour hours,
            // minutes and seconds. The resolution is one second, so two saves within the same
            // second produce the same name.
            return saveImageFile(EditorFragment.this,
                (Bitmap) bitmapArr[0],
                BusinessCardApplication.FILE_NAME_PREFIX + new SimpleDateFormat("ddMMyyyy_HHmmss",
                    Locale.getDefault()).format(new Date()));
        }

        /**
         * Runs on the UI thread. The progress dialog is hidden and finishSaving runs before
         * savedImagePath is set; onImageSaved then receives the new path.
         */
        protected void onPostExecute(Object str) {
            String str2 = (String) str;
            super.onPostExecute(str2);
            hideProgress();
            finishSaving(EditorFragment.this);
            savedImagePath = str2;
            onImageSaved(EditorFragment.this, savedImagePath);
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog stays visible for the whole
         * save.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.save_image_msg));
        }
    }

    /**
     * Uses the same Bitmap-first contract as SaveImageTask. On completion, it saves the snapshot
     * with the exported file's path and then resets the editor. It shows the loading indicator
     * rather than the progress dialog.
     */
    final class ExportImageTask extends AsyncTask {

        private ExportImageTask() {
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            Object[] bitmapArr = objArr;
            return exportImageFile(EditorFragment.this,
                (Bitmap) bitmapArr[0],
                BusinessCardApplication.FILE_NAME_PREFIX + new SimpleDateFormat("ddMMyyyy_HHmmss",
                    Locale.getDefault()).format(new Date()));
        }

        protected void onPostExecute(Object str) {
            String str2 = (String) str;
            super.onPostExecute(str2);
            hideProgress();
            saveMasterJson("file://".concat(String.valueOf(str2)));
            isSaving = false;
            resetEditor();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }
}
