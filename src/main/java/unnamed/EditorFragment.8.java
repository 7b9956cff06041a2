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
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {
    /**
     * Static, so every EditorFragment shares one value. restoreFromJson passes it to every
     * addStickerAt call.
     */
    public static float scaleFactor;

    private Activity activity;
    private ImageLoader imageLoader;
    private MyCardView cardView;
    private ImageView redoIcon,
            undoIcon,
            addImageIcon,
            addLogoIcon,
            backgroundView;


    private StickerView imageStickerView,
            textStickerView;
    StickerView stickerView;


    private int stateCode = 1;
    private String backgroundImagePath = "";
    CardJson template;
    int idCounter = 0;
    int defaultColor = AppConstants.DEFAULT_COLOR;

    public int scale = 1;
    /**
     * Replaced wholesale by setAllValues when a layer change is restored.
     */
    LayerPosition layerState = new LayerPosition();
    boolean autoSave = true;


    /**
     * Writes a design preview off the main thread, then records it in the master JSON and resets
     * the editor.
     */
    final class ExportImageTask extends AsyncTask<Bitmap, Void, String> {
        private ExportImageTask() {}

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected final String doInBackground(Bitmap... bitmapArr) {
            // File names follow ddMMyyyy_HHmmss, so they are unique only to the second. Two
            // exports within the same second get the same base path.
            return saveDesignPreview(bitmapArr[0], BusinessCardApplication.SAVE_IMAGE_PATH + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date()));
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressBar();
            saveMasterJson("file://" + result);
            // Cleared only after the master JSON has been written, and before the editor is reset.
            isSaving = false;
            resetEditor();

        }
    }

    /**
     * Saves the finished image while showing a progress message, then displays the saved file.
     */
    final class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        private SaveImageTask() {}

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBarWithMessage(getString(R.string.save_image_msg));
        }

        @Override
        protected final String doInBackground(Bitmap... bitmapArr) {
            // File names follow ddMMyyyy_HHmmss, so they are unique only to the second. Two saves
            // within the same second get the same base path.
            return saveImage(bitmapArr[0], BusinessCardApplication.SAVE_IMAGE_PATH + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date()));
        }

        @Override
        protected final void onPostExecute(final String result) {
            super.onPostExecute(result);
            hideProgressBar();
            onImageSaved();
            // Set after onImageSaved has run and before showSavedImage receives the same path.
            savedImagePath = result;
            showSavedImage(result);
        }
    }

    // Applies one undo/redo state: background, image stickers, stickers, text stickers and layer order.
    private void restoreFromJson(CardJson jsonObj) {
        Gson gson = new Gson();
        new StringBuilder("Getting json for REDO : ").append(gson.toJson(jsonObj));
        // A null state does nothing and shows no message.
        if (jsonObj != null) {
            try {
                //                    Background Update
                if (jsonObj.getChangedBackgroundJson() != null) {
                    if (jsonObj.getChangedBackgroundJson().getBackgroundImage() != null && jsonObj.getChangedBackgroundJson().getBackgroundImage().length() > 0) {
                        if (jsonObj.getChangedBackgroundJson().getBackgroundImage().startsWith("http://") || jsonObj.getChangedBackgroundJson().getBackgroundImage().startsWith("https://")) {
                            backgroundImagePath = jsonObj.getChangedBackgroundJson().getBackgroundImage();
                            loadIconImage(backgroundView, jsonObj.getChangedBackgroundJson().getBackgroundImage());
                        } else if (jsonObj.getChangedBackgroundJson().getBackgroundImage().startsWith("file://")) {
                            backgroundImagePath = jsonObj.getChangedBackgroundJson().getBackgroundImage();
                            loadIconImage(backgroundView, jsonObj.getChangedBackgroundJson().getBackgroundImage());
                        } else {
                            // Bare names get IMAGE_BASE_URL only when getIsOffline() is 0.
                            // Otherwise they are passed on unchanged.
                            if (jsonObj.getIsOffline() == 0) {
                                backgroundImagePath = AppConstants.IMAGE_BASE_URL + jsonObj.getChangedBackgroundJson().getBackgroundImage();
                                loadIconImage(backgroundView, AppConstants.IMAGE_BASE_URL + jsonObj.getChangedBackgroundJson().getBackgroundImage());
                            } else {
                                backgroundImagePath = jsonObj.getChangedBackgroundJson().getBackgroundImage();
                                loadIconImage(backgroundView, jsonObj.getChangedBackgroundJson().getBackgroundImage());
                            }
                        }
                    } else {
                        // With no background image, the bitmap is cleared so the colour fill
                        // shows. Color.parseColor throws on a null or unparsable string, and the
                        // outer catch reports that.
                        backgroundView.setImageBitmap(null);
                        backgroundView.setBackgroundColor(Color.parseColor(jsonObj.getChangedBackgroundJson().getBackgroundColor()));
                    }
                    applyJsonChange(12, jsonObj);
                }

                // This is the card size of the restored state. The image callbacks below capture
                // it to place stickers after they load.
                float width = jsonObj.getWidth();
                float height = jsonObj.getHeight();
                // A zero size would break the ratio below and the sticker sizing. By this point
                // the background section has already been applied and reported. Stickers, text,
                // layers and refreshLayerList are skipped.
                if (width == 0 || height == 0) {
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }
                // All three sticker layers get the same size before any sticker below is added or
                // placed.
                imageStickerView.setViewSize(width, height);
                stickerView.setViewSize(width, height);
                textStickerView.setViewSize(width, height);

                // This is the card's aspect ratio. For example, a 600 by 400 card gives 1.5.
                cardView.setCollageViewRatio(width / height);

                new StringBuilder("Screen Density: ").append(scaleFactor);
                ArrayList<StickerJson> list;
                if (jsonObj.getChangedImageStickerJson() != null) {
                    ImageStickerJson json = jsonObj.getChangedImageStickerJson();
                    // Only entries flagged as re-edited with a non-null status are replayed. Any
                    // other status value matches no case and has no effect.
                    if (json != null && json.getReEdited() && json.getStatus() != null)
                        switch (json.getStatus()) {
                            // Status 4 makes this id the current sticker and loads the image into
                            // it, instead of recreating the sticker.
                            case 4: {
                                imageStickerView.setCurrentSticker(json.getId());
                                loadStickerImage(json.getImageStickerImage(), imageStickerView);
                                applyJsonChange(1, jsonObj);
                            }
                            break;
                            case 3: {
                                imageStickerView.removeSticker(json.getId());
                                applyJsonChange(2, jsonObj);
                            }
                            break;
                            case 2: {
                                // Status 2 only touches a sticker that already exists under this
                                // id.
                                if (imageStickerView.getSticker(json.getId()) != null) {
                                    if (json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                                        String path = json.getImageStickerImage();
                                        // These getters unbox into primitives. Other branches test
                                        // the same fields for null, so a null here throws and ends
                                        // in the outer catch, which shows the error snackbar. The
                                        // locals also give the anonymous callbacks below
                                        // effectively final values to capture.
                                        float stickerWidth = json.getWidth();
                                        float stickerHeight = json.getHeight();
                                        float realPosX = json.getXPos();
                                        float realPosY = json.getYPos();
                                        double stickerAngle = json.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(realPosX).append("*").append(realPosY);

                                        if (path.startsWith("file://")) {

                                            String mImagePath = json.getImageStickerImage();
                                            mImagePath = mImagePath.replace("file://", "");
                                            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                                            bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight); // Image Sticker Width Height
                                            if (bitmap != null) {
                                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                                // Removal waits until a decoded bitmap exists. If
                                                // decodeFile cannot read the file, the previous
                                                // sticker with this id is left in place.
                                                imageStickerView.removeSticker(json.getId());

                                                Sticker imageSticker = new DrawableSticker(drawable);
                                                imageSticker.imagePath = json.getImageStickerImage();
                                                imageSticker.setOpacity(json.getOpacity());

                                                imageStickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                            }
                                        } else if (!(path.startsWith("http://") || path.startsWith("https://"))) {
                                            if (jsonObj.getIsOffline() == 0) {
                                                new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL).append(json.getImageStickerImage());
                                                imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + json.getImageStickerImage(), new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onResourceReady(Object result) {
                                                        return bindDrawable((Drawable) result);
                                                    }

                                                    private boolean bindDrawable(Drawable result) {
                                                        try {
                                                            // This runs later on the loader's callback, after
                                                            // restoreFromJson has returned, so the outer catch
                                                            // no longer covers it and the binding needs its own
                                                            // try. The old sticker is removed only here, so if
                                                            // the load fails the previous sticker stays on the
                                                            // canvas.
                                                            imageStickerView.removeSticker(json.getId());
                                                            Sticker imageSticker = new DrawableSticker(result, stickerWidth, stickerHeight);
                                                            imageSticker.imagePath = json.getImageStickerImage();
                                                            imageSticker.setOpacity(json.getOpacity());

                                                            imageStickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                        } catch (Throwable e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        // Returns false whether or not binding succeeded.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new ImageErrorListener() {
                                                    @Override
                                                    public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                                    }
                                                }, LoadPriority.IMMEDIATE);
                                            } else {
                                                // Offline bare names are read from the app assets on
                                                // the calling thread. An IOException from open ends
                                                // the whole restore through the outer catch. This
                                                // branch is the only one that passes true as the
                                                // last addStickerAt argument.
                                                AssetManager am = activity.getAssets();
                                                InputStream is = am.open(json.getImageStickerImage());
                                                Drawable drawable = Drawable.createFromStream(is, null);

                                                Sticker imageSticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                imageStickerView.removeSticker(json.getId());

                                                imageSticker.imagePath = json.getImageStickerImage();
                                                imageSticker.setOpacity(json.getOpacity());

                                                imageStickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, true);
                                            }
                                        } else {
                                            imageLoader.loadImage(json.getImageStickerImage(), new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object result) {
                                                    return bindDrawable((Drawable) result);
                                                }

                                                private boolean bindDrawable(Drawable result) {
                                                    try {
                                                        imageStickerView.removeSticker(json.getId());
                                                        Sticker imageSticker = new DrawableSticker(result, stickerWidth, stickerHeight);
                                                        imageSticker.imagePath = json.getImageStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());

                                                        imageStickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                    } catch (Throwable e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new ImageErrorListener() {
                                                @Override
                                                public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                                }
                                            }, LoadPriority.IMMEDIATE);
                                        }
                                    }
                                    // This is reached as soon as a load has been started, so for
                                    // remote images the change is applied before the replacement
                                    // sticker is bound. It also runs when the image path is empty,
                                    // and the sticker is then left untouched. It is skipped
                                    // entirely when no sticker with this id exists.
                                    applyJsonChange(3, jsonObj);
                                }
                            }
                            break;
                            case 1: {
                                String path = json.getImageStickerImage();

                                // A null path throws here and is handled by the outer catch.
                                // Non-URL paths go through ImageUtils.resolveImagePath. Unlike
                                // status 2, nothing is removed before the add, and getIsOffline()
                                // is not consulted.
                                if (!(path.startsWith("http://") || path.startsWith("https://"))) {

                                    imageLoader.loadImage(ImageUtils.resolveImagePath(path), new ImageLoadCallback() {
                                        @Override
                                        public boolean onResourceReady(Object result) {
                                            return bindDrawable((Drawable) result);
                                        }

                                        private boolean bindDrawable(Drawable result) {
                                            new StringBuilder("Logo Ready : ").append(result.getIntrinsicWidth()).append("*").append(result.getIntrinsicHeight());
                                            try {
                                                // A stored position, size and angle are used only
                                                // when all five values are present. Otherwise the
                                                // sticker is added by id with no placement.
                                                if (json.getXPos() != null && json.getYPos() != null && json.getHeight() != null && json.getWidth() != null && json.getAngle() != null) {
                                                    Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                    imageSticker.imagePath = json.getImageStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());

                                                    imageStickerView.addStickerAt(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                } else {
                                                    Sticker imageSticker = new DrawableSticker(result);
                                                    imageSticker.imagePath = json.getImageStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());
                                                    imageStickerView.addSticker(imageSticker, json.getId());
                                                }
                                            } catch (Exception e) {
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
                                        public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                        }
                                    }, LoadPriority.IMMEDIATE);
                                } else if ((path.startsWith("http://") || path.startsWith("https://"))) {
                                    imageLoader.loadImage(json.getImageStickerImage(), new ImageLoadCallback() {
                                        @Override
                                        public boolean onResourceReady(Object result) {
                                            return bindDrawable((Drawable) result);
                                        }

                                        private boolean bindDrawable(Drawable result) {
                                            new StringBuilder("Logo Ready : ").append(result.getIntrinsicWidth()).append("*").append(result.getIntrinsicHeight());
                                            try {
                                                if (json.getXPos() != null && json.getYPos() != null && json.getHeight() != null && json.getWidth() != null && json.getAngle() != null) {
                                                    Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                    imageSticker.imagePath = json.getImageStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());

                                                    imageStickerView.addStickerAt(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                } else {
                                                    Sticker imageSticker = new DrawableSticker(result);
                                                    imageSticker.imagePath = json.getImageStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());
                                                    imageStickerView.addSticker(imageSticker, json.getId());
                                                }
                                            } catch (Exception e) {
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
                                        public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                        }
                                    }, LoadPriority.IMMEDIATE);
                                }
                                applyJsonChange(0, jsonObj);
                            }
                            break;
                        }
                }
                if (jsonObj.getChangedStickerJson() != null) {
                    StickerJson json = jsonObj.getChangedStickerJson();
                    // Only entries flagged as re-edited with a non-null status are replayed. Any
                    // other status value matches no case and has no effect.
                    if (json != null && json.getReEdited() && json.getStatus() != null)
                        switch (json.getStatus()) {
                            case 4: {
                                stickerView.setCurrentSticker(json.getId());
                                loadStickerImage(json.getStickerImage(), stickerView);
                                applyJsonChange(5, jsonObj);
                            }
                            break;
                            case 3: {
                                stickerView.removeSticker(json.getId());
                                applyJsonChange(6, jsonObj);
                            }
                            break;
                            case 2: {
                                // Status 2 only touches a sticker that already exists under this
                                // id.
                                if (stickerView.getSticker(json.getId()) != null) {
                                    if (json.getStickerImage() != null && json.getStickerImage().length() > 0) {
                                        String path = json.getStickerImage();
                                        float stickerWidth = json.getWidth();
                                        float stickerHeight = json.getHeight();
                                        float realPosX = json.getXPos();
                                        float realPosY = json.getYPos();
                                        double stickerAngle = json.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(realPosX).append("*").append(realPosY);

                                        if (path.startsWith("file://")) {

                                            String mImagePath = json.getStickerImage();
                                            mImagePath = mImagePath.replace("file://", "");
                                            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                                            bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight); // Image Sticker Width Height
                                            if (bitmap != null) {
                                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                                stickerView.removeSticker(json.getId());

                                                Sticker imageSticker = new DrawableSticker(drawable);
                                                imageSticker.imagePath = json.getStickerImage();
                                                imageSticker.setOpacity(json.getOpacity());
                                                imageSticker.colorChange = json.getStickerColorChange();
                                                imageSticker.visible = json.getStickerVisible();
                                                //                        Color
                                                if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                    new StringBuilder("REDO Sticker Color Change 3 :").append(ActivityUtils.formatColor(json.getColor()));
                                                    imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                }

                                                stickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                            }
                                        } else if (!(path.startsWith("http://") || path.startsWith("https://"))) {
                                            if (jsonObj.getIsOffline() == 0) {
                                                new StringBuilder("Image Sticker : ").append(AppConstants.IMAGE_BASE_URL).append(json.getStickerImage());
                                                imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + json.getStickerImage(), new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onResourceReady(Object result) {
                                                        return bindDrawable((Drawable) result);
                                                    }

                                                    private boolean bindDrawable(Drawable result) {
                                                        try {
                                                            stickerView.removeSticker(json.getId());
                                                            Sticker imageSticker = new DrawableSticker(result, stickerWidth, stickerHeight);
                                                            imageSticker.imagePath = json.getStickerImage();
                                                            imageSticker.setOpacity(json.getOpacity());
                                                            imageSticker.colorChange = json.getStickerColorChange();
                                                            imageSticker.visible = json.getStickerVisible();
                                                            //                        Color
                                                            if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                                new StringBuilder("REDO Sticker Color Change 5 :").append(ActivityUtils.formatColor(json.getColor()));
                                                                imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                            }
                                                            stickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                        } catch (Throwable e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new ImageErrorListener() {
                                                    @Override
                                                    public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                                    }
                                                }, LoadPriority.IMMEDIATE);
                                            } else {
                                                // Offline bare names are read from the app assets on
                                                // the calling thread. An IOException from open ends
                                                // the whole restore through the outer catch. This
                                                // branch is the only one that passes true as the
                                                // last addStickerAt argument.
                                                AssetManager am = activity.getAssets();
                                                InputStream is = am.open(json.getStickerImage());
                                                Drawable drawable = Drawable.createFromStream(is, null);

                                                Sticker imageSticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                stickerView.removeSticker(json.getId());

                                                imageSticker.imagePath = json.getStickerImage();
                                                imageSticker.setOpacity(json.getOpacity());
                                                imageSticker.colorChange = json.getStickerColorChange();
                                                imageSticker.visible = json.getStickerVisible();
                                                //                        Color
                                                if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                    new StringBuilder("REDO Sticker Color Change 6 :").append(ActivityUtils.formatColor(json.getColor()));
                                                    imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                }
                                                stickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, true);
                                            }
                                        } else {
                                            imageLoader.loadImage(json.getStickerImage(), new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object result) {
                                                    return bindDrawable((Drawable) result);
                                                }

                                                private boolean bindDrawable(Drawable result) {
                                                    try {
                                                        stickerView.removeSticker(json.getId());
                                                        Sticker imageSticker = new DrawableSticker(result, stickerWidth, stickerHeight);
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            new StringBuilder("REDO Sticker Color Change 4 :").append(ActivityUtils.formatColor(json.getColor()));
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addStickerAt(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                    } catch (Throwable e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new ImageErrorListener() {
                                                @Override
                                                public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                                }
                                            }, LoadPriority.IMMEDIATE);
                                        }
                                    }
                                    applyJsonChange(7, jsonObj);
                                }
                            }
                            break;
                            case 1: {
                                String path = json.getStickerImage();

                                if (!(path.startsWith("http://") || path.startsWith("https://"))) {
                                    if (path.startsWith("file://")) {
                                        imageLoader.loadImage(ImageUtils.resolveImagePath(path), new ImageLoadCallback() {
                                            @Override
                                            public boolean onResourceReady(Object result) {
                                                return bindDrawable((Drawable) result);
                                            }

                                            private boolean bindDrawable(Drawable result) {
                                                new StringBuilder("Logo Ready : ").append(result.getIntrinsicWidth()).append("*").append(result.getIntrinsicHeight());
                                                try {
                                                    if (json.getXPos() != null && json.getYPos() != null && json.getWidth() != null && json.getHeight() != null && json.getAngle() != null) {
                                                        Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            new StringBuilder("REDO Sticker Color Change 2 :").append(ActivityUtils.formatColor(json.getColor()));
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addStickerAt(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                    } else {
                                                        Sticker imageSticker = new DrawableSticker(result);
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            new StringBuilder("REDO Sticker Color Change 2 :").append(ActivityUtils.formatColor(json.getColor()));
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addSticker(imageSticker, json.getId());
                                                    }
                                                } catch (Exception e) {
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
                                            public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    } else {
                                        // Bare names are always prefixed with IMAGE_BASE_URL here,
                                        // whatever getIsOffline() returns.
                                        imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + json.getStickerImage(), new ImageLoadCallback() {
                                            @Override
                                            public boolean onResourceReady(Object result) {
                                                return bindDrawable((Drawable) result);
                                            }

                                            private boolean bindDrawable(Drawable result) {
                                                new StringBuilder("Logo Ready : ").append(result.getIntrinsicWidth()).append("*").append(result.getIntrinsicHeight());
                                                try {
                                                    if (json.getXPos() != null && json.getYPos() != null && json.getWidth() != null && json.getHeight() != null && json.getAngle() != null) {
                                                        Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            new StringBuilder("REDO Sticker Color Change 2 :").append(ActivityUtils.formatColor(json.getColor()));
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addStickerAt(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                    } else {
                                                        Sticker imageSticker = new DrawableSticker(result);
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            new StringBuilder("REDO Sticker Color Change 2 :").append(ActivityUtils.formatColor(json.getColor()));
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addSticker(imageSticker, json.getId());
                                                    }
                                                } catch (Exception e) {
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
                                            public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    }
                                } else {
                                    imageLoader.loadImage(json.getStickerImage(), new ImageLoadCallback() {
                                        @Override
                                        public boolean onResourceReady(Object result) {
                                            return bindDrawable((Drawable) result);
                                        }

                                        private boolean bindDrawable(Drawable result) {
                                            new StringBuilder("Logo Ready : ").append(result.getIntrinsicWidth()).append("*").append(result.getIntrinsicHeight());
                                            try {
                                                if (json.getXPos() != null && json.getYPos() != null && json.getWidth() != null && json.getHeight() != null && json.getAngle() != null) {
                                                    Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                    imageSticker.imagePath = json.getStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());
                                                    imageSticker.colorChange = json.getStickerColorChange();
                                                    imageSticker.visible = json.getStickerVisible();
                                                    //                        Color
                                                    if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                        new StringBuilder("REDO Sticker Color Change 1 :").append(ActivityUtils.formatColor(json.getColor()));
                                                        imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                    }
                                                    stickerView.addStickerAt(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                } else {
                                                    Sticker imageSticker = new DrawableSticker(result);
                                                    imageSticker.imagePath = json.getStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());
                                                    imageSticker.colorChange = json.getStickerColorChange();
                                                    imageSticker.visible = json.getStickerVisible();
                                                    //                        Color
                                                    if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                        new StringBuilder("REDO Sticker Color Change 1 :").append(ActivityUtils.formatColor(json.getColor()));
                                                        imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                    }
                                                    stickerView.addSticker(imageSticker, json.getId());
                                                }
                                            } catch (Exception e) {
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
                                        public void onResourceReady(Object errorImage, ImageTransition imageTransition) {

                                        }
                                    }, LoadPriority.IMMEDIATE);
                                }
                                applyJsonChange(4, jsonObj);
                            }
                            break;
                        }
                }

                if (jsonObj.getChangedTextJson() != null) {
                    TextJson textJson = jsonObj.getChangedTextJson();
                    // Text changes with null or empty text are skipped even when a status is set.
                    if (textJson != null && textJson.getText() != null && textJson.getText().length() > 0 && textJson.getReEdited() && textJson.getStatus() != null)
                        switch (textJson.getStatus()) {
                            //                        Text Sticker Added
                            case 1: {
                                TextSticker textSticker = buildTextSticker(textJson);
                                Matrix matrix = new Matrix();
                                float[] matValues = textJson.getValues();
                                // Matrix.setValues reads nine values. A shorter array throws, and
                                // the outer catch shows the error snackbar.
                                matrix.setValues(matValues);
                                textSticker.setMatrix(matrix);
                                textStickerView.addTextSticker(textSticker, textJson.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                                applyJsonChange(8, jsonObj);
                            }
                            break;
                            //                        Text Sticker removed
                            case 3: {
                                textStickerView.removeSticker(textJson.getId());
                                applyJsonChange(10, jsonObj);
                            }
                            break;
                            //                        Text Sticker Edited
                            case 2: {
                                // The edited sticker is rebuilt from textJson and re-added under
                                // the same id, rather than being changed in place.
                                textStickerView.removeSticker(textJson.getId());
                                TextSticker textSticker = buildTextSticker(textJson);
                                Matrix matrix = new Matrix();
                                float[] matValues = textJson.getValues();
                                matrix.setValues(matValues);
                                textSticker.setMatrix(matrix);
                                textStickerView.addTextSticker(textSticker, textJson.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                                applyJsonChange(11, jsonObj);
                            }
                            break;
                        }
                }

                if (jsonObj.getChangedLayerJson() != null) {
                    // A null or empty move list leaves both the stickerView order and layerState
                    // unchanged.
                    if (jsonObj.getChangedLayerJson().getLayerPositionList() != null && jsonObj.getChangedLayerJson().getLayerPositionList().size() != 0) {
                        list = jsonObj.getStickerJson();
                        // This is a shallow copy, so subLayerList never reorders the list held by
                        // jsonObj.
                        list = (ArrayList<StickerJson>) list.clone();
                        for (int i = 0; i < jsonObj.getChangedLayerJson().getLayerPositionList().size(); i++) {
                            // Moves are applied in list order, so each from/to pair refers to the
                            // order left by the moves before it.
                            list = subLayerList(list, jsonObj.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(), jsonObj.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                            stickerView.moveLayer(jsonObj.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(), jsonObj.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                        }

                        // layerState takes the whole layer change only after every move has been
                        // applied.
                        layerState.setAllValues(jsonObj.getChangedLayerJson());
                        // The layer change is reported with a null state. The cast fixes the
                        // parameter type for that null argument.
                        applyJsonChange(14, (CardJson) null);
                    }
                }
                // This runs after every section, so the layer list reflects stickers added or
                // removed above. Remote images may still be loading at this point.
                refreshLayerList();
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(cardView, R.string.err_process_img,
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }


}
