package unnamed;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener, ImagePickerCallback, EditorCallback {
    CardJson template;

    private MyCardView cardView;
    private StickerView imageStickerView, textStickerView;
    private ImageView frameView, backgroundView, backgroundImage, addTextIcon, redoIcon, backButton, overlayView;

    /**
     * Static, so every instance of this fragment shares one value.
     */
    public static float scaleFactor;
    public int scale = 1;
    private ImageLoader imageLoader;

    private int layerIndex = 1;

    private Activity activity;

    int defaultColor = AppConstants.DEFAULT_COLOR;
    private String frameImagePath = "";
    private String backgroundImagePath = "";

    boolean autoSave = true;
    /**
     * Holds the CardJson objects as pushed, without copying them.
     */
    private ArrayList<CardJson> undoStack = new ArrayList<>();
    int idCounter = 0;

    StickerView stickerView;
    private CardJson masterJson;

    /**
     * Gives each of the three sticker views its own scale, remove and rotate icons. Then it lays
     * out the frame, background, sample image and the image, sticker and text layers from
     * cardJson. Nothing is built unless the activity is valid, and a null cardJson only sets up
     * the icons.
     */
    private void applySettings(CardJson cardJson) {
        // Ids restart at 1 on every call, even when the activity is not valid. One counter serves
        // the image, sticker and text layers together, so an id is unique across the three views
        // only within one load.
        idCounter = 0;
        if (ActivityUtils.isActivityValid(activity)) {
            Drawable scaleIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale);
            StickerIcon imageScaleIcon = new StickerIcon(scaleIcon, 3);
            imageScaleIcon.action = new ScaleAction();
            Drawable deleteIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_remove);
            StickerIcon imageRemoveIcon = new StickerIcon(deleteIcon, 0);
            imageRemoveIcon.action = new RemoveAction();
            Drawable rotateIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate);
            StickerIcon imageRotateIcon = new StickerIcon(rotateIcon, 2);
            imageRotateIcon.action = new RotateAction();

            List<StickerIcon> imageIcons = new ArrayList<>();
            imageIcons.add(imageScaleIcon);
            imageIcons.add(imageRemoveIcon);
            imageIcons.add(imageRotateIcon);

            scaleIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale);
            StickerIcon stickerScaleIcon = new StickerIcon(scaleIcon, 3);
            stickerScaleIcon.action = new ScaleAction();
            deleteIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_remove);
            StickerIcon stikcerRemoveIcon = new StickerIcon(deleteIcon, 0);
            stikcerRemoveIcon.action = new RemoveAction();

            List<StickerIcon> stickerIcons = new ArrayList<>();

            rotateIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate);
            StickerIcon stickerRotateIcon = new StickerIcon(rotateIcon, 2);
            stickerRotateIcon.action = new RotateAction();
            stickerIcons.add(stickerScaleIcon);
            stickerIcons.add(stikcerRemoveIcon);
            stickerIcons.add(stickerRotateIcon);

            // Each view gets its own StickerIcon objects; no icon instance is shared between
            // views.
            stickerView.setIcons(stickerIcons);
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.showIcons();
            stickerView.setLocked(false);
            stickerView.refresh();


            imageStickerView.setIcons(imageIcons);
            imageStickerView.setBackgroundColor(Color.TRANSPARENT);
            imageStickerView.showIcons();
            imageStickerView.setLocked(false);
            imageStickerView.refresh();


            scaleIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale);
            StickerIcon textScaleIcon = new StickerIcon(scaleIcon, 3);
            textScaleIcon.action = new ScaleAction();
            deleteIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_remove);
            StickerIcon textRemoveIcon = new StickerIcon(deleteIcon, 0);
            textRemoveIcon.action = new RemoveAction();
            rotateIcon = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate);
            StickerIcon textRotateIcon = new StickerIcon(rotateIcon, 2);
            textRotateIcon.action = new RotateAction();
            List<StickerIcon> textIcons = new ArrayList<>();
            textIcons.add(textScaleIcon);
            textIcons.add(textRemoveIcon);
            textIcons.add(textRotateIcon);
            textStickerView.setIcons(textIcons);
            textStickerView.setBackgroundColor(Color.TRANSPARENT);
            textStickerView.showIcons();
            textStickerView.setLocked(false);
            textStickerView.refresh();

            if (cardJson != null) {
                try {

                    // Relative image names point to the server for online templates and to the assets otherwise
                    if (cardJson.getFrameJson() != null
                            && cardJson.getFrameJson().getFrameImage() != null
                            && cardJson.getFrameJson().getFrameImage().length() > 0) {
                        if (cardJson.getFrameJson().getFrameImage().startsWith("http://") || cardJson.getFrameJson().getFrameImage().startsWith("https://")
                                || cardJson.getFrameJson().getFrameImage().startsWith("file://")) {

                            // frameImagePath keeps the resolved path, full URL included, not only
                            // the name from the JSON.
                            frameImagePath = cardJson.getFrameJson().getFrameImage();
                            loadIconImage(frameView, cardJson.getFrameJson().getFrameImage());
                        } else {
                            // getIsOffline() is unboxed, so a null value throws and the outer
                            // catch aborts all remaining layers. With 0 the name is taken as
                            // relative to BASE_IMAGE_URL; any other value passes it through
                            // unchanged.
                            if (cardJson.getIsOffline().intValue() == 0) {
                                frameImagePath = AppConstants.BASE_IMAGE_URL + cardJson.getFrameJson().getFrameImage();
                                loadIconImage(frameView, AppConstants.BASE_IMAGE_URL + cardJson.getFrameJson().getFrameImage());
                            } else {
                                frameImagePath = cardJson.getFrameJson().getFrameImage();
                                loadIconImage(frameView, cardJson.getFrameJson().getFrameImage());
                            }
                        }
                    }

                    if (cardJson.getBackgroundJson() != null) {
                        if (cardJson.getBackgroundJson().getBackgroundImage() != null
                                && cardJson.getBackgroundJson().getBackgroundImage().length() > 0) {
                            if (cardJson.getBackgroundJson().getBackgroundImage().startsWith("http://")
                                    || cardJson.getBackgroundJson().getBackgroundImage().startsWith("https://")
                                    || cardJson.getBackgroundJson().getBackgroundImage().startsWith("file://")) {
                                backgroundImagePath = cardJson.getBackgroundJson().getBackgroundImage();
                                loadIconImage(backgroundView, cardJson.getBackgroundJson().getBackgroundImage());
                            } else {
                                if (cardJson.getIsOffline().intValue() == 0) {
                                    backgroundImagePath = AppConstants.BASE_IMAGE_URL + cardJson.getBackgroundJson().getBackgroundImage();
                                    loadIconImage(backgroundView, AppConstants.BASE_IMAGE_URL + cardJson.getBackgroundJson().getBackgroundImage());
                                } else {
                                    backgroundImagePath = cardJson.getBackgroundJson().getBackgroundImage();
                                    loadIconImage(backgroundView, cardJson.getBackgroundJson().getBackgroundImage());
                                }
                            }
                        } else {
                            // Without a background image the previous bitmap is cleared. The
                            // colour is applied only when one is given; otherwise the earlier
                            // background colour stays. Color.parseColor throws on a malformed
                            // value, which lands in the outer catch.
                            backgroundView.setImageBitmap(null);
                            if (cardJson.getBackgroundJson().getBackgroundColor() != null && !cardJson.getBackgroundJson().getBackgroundColor().isEmpty()) {
                                backgroundView.setBackgroundColor(Color.parseColor(cardJson.getBackgroundJson().getBackgroundColor()));
                            }
                        }
                    }

                    // The sample image and its offline flag come from template, not from cardJson.
                    // Only relative names hide backgroundImage; absolute URLs leave its visibility
                    // as it was.
                    if (template.getSampleImg() != null && template.getSampleImg().length() > 0) {
                        if (template.getSampleImg().startsWith("http://") || template.getSampleImg().startsWith("https://")
                                || template.getSampleImg().startsWith("file://")) {
                            loadBackgroundImage(template.getSampleImg());
                        } else {
                            if (template.getIsOffline().intValue() == 0) {
                                loadBackgroundImage(AppConstants.BASE_IMAGE_URL + template.getSampleImg());
                            } else {
                                loadBackgroundImage(template.getSampleImg());
                            }
                            backgroundImage.setVisibility(View.GONE);
                        }
                    }

                    float width = cardJson.getWidth();
                    float height = cardJson.getHeight();

                    // A zero width or height returns from the whole method, not only this block.
                    // No sticker layer is filled, no shake plays and nothing is pushed onto
                    // undoStack. Checking here also keeps the ratio below from becoming infinity
                    // or NaN.
                    if (width == 0 || height == 0) {
                        Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    imageStickerView.setTemplateSize(width, height);
                    stickerView.setTemplateSize(width, height);
                    textStickerView.setTemplateSize(width, height);

                    // The aspect ratio of the card: for example, 1050 by 600 gives 1.75.
                    cardView.setCollageViewRatio((float) width / (float) height);

                    new StringBuilder("Screen Density: ").append(scaleFactor);


                    if (cardJson.getImageStickerJson() != null) {
                        ArrayList<ImageStickerJson> imageStickerJson = cardJson.getImageStickerJson();

                        if (imageStickerJson != null && imageStickerJson.size() > 0) {
                            new StringBuilder().append(imageStickerJson.toString());
                            for (ImageStickerJson imgStickData : imageStickerJson) {
                                if (imgStickData != null) {
                                    if (imgStickData.getImageStickerImage() != null && imgStickData.getImageStickerImage().length() > 0) {
                                        final float width1 = imgStickData.getWidth();
                                        final float height1 = imgStickData.getHeight();
                                        final float posX = imgStickData.getXPos();
                                        final float posY = imgStickData.getYPos();
                                        final double angle = imgStickData.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);
                                        Bitmap bitmap;
                                        // Local files are decoded on the calling thread and scaled
                                        // to the sticker's own size. If scaling yields null, the
                                        // entry is skipped without an id.
                                        if (imgStickData.getImageStickerImage().startsWith("file://")) {
                                            Bitmap bm = BitmapFactory.decodeFile(imgStickData.getImageStickerImage().replace("file://", ""));
                                            bitmap = BitmapUtil.scaleBitmap(bm, width1, height1);
                                            if (bitmap != null) {
                                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                                Sticker stk = new DrawableSticker(bitmapDrawable);
                                                idCounter++;
                                                // The id goes to the entry at the same index in
                                                // masterJson, so masterJson's lists must match
                                                // cardJson's in order and length. indexOf returns
                                                // the first equal element, so equal entries share
                                                // one index.
                                                masterJson.getImageStickerJson().get(imageStickerJson.indexOf(imgStickData)).setId(idCounter);
                                                stk.imagePath = imgStickData.getImageStickerImage();
                                                stk.setOpacity(imgStickData.getOpacity());
                                                // This passes the card's width and height plus
                                                // scaleFactor, not the sticker's size. The sticker's
                                                // size is already in its scaled bitmap.
                                                imageStickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                            }
                                        } else {
                                            if (imgStickData.getImageStickerImage().startsWith("http://") || imgStickData.getImageStickerImage().startsWith("https://")
                                                    || imgStickData.getImageStickerImage().startsWith("file://")) {
                                                // The load finishes later, so ids for remote
                                                // stickers are taken in completion order, not list
                                                // order. This is usually after the text stickers
                                                // below have taken theirs. The callback writes the
                                                // id into whatever masterJson refers to when it
                                                // runs, which may already be the object pushed onto
                                                // undoStack.
                                                imageLoader.load(imgStickData.getImageStickerImage(), new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onResourceReady(Object resource) {
                                                        return createSticker((Drawable) resource);
                                                    }

                                                    private boolean createSticker(Drawable resource) {
                                                        try {
                                                            Sticker stk = new DrawableSticker(resource, width1, height1);
                                                            idCounter++;
                                                            masterJson.getImageStickerJson().get(imageStickerJson.indexOf(imgStickData)).setId(idCounter);
                                                            stk.imagePath = imgStickData.getImageStickerImage();
                                                            stk.setOpacity(imgStickData.getOpacity());
                                                            imageStickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Always false, also when building the sticker
                                                        // threw. The error is only printed, and that entry
                                                        // gets no sticker and no id.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        // A failed load adds nothing, shows nothing and
                                                        // leaves the entry's id unset.
                                                        return false;
                                                    }
                                                }, new ImageErrorListener() {
                                                    @Override
                                                    public void onError(Object errorImage, ImageTransition errorTransition) {

                                                    }
                                                }, LoadPriority.IMMEDIATE);
                                            } else {
                                                if (cardJson.getIsOffline().intValue() == 0) {
                                                    new StringBuilder("Image Sticker : ").append(AppConstants.BASE_IMAGE_URL).append(imgStickData.getImageStickerImage());
                                                    imageLoader.load(AppConstants.BASE_IMAGE_URL + imgStickData.getImageStickerImage(), new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return createSticker((Drawable) resource);
                                                        }

                                                        private boolean createSticker(Drawable resource) {
                                                            try {
                                                                Sticker stk = new DrawableSticker(resource, width1, height1);
                                                                idCounter++;
                                                                masterJson.getImageStickerJson().get(imageStickerJson.indexOf(imgStickData)).setId(idCounter);
                                                                stk.imagePath = imgStickData.getImageStickerImage();
                                                                stk.setOpacity(imgStickData.getOpacity());
                                                                imageStickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }
                                                    }, new ImageErrorListener() {
                                                        @Override
                                                        public void onError(Object errorImage, ImageTransition errorTransition) {

                                                        }
                                                    }, LoadPriority.IMMEDIATE);

                                                } else {
                                                    // A missing asset throws here and jumps to the outer
                                                    // catch, so every later entry and layer is skipped,
                                                    // including all text stickers. Asset stickers pass
                                                    // true as the last argument, while loaded and file
                                                    // stickers pass false.
                                                    Sticker stk = new DrawableSticker(Drawable.createFromStream(activity.getAssets().open(imgStickData.getImageStickerImage()), null), width1, height1);
                                                    idCounter++;
                                                    masterJson.getImageStickerJson().get(imageStickerJson.indexOf(imgStickData)).setId(idCounter);
                                                    stk.imagePath = imgStickData.getImageStickerImage();
                                                    stk.setOpacity(imgStickData.getOpacity());
                                                    imageStickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (cardJson.getStickerJson() != null) {
                        ArrayList<StickerJson> stickerJson = cardJson.getStickerJson();
                        if (stickerJson != null && stickerJson.size() > 0) {
                            new StringBuilder().append(stickerJson.toString());
                            for (StickerJson stickData : stickerJson) {
                                if (stickData != null) {
                                    if (stickData.getStickerImage() != null && stickData.getStickerImage().length() > 0) {
                                        final float width1 = stickData.getWidth();
                                        final float height1 = stickData.getHeight();
                                        final float posX = stickData.getXPos();
                                        final float posY = stickData.getYPos();
                                        final double angle = stickData.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);
                                        Bitmap bitmap;
                                        if (stickData.getStickerImage().startsWith("file://")) {
                                            Bitmap bm = BitmapFactory.decodeFile(stickData.getStickerImage().replace("file://", ""));
                                            bitmap = BitmapUtil.scaleBitmap(bm, width1, height1);
                                            if (bitmap != null) {
                                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                                Sticker stk = new DrawableSticker(bitmapDrawable);
                                                idCounter++;
                                                masterJson.getStickerJson().get(stickerJson.indexOf(stickData)).setId(idCounter);
                                                stk.imagePath = stickData.getStickerImage();
                                                stk.setOpacity(stickData.getOpacity());
                                                // The colour flag is written back into cardJson's
                                                // entry, not into masterJson. A null or empty colour
                                                // disables colour change and leaves colorValue
                                                // untouched.
                                                stickData.setStickerColorChange(stickData.getColor() != null && !stickData.getColor().isEmpty());
                                                stk.colorChangeEnabled = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                stk.visible = stickData.getStickerVisible();
                                                if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                    new StringBuilder("Sticker Color 1 : ").append(stickData.getColor());
                                                    stk.colorValue = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
                                                }
                                                stickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                            }
                                        } else {
                                            // Works as in the image layer: the id is taken when
                                            // the load completes, after the synchronous stickers
                                            // have taken theirs.
                                            if (stickData.getStickerImage().startsWith("http://") || stickData.getStickerImage().startsWith("https://")
                                                    || stickData.getStickerImage().startsWith("file://")) {
                                                imageLoader.load(stickData.getStickerImage(), new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onResourceReady(Object resource) {
                                                        return createSticker((Drawable) resource);
                                                    }

                                                    private boolean createSticker(Drawable resource) {
                                                        try {
                                                            Sticker stk = new DrawableSticker(resource, width1, height1);
                                                            idCounter++;
                                                            masterJson.getStickerJson().get(stickerJson.indexOf(stickData)).setId(idCounter);
                                                            stk.imagePath = stickData.getStickerImage();
                                                            stk.setOpacity(stickData.getOpacity());
                                                            stickData.setStickerColorChange(stickData.getColor() != null && !stickData.getColor().isEmpty());
                                                            stk.colorChangeEnabled = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                            stk.visible = stickData.getStickerVisible();
                                                            if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                                new StringBuilder("Sticker Color 2 : ").append(stickData.getColor());
                                                                stk.colorValue = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
                                                            }
                                                            stickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new ImageErrorListener() {
                                                    @Override
                                                    public void onError(Object errorImage, ImageTransition errorTransition) {

                                                    }
                                                }, LoadPriority.IMMEDIATE);
                                            } else {
                                                if (cardJson.getIsOffline().intValue() == 0) {
                                                    new StringBuilder("Logo : ").append(AppConstants.BASE_IMAGE_URL).append(stickData.getStickerImage());
                                                    imageLoader.load(AppConstants.BASE_IMAGE_URL + stickData.getStickerImage(), new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return createSticker((Drawable) resource);
                                                        }

                                                        private boolean createSticker(Drawable resource) {
                                                            try {
                                                                Sticker stk = new DrawableSticker(resource, width1, height1);
                                                                idCounter++;
                                                                masterJson.getStickerJson().get(stickerJson.indexOf(stickData)).setId(idCounter);
                                                                stk.imagePath = stickData.getStickerImage();
                                                                stk.setOpacity(stickData.getOpacity());
                                                                stickData.setStickerColorChange(stickData.getColor() != null && !stickData.getColor().isEmpty());
                                                                stk.colorChangeEnabled = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                                stk.visible = stickData.getStickerVisible();
                                                                if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                                    new StringBuilder("Sticker Color 3 : ").append(stickData.getColor());
                                                                    stk.colorValue = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
                                                                }
                                                                stickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }
                                                    }, new ImageErrorListener() {
                                                        @Override
                                                        public void onError(Object errorImage, ImageTransition errorTransition) {

                                                        }
                                                    }, LoadPriority.IMMEDIATE);

                                                } else {
                                                    Sticker stk = new DrawableSticker(Drawable.createFromStream(activity.getAssets().open(stickData.getStickerImage()), null), width1, height1);
                                                    idCounter++;
                                                    masterJson.getStickerJson().get(stickerJson.indexOf(stickData)).setId(idCounter);
                                                    stk.imagePath = stickData.getStickerImage();
                                                    stk.setOpacity(stickData.getOpacity());
                                                    stickData.setStickerColorChange(stickData.getColor() != null && !stickData.getColor().isEmpty());
                                                    stk.colorChangeEnabled = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                    stk.visible = stickData.getStickerVisible();
                                                    if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                        new StringBuilder("Sticker Color 4 : ").append(stickData.getColor());
                                                        stk.colorValue = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
                                                    }
                                                    stickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, true);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // Text entries with null or empty text are skipped and take no id. Text
                    // stickers are built synchronously, so their ids follow straight after those
                    // of the local and asset stickers.
                    if (cardJson.getTextJson() != null) {
                        ArrayList<TextJson> textJson = cardJson.getTextJson();
                        for (TextJson textData : textJson) {
                            if (textData != null && textData.getText() != null && textData.getText().length() > 0) {
                                if (textData.getXPos() != null && textData.getYPos() != null) {
                                    new StringBuilder().append(textData.toString());
                                    TextSticker textSticker = buildTextSticker(textData);
                                    float posX = textData.getXPos();
                                    float posY = textData.getYPos();
                                    double angle = textData.getAngle();
                                    new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);
                                    idCounter++;
                                    masterJson.getTextJson().get(textJson.indexOf(textData)).setId(idCounter);
                                    // Unlike the image and sticker layers, no scaleFactor is
                                    // passed here.
                                    textStickerView.addTextSticker(textSticker, idCounter, posX, posY, width, height, angle);
                                } else {
                                    // Without a position the sticker is placed by its saved matrix
                                    TextSticker textSticker = buildTextSticker(textData);
                                    Matrix matrix = new Matrix();
                                    // Matrix.setValues needs at least nine values. Fewer, or null,
                                    // throws into the catch below and drops the remaining text
                                    // entries.
                                    matrix.setValues(textData.getValues());
                                    textSticker.applyMatrix(matrix);
                                    idCounter++;
                                    masterJson.getTextJson().get(textJson.indexOf(textData)).setId(idCounter);
                                    textStickerView.addMatrixTextSticker(textSticker, idCounter);
                                    new StringBuilder("TextSticker json").append(matrix.toString());
                                }
                            }
                        }
                    }
                } catch (Throwable exception) {
                    exception.printStackTrace();
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                }
                // The shake has its own try so that an animation failure cannot stop the undo
                // push. Only the text and sticker layers shake, each for 700 ms repeated twice.
                try {
                    YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(textStickerView);
                    YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(stickerView);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                new StringBuilder("Master Json : ").append(masterJson.toString());
                // The stack stores the masterJson reference, not a copy, so later setId calls from
                // pending loads change this entry. One entry is added per call, and only when
                // cardJson is not null and the size check passed.
                undoStack.add(masterJson);
            }
        }
    }

    /**
     * Runs exportImage off the UI thread. onPreExecute and onPostExecute run on the UI thread and
     * keep the progress dialog shown in between. The private constructor means only the enclosing
     * fragment creates it.
     */
    final class ExportImageTask extends AsyncTask<Bitmap, String, String> {
        private ExportImageTask() {

        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // The name is day, month, year, underscore, hour, minute, second, so two exports
            // started in the same second get the same name.
            String uniqueId = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            // Must be executed with at least one bitmap; only the first is used.
            return exportImage(bitmaps[0], BusinessCardApplication.SAVE_FOLDER + uniqueId);
        }

        @Override
        protected void onPostExecute(String imageUri) {
            super.onPostExecute(imageUri);
            hideProgressDialog();
            saveMasterJson("file://".concat(String.valueOf(imageUri)));
            // isSaving is cleared only after the JSON is saved and before the editor is reset.
            isSaving = false;
            resetEditor();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }


    /**
     * Uses the same naming as ExportImageTask but calls saveImage, then removes all fragments and
     * reports the path.
     */
    final class SaveImageTask extends AsyncTask<Bitmap, String, String> {
        private SaveImageTask() {

        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String uniqueId = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            // Must be executed with at least one bitmap; only the first is used.
            return saveImage(bitmaps[0], BusinessCardApplication.SAVE_FOLDER + uniqueId);
        }

        @Override
        protected void onPostExecute(String imageUri) {
            super.onPostExecute(imageUri);
            hideProgressDialog();
            // Fragments are removed before savedImagePath is set, so onImageSaved runs after
            // removeAllFragments. The path it receives may be null.
            removeAllFragments();
            savedImagePath = imageUri;
            onImageSaved(imageUri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressMessage(getString(R.string.save_image_msg));
        }
    }
}
