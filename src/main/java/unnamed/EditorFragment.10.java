package unnamed;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.database.providers.BusinessCardContentProvider;
import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.activity.ShareImgActivity;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener,
        TextInputDialogFragment.ImagePickerCallback, EditorCallback {

    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static float scaleFactor;
    private LinearLayout rootLayout;
    private LinearLayoutCompat bottomBarLeft, bottomBar, bottomBarRight;
    private ImageLoader imageLoader;
    private String cameraFilePath;
    private GalleryPicker galleryPicker;
    private CameraPicker cameraPicker;
    CardJson template;
    private DesignDAO jsonStore;
    private DatabaseHelper cardDatabase;
    private CardJson masterJson;
    private Activity activity;
    private ImageView backIcon, addTextIcon, addImageIcon, captureButton;
    private TextView snackbarAnchor;
    private ImageView backgroundView;
    private ImageView backgroundImage;
    private StickerView imageStickerView, textStickerView;
    StickerView stickerView;
    private MyCardView cardView;
    private int layerMode = 1;
    private boolean pickerOpened = false;
    /**
     * -1 means the design has no database row yet.
     */
    private int savedId = -1;
    private boolean galleryRequested = false;
    private boolean isSaving = false;
    Sticker selectedSticker = null;
    private ArrayList<CardJson> undoStack = new ArrayList<>();
    private ArrayList<CardJson> redoStack = new ArrayList<>();
    int idCounter = 0;
    private boolean isSaveRequested = false;
    boolean autoSave = true;
    private String savedImagePath = "";

    // Applies one editor change to a copy of the master JSON, then stores the copy
    private void applyJsonChange(final int item, final CardJson changedJson) {

        // AsyncTask.execute(Runnable) uses the default serial executor, so queued changes are
        // applied one after another in the order they were submitted.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Edits go to a copy, and masterJson is replaced only at the end, so an
                    // exception before that point leaves the master as it was. The copy is null
                    // when cloning fails, and then nothing is changed or saved.
                    CardJson clonedJson = cloneJson(masterJson);

                    if (clonedJson != null) {
                        // The change fields are cleared on the copy so the stored snapshot holds
                        // only the resulting state, not the change that produced it.
                        clonedJson.setChangedImageStickerJson(null);
                        clonedJson.setChangedStickerJson(null);
                        clonedJson.setChangedTextJson(null);
                        clonedJson.setChangedBackgroundJson(null);
                        clonedJson.setChangedLayerJson(null);
                    }

                    if (clonedJson != null) {

                        // Codes are grouped per layer kind. Image stickers use 0 to add, 1 and 3
                        // to update and 2 to remove; stickers use 4 to 7 and text uses 8 to 11 in
                        // the same pattern. 12 is the background and 14 reorders stickers. Any
                        // other code still re-saves an unchanged copy.
                        switch (item) {
                            case 0: {

                                if (clonedJson.getImageStickerJson() != null)
                                    clonedJson.getImageStickerJson().add(changedJson.getChangedImageStickerJson());
                                break;
                            }

                            case 1: {

                                if (clonedJson.getImageStickerJson() != null && clonedJson.getImageStickerJson().size() > 0) {
                                    for (ImageStickerJson i : clonedJson.getImageStickerJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedImageStickerJson() != null)
                                                if (i.getId() == changedJson.getChangedImageStickerJson().getId()) {
                                                    i.setAllValues(changedJson.getChangedImageStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }
                                break;
                            }

                            case 2: {
                                if (clonedJson.getImageStickerJson() != null && clonedJson.getImageStickerJson().size() > 0) {
                                    for (ImageStickerJson i : clonedJson.getImageStickerJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedImageStickerJson() != null)
                                                if (i.getId() == changedJson.getChangedImageStickerJson().getId()) {
                                                    // Removing inside the for-each is only allowed
                                                    // because the break right after it ends the loop;
                                                    // without it the next iteration would throw
                                                    // ConcurrentModificationException, which the outer
                                                    // catch would swallow after the list was already
                                                    // changed.
                                                    clonedJson.getImageStickerJson().remove(i);
                                                    break;
                                                }
                                        }
                                    }
                                }
                                break;
                            }

                            case 3: {
                                if (clonedJson.getImageStickerJson() != null && clonedJson.getImageStickerJson().size() > 0) {
                                    for (ImageStickerJson i : clonedJson.getImageStickerJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedImageStickerJson() != null)
                                                if (i.getId() == changedJson.getChangedImageStickerJson().getId()) {
                                                    i.setAllValues(changedJson.getChangedImageStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 4: {

                                if (clonedJson.getStickerJson() != null)
                                    clonedJson.getStickerJson().add(changedJson.getChangedStickerJson());
                                break;
                            }

                            case 5: {
                                if (clonedJson.getStickerJson() != null && clonedJson.getStickerJson().size() > 0) {
                                    for (StickerJson i : clonedJson.getStickerJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedStickerJson() != null)
                                                if (i.getId() == changedJson.getChangedStickerJson().getId()) {
                                                    i.setAllValues(changedJson.getChangedStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 6: {
                                if (clonedJson.getStickerJson() != null && clonedJson.getStickerJson().size() > 0) {
                                    for (StickerJson i : clonedJson.getStickerJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedStickerJson() != null)
                                                if (i.getId() == changedJson.getChangedStickerJson().getId()) {
                                                    // Same rule as for image stickers: the break must
                                                    // follow the remove, or the iterator fails on its
                                                    // next step.
                                                    clonedJson.getStickerJson().remove(i);
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 7: {
                                if (clonedJson.getStickerJson() != null && clonedJson.getStickerJson().size() > 0) {
                                    for (StickerJson i : clonedJson.getStickerJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedStickerJson() != null)
                                                if (i.getId() == changedJson.getChangedStickerJson().getId()) {
                                                    i.setAllValues(changedJson.getChangedStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 8: {
                                if (clonedJson.getTextJson() != null)
                                    clonedJson.getTextJson().add(changedJson.getChangedTextJson());
                                break;
                            }

                            case 9: {
                                if (clonedJson.getTextJson() != null && clonedJson.getTextJson().size() > 0) {
                                    for (TextJson i : clonedJson.getTextJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedTextJson() != null)
                                                if (i.getId() == changedJson.getChangedTextJson().getId()) {
                                                    i.setAllValues(changedJson.getChangedTextJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 10: {
                                if (clonedJson.getTextJson() != null && clonedJson.getTextJson().size() > 0) {
                                    for (TextJson i : clonedJson.getTextJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedTextJson() != null)
                                                if (i.getId() == changedJson.getChangedTextJson().getId()) {
                                                    // Same rule as for image stickers: the break must
                                                    // follow the remove, or the iterator fails on its
                                                    // next step.
                                                    clonedJson.getTextJson().remove(i);
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 11: {
                                if (clonedJson.getTextJson() != null && clonedJson.getTextJson().size() > 0) {
                                    for (TextJson i : clonedJson.getTextJson()) {
                                        if (i != null && i.getId() != null) {
                                            if (changedJson.getChangedTextJson() != null)
                                                if (i.getId() == changedJson.getChangedTextJson().getId()) {
                                                    i.setAllValues(changedJson.getChangedTextJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case 12: {
                                if (clonedJson.getBackgroundJson() != null)
                                    clonedJson.getBackgroundJson().setAllValues(changedJson.getChangedBackgroundJson());
                                break;

                            }

                            case 14: {
                                if (clonedJson.getStickerJson() != null && changedJson.getChangedLayerJson() != null) {
                                    if (changedJson.getChangedLayerJson().getLayerPositionList() != null
                                            && changedJson.getChangedLayerJson().getLayerPositionList().size() != 0) {
                                        // Only the sticker list is reordered. Image and text
                                        // layers keep their order, and an empty position list
                                        // means no swap.
                                        clonedJson.setStickerJson(subLayerList(clonedJson.getStickerJson(),
                                                changedJson.getChangedLayerJson().getFromPosition(), changedJson.getChangedLayerJson().getToPosition()));
                                    }
                                }
                                break;
                            }

                        }

                        masterJson = clonedJson;
                        isSaving = true;
                        saveMasterJson("");

                        Gson gson = new Gson();
                        new StringBuilder("updated Main Master Json 2 : ").append(gson.toJson(masterJson));

                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    // Swaps two sticker layers
    private static ArrayList<StickerJson> subLayerList(ArrayList<StickerJson> stickers, int from, int to) {
        if (stickers.size() >= from && stickers.size() >= to) {
            Collections.swap(stickers, from, to);
        }
        return stickers;
    }

    private void loadStickerImage(final String url, final StickerView sticker) {
        // The sticker is captured now. If the selection changes before the image arrives, the
        // sticker that was current at the call still gets the new image.
        final Sticker st = sticker.getCurrentSticker();

        if (st instanceof DrawableSticker) {

            new StringBuilder("sticker: ").append(st.name);
            new StringBuilder("sticker Dim: ").append(st.getWidth()).append("*").append(st.getHeight());

            imageLoader.loadImage(url, new ImageLoadCallback() {
                @Override
                public boolean shouldRetry() {
                    // Load failures are not retried, and the empty error listener leaves the
                    // sticker unchanged.
                    return false;
                }

                @Override
                public boolean onLoaded(Object loadedImage) {
                    Drawable dr = (Drawable) loadedImage;
                    return applyDrawable(dr);
                }

                private boolean applyDrawable(Drawable drawable) {
                    try {
                        st.imagePath = url;
                        st.setOpacity(100);
                        // Reusing the old width and height keeps the sticker the same size when
                        // its image is swapped.
                        st.setDrawable(drawable, st.getWidth(), st.getHeight());
                        sticker.updateSticker(st);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return false;
                }
            }, new ImageErrorListener() {
                @Override
                public void onResult(Object resource, ImageResult result) {
                }
            }, LoadPriority.IMMEDIATE);

            new StringBuilder("Updated DrawableSticker -> Total stickers are: ").append(sticker.getChildCount());


        }

    }

    // Deep copy through a JSON round trip
    private static CardJson cloneJson(CardJson card1) {
        try {
            Gson gson = new Gson();
            String masterJSON = gson.toJson(card1);
            gson = new Gson();
            return gson.fromJson(masterJSON, CardJson.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * addTextIcon acts as the undo button and addImageIcon as the redo button. Undo is enabled
     * only with two or more snapshots, and redo with one or more.
     */
    private void updateUndoRedoButtons() {
        if (undoStack != null && undoStack.size() > 1) {
            addTextIcon.setEnabled(true);
            addTextIcon.setImageResource(R.drawable.ic_editor_undo_arrow);
        } else {
            addTextIcon.setEnabled(false);
            addTextIcon.setImageResource(R.drawable.ic_editor_undo_arrow_disable);
        }

        if (redoStack != null && redoStack.size() > 0) {
            addImageIcon.setEnabled(true);
            addImageIcon.setImageResource(R.drawable.ic_editor_redo_arrow);
        } else {
            addImageIcon.setEnabled(false);
            addImageIcon.setImageResource(R.drawable.ic_editor_redo_arrow_disable);
        }
    }

    // Stores a copy of the master JSON, updating the saved row when it still exists
    private void saveMasterJson(String imagePath) {

        // isFree and the sample image are set only on the stored copy. masterJson itself is left
        // untouched.
        CardJson clonedJson = cloneJson(masterJson);

        if (clonedJson != null) {
            clonedJson.setIsFree(1);

            // An empty path keeps the existing sample image after resolving it. A non-empty path,
            // such as the file URI from an export, replaces it. Callers must not pass null.
            if (imagePath.isEmpty()) {
                if (clonedJson.getSampleImg() != null) {
                    if (clonedJson.getSampleImg() != null && !clonedJson.getSampleImg().equals(""))
                        clonedJson.setSampleImg(resolveImagePath(clonedJson, clonedJson.getSampleImg()));
                }
            } else {
                clonedJson.setSampleImg(imagePath);
            }

            // Nothing is written while the database helper or the design store is missing.
            if (cardDatabase != null && jsonStore != null) {

                // -1 means this design has not been stored yet. If the stored row has since been
                // deleted, a new row is added and its id is used from then on.
                if (savedId != -1) {
                    if (cardDatabase.isRowExists(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id", Long.valueOf(savedId))) {
                        Gson gson = new Gson();
                        jsonStore.updateDesign(gson.toJson(clonedJson), savedId);
                    } else {
                        savedId = Integer.valueOf(jsonStore.addDesign(new Gson().toJson(clonedJson)));
                    }
                } else {
                    savedId = Integer.valueOf(jsonStore.addDesign(new Gson().toJson(clonedJson)));
                }
            }
        }
    }

    private void exportCardImage() {
        captureButton.setVisibility(View.GONE);
        // The capture is posted so that it runs in a later main-thread message, after the capture
        // button has been hidden.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // With no layer, each sticker view draws straight into the bitmap canvas in
                // view.draw below.
                textStickerView.setLayerType(View.LAYER_TYPE_NONE, null);
                imageStickerView.setLayerType(View.LAYER_TYPE_NONE, null);
                stickerView.setLayerType(View.LAYER_TYPE_NONE, null);

                hideBottomPanel();
                imageStickerView.setExportMode(true);
                stickerView.setExportMode(true);
                textStickerView.setExportMode(true);

                try {

                    cardView.setDrawingCacheEnabled(true);
                    cardView.buildDrawingCache(true);

                    // The drawing cache serves only as a check that the card can be drawn. The
                    // exported bitmap comes from view.draw.
                    if (cardView.getDrawingCache() != null && !cardView.getDrawingCache().isRecycled()) {

                        final View view = cardView;
                        final Canvas canvas = new Canvas();
                        // The bitmap uses 4 bytes per pixel at the card's on-screen size, so 1080
                        // by 1920 takes about 8.3 MB. A zero width or height throws here, and the
                        // catch below handles it.
                        final Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(b);
                        canvas.scale(1.0F, 1.0F);
                        view.draw(canvas);
                        new ExportImageTask().execute(b);

                        cardView.destroyDrawingCache();

                        updateBannerVisibility();
                    }
                } catch (Throwable throwable) {
                    updateBannerVisibility();
                    throwable.printStackTrace();
                }
            }
        });
    }

    static void showBackgroundImage(EditorFragment fragment, boolean visible) {
        fragment.backgroundImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Opens the share screen for a saved image once a save was requested
    static void openShareScreen(EditorFragment fragment, String imgPath) {
        // Both flags must be set. The request flag is cleared first, so a second call for the same
        // save does nothing.
        if (fragment.autoSave && fragment.isSaveRequested) {
            fragment.isSaveRequested = false;
            if (imgPath != null && imgPath.length() != 0) {
                fragment.isSaving = false;
                try {
                    fragment.hideLoading();

                    if (ActivityUtils.isValid(fragment.activity)) {

                        Intent i = new Intent(fragment.activity, ShareImgActivity.class);
                        i.putExtra("img_path", imgPath);
                        i.putExtra("orientation", fragment.getResources().getConfiguration().orientation);
                        // Greater than 21 means API 22 and up. Older devices start the share
                        // screen without the shared-element transition.
                        if (Build.VERSION.SDK_INT > 21) {
                            fragment.cardView.setTransitionName(fragment.getString(R.string.touch_view_transition));
                            Pair<View, String> pair1 = new Pair<>(fragment.cardView,
                                    fragment.getString(R.string.touch_view_transition));
                            Pair[] sharedElements = {pair1};
                            View decorView = fragment.activity.getWindow().getDecorView();
                            View statusBar = decorView.findViewById(android.R.id.statusBarBackground);
                            View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);
                            // Status and navigation bars take part in the transition too
                            List participants = new ArrayList<>(3);
                            TransitionHelper.addViewIfNotNull(statusBar, participants);
                            TransitionHelper.addViewIfNotNull(navigationBar, participants);
                            if (sharedElements[0] != null) {
                                participants.addAll(Arrays.asList(sharedElements));
                            }
                            Pair[] allPairs = (Pair[]) participants.toArray(new Pair[participants.size()]);
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.activity, allPairs);
                            fragment.startActivity(i, options.toBundle());
                            // The return stops the plain startActivity below from launching a
                            // second share screen.
                            return;
                        }
                        fragment.startActivity(i);

                    }

                } catch (Throwable t) {
                    Snackbar.make(fragment.snackbarAnchor, "Please try again.", Snackbar.LENGTH_LONG).show();
                    t.printStackTrace();
                }
                return;
            }
            Snackbar.make(fragment.snackbarAnchor, "Please try again.", Snackbar.LENGTH_LONG).show();
        }
    }

    static void checkCropImage(String path) {
        path.contains("U_Crop_Image_");
    }

    /**
     * Copies the lock state to every sticker with the same id, while the visibility sync stops at
     * the first match.
     */
    static void syncStickerLock(EditorFragment fragment, Sticker sticker) {
        if (fragment.stickerView != null) {
            for (Sticker s : fragment.stickerView.getAllSticker()) {
                if (s.id == sticker.id) {
                    s.isLocked = sticker.isLocked;
                }
            }
        }
    }

    static void syncStickerVisibility(EditorFragment fragment, Sticker sticker) {
        if (fragment.stickerView != null) {
            for (Sticker s : fragment.stickerView.getAllSticker()) {
                if (s.id == sticker.id) {
                    s.isVisible = sticker.isVisible;
                    fragment.stickerView.setStickerVisibility(s);
                    break;
                }
            }
            // The bottom panel is closed when the sticker whose visibility changed is the one
            // being edited.
            if (fragment.selectedSticker != null && fragment.selectedSticker.id == sticker.id) {
                fragment.hideBottomPanel();
            }
        }
    }

    /**
     * PNG is lossless. The same bitmap is also written through saveBitmapToFile and passed to
     * saveTemplateJson.
     */
    static String saveShareImage(EditorFragment fragment, Bitmap bitmap, String fileName) {
        String path = ImageUtils.saveImage(fragment.activity, bitmap, BusinessCardApplication.IMAGE_FOLDER,
                fileName, Bitmap.CompressFormat.PNG);
        fragment.saveTemplateJson(fragment.saveBitmapToFile(bitmap));
        return path;
    }

    static void openCamera(EditorFragment fragment) {
        if (ActivityUtils.isValid(fragment.activity)) {
            if (!CameraUtils.hasCamera(fragment.activity)) {
                Snackbar.make(fragment.snackbarAnchor, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
                return;
            }
            fragment.pickerOpened = true;
            fragment.cameraPicker = new CameraPicker(fragment.activity);
            fragment.cameraPicker.setImagePickerCallback(fragment.imagePickerCallback);
            fragment.cameraPicker.generateMetadata = true;
            fragment.cameraPicker.generateThumbnails = true;
            fragment.cameraFilePath = fragment.cameraPicker.pickImage();
            new StringBuilder("filepath: ").append(fragment.cameraFilePath);
        }
    }

    static void openGallery(EditorFragment fragment) {
        fragment.galleryRequested = true;
        fragment.pickerOpened = true;
        if (ActivityUtils.isValid(fragment.activity)) {
            fragment.galleryPicker = new GalleryPicker(fragment.activity);
            fragment.galleryPicker.setImagePickerCallback(fragment.imagePickerCallback);
            fragment.galleryPicker.generateMetadata = true;
            fragment.galleryPicker.generateThumbnails = true;
            fragment.galleryPicker.pickImage();
        }
    }

    static String saveSampleImage(EditorFragment fragment, Bitmap bitmap, String fileName) {
        String path = ImageUtils.saveSampleImage(fragment.activity, bitmap, BusinessCardApplication.IMAGE_FOLDER,
                fileName, Bitmap.CompressFormat.PNG);
        fragment.saveTemplateJson(fragment.saveBitmapToFile(bitmap));
        return path;
    }

    final class ExportImageTask extends AsyncTask<Bitmap, Void, String> {
        private ExportImageTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showLoading();

        }

        @Override
        protected final String doInBackground(Bitmap... bp) {
            // The pattern gives day, month and four-digit year, then 24-hour time with seconds, so
            // two saves within the same second get the same file name.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            // Runs on a background thread. The PNG is written, and the template JSON is saved,
            // before the path comes back.
            return saveSampleImage(EditorFragment.this, bp[0], BusinessCardApplication.IMAGE_NAME_PREFIX + timeStamp);
        }


        @Override
        protected final void onPostExecute(String path) {
            super.onPostExecute(path);
            hideLoading();
            // Runs on the main thread. The design is stored with the exported image as its sample
            // before the editor is reset.
            saveMasterJson("file://" + path);
            isSaving = false;
            resetEditor();
        }
    }

    final class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        private SaveImageTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressMessage(getString(R.string.save_image_msg));
        }

        @Override
        protected final String doInBackground(Bitmap... bp) {
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveShareImage(EditorFragment.this, bp[0], BusinessCardApplication.IMAGE_NAME_PREFIX + timeStamp);
        }

        @Override
        protected final void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            hideLoading();
            // hasPendingSave runs before the path is kept. openShareScreen does nothing unless a
            // save was requested while autoSave is on.
            hasPendingSave(EditorFragment.this);
            savedImagePath = imgPath;
            openShareScreen(EditorFragment.this, imgPath);
        }
    }

}
