package unnamed;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.database.providers.BusinessCardContentProvider;
import com.funnymemecreator.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCrop;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener, ImagePickerCallback, EditorCallback {

    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static float scaleFactor;
    private String cameraFilePath;

    private FrameLayout bottomPanel;
    private LinearLayoutCompat menuLayout;
    private LinearLayoutCompat optionsLayout;
    private LinearLayoutCompat controlsLayout;
    private LinearLayoutCompat toolsLayout;

    private Activity activity;

    private InterstitialAd interstitialAd;
    private AdRequestHelper adRequestBuilder;

    private ImageView frameImageView;
    private ImageView overlayImageView;
    private ImageView previewImageView;
    private ImageView editImageView;
    private TextView snackbarAnchor;
    private ImageView backgroundView;
    private StickerView imageStickerView;
    private StickerView textStickerView;
    StickerView stickerView;

    /**
     * frameMode picks how replaceImage treats a picked image for panels 2, 4 and 8.
     */
    private int selectedTab = 1;
    private int frameMode = 1;

    // Action to run once permissions are granted
    private int pendingAction = 1;
    int cardType = AppConstants.DEFAULT_CARD_TYPE;
    private String frameImagePath = "";
    private String backgroundImagePath = "";

    /**
     * -1 means the design has not been stored yet.
     */
    private int savedId = -1;
    private boolean edited = false;
    private boolean isSaving = false;

    private DesignDAO jsonStore;
    private DatabaseHelper cardDatabase;
    CardJson template;
    private CardJson masterJson;


    /**
     * The sticker is only created in the load callback. The ImageTarget does nothing, so nothing
     * happens on screen until onReady runs.
     */
    private void addImageSticker(final String imagePath, final StickerView stickerView, final boolean addStickerTo) {
        StickerCreateCallback loadCallback = new StickerCreateCallback(imagePath, stickerView, addStickerTo);
        imageLoader.loadImage(imagePath, loadCallback, new ImageTarget() {
            @Override
            public void onResourceReady(Object resource, ImageTransition transition) {
            }
        }, LoadPriority.IMMEDIATE);
    }

    private final class StickerCreateCallback implements ImageLoadCallback {
        private final String imagePath;
        private final StickerView stickerView;
        private final boolean addStickerTo;

        private StickerCreateCallback(String imagePath, StickerView stickerView, boolean addStickerTo) {
            this.imagePath = imagePath;
            this.stickerView = stickerView;
            this.addStickerTo = addStickerTo;
        }

        @Override
        public boolean onReady(Object image) {
            // The loader must deliver a Drawable here, or the cast throws.
            return createSticker((Drawable) image);
        }

        private boolean createSticker(Drawable logo) {
            new StringBuilder().append("Logo Ready : ").append(logo.getIntrinsicWidth()).append("*").append(logo.getIntrinsicHeight());

            Sticker stickerToAdd;
            try {
                stickerToAdd = new DrawableSticker(logo);
                // The counter is raised before use, so ids start at 1, and only newly added
                // stickers take a new id.
                ++idCounter;
                stickerToAdd.imagePath = imagePath;
                stickerToAdd.setAlpha(100);
                stickerToAdd.isOriginal = addStickerTo;

                stickerView.addSticker(stickerToAdd, idCounter);
                logStickerAdded(imagePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false whether or not the sticker was added; a failure is only printed.
            return false;
        }

        @Override
        public boolean onFailed() {
            return false;
        }
    }


    /**
     * A selected DrawableSticker is replaced by a new sticker built from the image, so the sticker
     * takes the image's own size. Any other selected sticker type makes this a no-op.
     */
    private void addStickerFromPath(final String imagePath, final StickerView stickerView, boolean addStickerTo) {
        // Without a selected sticker a new one is added
        Sticker stickerToAdd = stickerView.getCurrentSticker();
        if (stickerToAdd == null) {
            addImageSticker(imagePath, stickerView, addStickerTo);
            return;
        }
        if (!(stickerToAdd instanceof DrawableSticker)) return;

        final StickerCallback loadCallback = new StickerCallback(imagePath, stickerView, addStickerTo);

        new StringBuilder().append("sticker: ").append(stickerToAdd.name);
        new StringBuilder().append("sticker Dim: ").append(stickerToAdd.getWidth()).append("*").append(stickerToAdd.getHeight());

        imageLoader.loadImage(imagePath, loadCallback, new ImageTarget() {
            @Override
            public void onResourceReady(Object resource, ImageTransition transition) {
            }
        }, LoadPriority.IMMEDIATE);
        new StringBuilder().append("Updated DrawableSticker -> Total stickers are: ").append(stickerView.getChildCount());
    }

    private final class StickerCallback implements ImageLoadCallback {
        private final String imagePath;
        private final StickerView stickerView;
        private final boolean addStickerTo;

        private StickerCallback(String imagePath, StickerView stickerView, boolean addStickerTo) {
            this.imagePath = imagePath;
            this.stickerView = stickerView;
            this.addStickerTo = addStickerTo;
        }

        @Override
        public boolean onReady(Object image) {
            return createSticker((Drawable) image);
        }

        private boolean createSticker(Drawable logo) {

            try {
                Sticker newSticker = new DrawableSticker(logo);
                newSticker.imagePath = imagePath;
                newSticker.setAlpha(100);
                newSticker.isOriginal = addStickerTo;

                stickerView.replace(newSticker);
                logStickerAdded(imagePath);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onFailed() {
            return false;
        }
    }

    /**
     * Unlike addStickerFromPath, this keeps the selected sticker object and swaps only its
     * drawable, so its current width and height are kept. A selected sticker that is not a
     * DrawableSticker is left alone and nothing is loaded.
     */
    private void addStickerFromPath2(final String imagePath, final StickerView stickerView, final boolean addStickerTo) {
        // Without a selected sticker a new one is added
        final Sticker stickerToAdd = stickerView.getCurrentSticker();
        if (stickerToAdd == null) {
            addImageSticker(imagePath, stickerView, addStickerTo);
            return;
        }
        if (!(stickerToAdd instanceof DrawableSticker))
            return;

        ImageLoadCallback loadCallback = new ImageLoadCallback() {
            @Override
            public boolean onReady(Object image) {
                return createSticker((Drawable) image);
            }

            private boolean createSticker(Drawable logo) {

                try {
                    stickerToAdd.setDrawable(logo, stickerToAdd.getWidth(), stickerToAdd.getHeight());
                    stickerToAdd.imagePath = imagePath;
                    stickerToAdd.setAlpha(100);
                    stickerToAdd.isOriginal = addStickerTo;
                    // Every sticker changed here gets this fixed color value.
                    stickerToAdd.color = -9714276;

                    stickerView.replace(stickerToAdd);
                    logStickerAdded(imagePath);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onFailed() {
                return false;
            }
        };


        new StringBuilder().append("sticker: ").append(stickerToAdd.name);
        new StringBuilder().append("sticker Dim: ").append(stickerToAdd.getWidth()).append("*").append(stickerToAdd.getHeight());

        imageLoader.loadImage(imagePath, loadCallback, new ImageTarget() {
            @Override
            public void onResourceReady(Object resource, ImageTransition transition) {
            }
        }, LoadPriority.IMMEDIATE);
        new StringBuilder().append("Updated DrawableSticker -> Total stickers are: ").append(stickerView.getChildCount());
    }

    /**
     * Panels 2, 4 and 8 go by frameMode: 0 replaces the selected sticker in the image layer, 1
     * swaps the drawable of the selected sticker and keeps its size, 2 always adds a new sticker.
     * Panel 5 sets the background. Any other panel ignores the image.
     */
    private void replaceImage(String imagePath, boolean addStickerTo) {
        new StringBuilder().append("replaceStickerOrBgImage() -> CURRENT_MENU_MODE: ").append(currentPanel).append("\taddStickerTo: ").append(frameMode);
        switch (currentPanel) {
            case 2:
            case 4:
            case 8:
                switch (frameMode) {
                    case 0:
                        addStickerFromPath(imagePath, imageStickerView, addStickerTo);
                        break;
                    case 1:
                        addStickerFromPath2(imagePath, stickerView, addStickerTo);
                        break;
                    case 2:
                        edited = true;
                        addImageSticker(imagePath, stickerView, addStickerTo);
                        break;
                }
                break;
            case 5:
                edited = true;
                backgroundImagePath = imagePath;
                loadIconImage(backgroundView, imagePath);
                break;
            default:
                break;
        }
    }

    private void resetEditor() {
        try {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm), getString(R.string.stop_editing_dialog), getString(R.string.yes), getString(R.string.no));
            confirmDialog.setCallback(new DialogCallback() {
                @Override
                public void onDialogResult(int result) {
                    // Only result -1 finishes the activity; any other result keeps the editor
                    // open.
                    if (result == -1) {
                        activity.finish();
                    }
                }
            });
            // The dialog is shown only while the activity is alive, so it is never attached to a
            // finishing activity.
            if (ActivityUtils.isAlive(activity)) {
                ConfirmDialog.show(confirmDialog, activity);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }



    /**
     * Runs on a raw AsyncTask, so the first argument must be a Bitmap. The file name is a
     * timestamp to the second, so two exports in the same second get the same base name.
     */
    private class ExportImageTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSaveProgress();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            Bitmap bitmap = (Bitmap) objects[0];
            String outputFile = BusinessCardApplication.SAVED_IMAGES_DIR + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return exportImage(bitmap, outputFile);
        }

        @Override
        protected void onPostExecute(Object result) {
            String outputPath = (String) result;
            super.onPostExecute(outputPath);
            hideProgress();
            saveMasterJson("file://" + outputPath);
            // isSaving is cleared before the exit prompt, so a later back press goes straight to
            // the confirm dialog and not to the permission flow.
            isSaving = false;
            resetEditor();
        }
    }

    private class SaveImageTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.save_image_msg));
        }

        @Override
        protected Object doInBackground(Object... objects) {
            Bitmap bitmap = (Bitmap) objects[0];
            String outputFile = BusinessCardApplication.SAVED_IMAGES_DIR + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveImage(bitmap, outputFile);
        }

        @Override
        protected void onPostExecute(Object result) {
            String outputPath = (String) result;
            super.onPostExecute(outputPath);
            hideProgress();
            onSaveFinished();
            savedImagePath = outputPath;
            onImageSaved(outputPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // 69 is the request code UCrop uses for its crop screen. The cropped image replaces or
            // adds a sticker in stickerView.
            case 69:
                if (resultCode == Activity.RESULT_OK) {
                    Uri croppedImageUri = UCrop.getOutput(data);
                    new StringBuilder().append("Cropped image: ").append(croppedImageUri);
                    if (croppedImageUri != null) {
                        try {
                            // An empty URI string is ignored.
                            if (croppedImageUri.toString().length() > 0) {
                                String filePath = croppedImageUri.toString();
                                filePath = ImageUtils.normalizePath(filePath);
                                addStickerFromPath(filePath, stickerView, false);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    try {
                        Throwable cropError = UCrop.getError(data);
                        if (cropError != null)
                            if (cropError.getMessage() != null) {
                                new StringBuilder().append("cropError: ").append(cropError.getMessage());
                            }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1422:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String croppedImagePath = data.getStringExtra("img_path");
                    if (croppedImagePath != null && !croppedImagePath.isEmpty()) {
                        new StringBuilder().append("Eraser image: ").append(ImageUtils.normalizePath(croppedImagePath));
                        croppedImagePath = ImageUtils.normalizePath(croppedImagePath);
                        // This result replaces the drawable of the selected sticker and keeps that
                        // sticker's size.
                        addStickerFromPath2(croppedImagePath, stickerView, false);
                    }
                }
                break;

            case 4222:
                try {
                    // When the capture returns no data, the stored cameraFilePath is used if it is
                    // set. Only when there is no path is the error shown.
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        if (cameraFilePath == null || cameraFilePath.length() <= 0)
                            Snackbar.make(snackbarAnchor, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                        else
                            onImagePicked(cameraFilePath);
                    } else {
                        // If the picker no longer exists it is rebuilt with the same callback and
                        // output path before it handles the result.
                        if (cameraPicker == null && ActivityUtils.isAlive(activity)) {
                            cameraPicker = new CameraPicker(activity);
                            cameraPicker.setCallback(pickCallback);
                            cameraPicker.outputPath = cameraFilePath;
                        }
                        cameraPicker.handleResult(data);
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
                break;
            // If the gallery picker no longer exists it is rebuilt and given the same callback
            // before it handles the result.
            case 3111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (galleryPicker == null && ActivityUtils.isAlive(activity)) {
                        galleryPicker = new GalleryPicker(activity);
                        galleryPicker.setCallback(pickCallback);
                    }
                    galleryPicker.handleResult(data);
                }
                break;

            case 1712:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra("img_path");
                    if (path != null && !path.isEmpty()) {
                        edited = true;
                        if (path != null && path.length() > 0) {
                            replaceImage(path, true);
                        }
                    }
                }
                break;

            case 3112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra("img_path");
                    // -1 marks a missing color. An image path wins over a color when both are
                    // present.
                    int color = data.getIntExtra("bg_color", -1);
                    if (path != null && !path.isEmpty()) {
                        edited = true;
                        backgroundImagePath = path;
                        loadIconImage(backgroundView, path);
                    } else if (color != -1) {
                        onBackgroundColorChanged(color);
                    }
                }
                break;
        }
    }

    int idCounter = 0;
    /**
     * -1 means no panel is open. It is reset when a child screen is popped.
     */
    private int currentPanel = -1;
    private CameraPicker cameraPicker;
    private GalleryPicker galleryPicker;
    public int scale = 1;
    private boolean isPanelOpen = false;
    boolean autoSave = true;

    /**
     * Back is handled in order: close an open panel, then pop a child screen and clear the panel,
     * then either resume saving after permissions or ask before leaving.
     */
    public final void handleBackPress() {

        if(isPanelOpen) {
            setLocked(!isPanelOpen);
            return;
        }

        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
                currentPanel = -1;
                return;
            } else {
                new StringBuilder().append("Back Stack Entry Count : ").append(getChildFragmentManager().getBackStackEntryCount());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (isSaving) {
            // pendingAction 3 is the action run once permissions are granted.
            pendingAction = 3;
            checkPermissions();
        } else {
            resetEditor();
        }
    }

    @Override
    public void onDestroy() {
        // The progress dialog is hidden before the fragment is destroyed, so it does not outlive
        // it.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Absolute http, https and file paths pass unchanged. A bare name such as "a.png" becomes
     * IMAGE_BASE_URL + "a.png" only when the template is online (getIsOffline() == 0).
     */
    private static String resolveImagePath(CardJson masterJson, String imageJson) {
        if (!imageJson.startsWith("http://") && !imageJson.startsWith("https://") && !imageJson.startsWith("file://")) {
            return masterJson.getIsOffline() == 0 ? AppConstants.IMAGE_BASE_URL + imageJson : imageJson;
        }
        return imageJson;
    }

    /**
     * Rebuilds the whole design from the three sticker layers, the frame and the background, and
     * stores it as JSON. Every sticker image is written to a new PNG file on each call.
     */
    private void saveTemplateJson(String outputImage) {
        CardJson rge = new CardJson();
        FrameJson le = new FrameJson();
        BackgroundJson rft = new BackgroundJson();
        ArrayList<ImageStickerJson> lsj = new ArrayList<>();
        ArrayList<StickerJson> lsj2 = new ArrayList<>();
        ArrayList<TextJson> ltj = new ArrayList<>();
        int imageStickerCount, stickerCount, textCount;
        rge.setSampleImg(outputImage);
        rge.setIsFeatured(template.getIsFeatured());
        // Saved designs are marked offline, so resolveImagePath never prefixes their relative
        // paths with the base URL.
        rge.setIsOffline(1);
        rge.setIsFree(1);
        rge.setJsonId(0);
        rge.setWidth(template.getWidth());
        rge.setHeight(template.getHeight());

        //Frame Json
        new StringBuilder().append("frameImageView : ").append(frameImagePath);
        le.setFrameImage(frameImagePath);
        rge.setFrameJson(le);
        //Background Json
        new StringBuilder().append("bgImageView : ").append(backgroundImagePath);
        rft.setBackgroundImage(backgroundImagePath);
        // The background color comes from masterJson, not from the current view. It becomes ""
        // when masterJson has no background color.
        rft.setBackgroundColor(masterJson.getBackgroundJson() != null && masterJson.getBackgroundJson().getBackgroundColor() != null ? masterJson.getBackgroundJson().getBackgroundColor() : "");
        rge.setBackgroundJson(rft);

        //Image Sticker Json
        new StringBuilder().append("stickerContainer Sticker Size : ").append(imageStickerView);
        if (imageStickerView != null) {
            imageStickerCount = imageStickerView.getStickerCount();
            new StringBuilder().append(imageStickerCount);
        }
        List<Sticker> imageSticker = new ArrayList<>();
        // The stickers are copied into a new list before the loop, so the JSON is built from a
        // snapshot of the layer.
        imageSticker.addAll(imageStickerView.getAllSticker());
        for (int y = 0; y < imageSticker.size(); y++) {
            ImageStickerJson lsj1 = imageStickerView.toImageStickerJson(imageSticker.get(y));
            lsj1.setImageStickerImage(saveDrawableToFile(imageSticker.get(y).getDrawable()));
            lsj.add(lsj1);
        }
        rge.setImageStickerJson(lsj);

        //Sticker Json
        new StringBuilder().append("logoContainer Sticker Size : ").append(stickerView);
        if (stickerView != null) {
            stickerCount = stickerView.getStickerCount();
            new StringBuilder().append(stickerCount);
        }
        List<Sticker> sticker = new ArrayList<>();
        sticker.addAll(stickerView.getAllSticker());
        for (int y = 0; y < sticker.size(); y++) {
            StickerJson lsj1 = stickerView.toStickerJson(sticker.get(y));
            lsj1.setStickerImage(saveDrawableToFile(sticker.get(y).getDrawable()));
            lsj2.add(lsj1);
        }
        rge.setStickerJson(lsj2);

        //Text Json
        new StringBuilder().append("textContainer Sticker Size : ").append(textStickerView);
        if (textStickerView != null) {
            textCount = textStickerView.getStickerCount();
            new StringBuilder().append(textCount);
        }
        List<Sticker> texts = new ArrayList<>();
        texts.addAll(textStickerView.getAllSticker());
        for (int y = 0; y < texts.size(); y++) {
            // Every sticker in the text layer must be a TextSticker, or this cast throws.
            ltj.add(((TextSticker) texts.get(y)).getTextJson());
        }
        rge.setTextJson(ltj);

        // With no database helpers nothing is stored, and savedId keeps its value.
        if (cardDatabase != null && jsonStore != null) {
            // The first save inserts a row and remembers its id. Later saves update that row,
            // unless it has been deleted, in which case a new row is inserted and its id replaces
            // savedId.
            if (savedId != -1) {
                if (cardDatabase.isRowExists(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id", Long.valueOf(savedId))) {
                    jsonStore.updateDesign(new Gson().toJson(rge), savedId);
                } else {
                    savedId = Integer.valueOf(jsonStore.addDesign(new Gson().toJson(rge)));
                }
            } else {
                savedId = Integer.valueOf(jsonStore.addDesign(new Gson().toJson(rge)));
            }
        }
        new StringBuilder().append("Re Edit Json : ").append(rge.toString());
    }

    private String saveDrawableToFile(Drawable drawable) {
        // The drawable must be a BitmapDrawable. The file name is the time in milliseconds, so two
        // saves in the same millisecond share a name.
        String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        return ImageUtils.normalizePath(ImageUtils.saveBitmap(activity, bitmap, BusinessCardApplication.STICKER_IMAGES_DIR, timeStamp, Bitmap.CompressFormat.PNG));
    }

    private String saveBitmapToFile(Bitmap bitmap) {
        String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
        return ImageUtils.normalizePath(ImageUtils.saveBitmap(activity, bitmap, BusinessCardApplication.STICKER_IMAGES_DIR, timeStamp, Bitmap.CompressFormat.PNG));
    }

    final void requestAd() {
        // Does nothing when no interstitial was created.
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequestBuilder.getAdRequest());
        }
    }

    private ImageLoader imageLoader;
    /**
     * Premium users save at once. Others see a loaded interstitial if there is one, and only
     * without one does the save run here.
     */
    private void openGallery() {
        if (BillingManager.getInstance().isPremium()) {
            saveCardImage();
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                saveCardImage();
            }
        }
    }

}
