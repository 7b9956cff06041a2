package unnamed;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;
import com.ui.activity.BaseFragmentActivity;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {

    private LinearLayoutCompat bottomBar;

    private ImageView addImageIcon;
    CardJson template;
    private ImageView lockIcon;
    private int addMode = 1;
    private int frameMode = 1;
    private boolean isLocked = false;
    private int actionMode = 1;
    int toolMode = AppConstants.Nothing;
    private boolean edited = false;
    private Activity activity;
    Sticker selectedSticker = null;
    /**
     * Both stacks use the last element as the top.
     */
    private ArrayList<CardJson> undoStack = new ArrayList<>();
    private ArrayList<CardJson> redoStack = new ArrayList<>();
    int idCounter = 0;
    private StickerView textStickerView;
    private StickerView imageStickerView;
    StickerView stickerView;
    private ImageLoader imageLoader;
    private BackgroundState backgroundState = new BackgroundState();
    private boolean isDirty = false;
    private LinearLayoutCompat stickerToolbar;
    private boolean inUndoRedo = false;
    public static float scaleFactor;
    private boolean isPanelOpen = false;
    private ImageView backgroundView;
    public int mode = 1;
    boolean autoSave = true;
    private ImageView backgroundImage;
    private String savedImagePath = "";

    @Override
    public void onClick(View v) {
        StickerJson stickerJson;
        DrawableSticker current;
        switch (v.getId()) {
            case R.id.btnClose:
                handleBackPress();
                break;

            case R.id.btnMyArt:
                frameMode = 2;
                openPanel(8, null);
                break;

            case R.id.btnText:
                openPanel(3, null);
                break;
            case R.id.btnAddText:
              showProgress("",false);
                break;

            case R.id.btnSticker:
                frameMode = 2;
                openPanel(4, null);

                break;
            case R.id.btnGraphics:
                frameMode = 2;
                mode = 1;
                openPanel(4, null);
                break;
            case R.id.layWaterMark:
                Intent intent = new Intent(activity, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
                startActivity(intent);
                break;

            // actionMode tells the permission check which action follows; 2 adds an image here and
            // 1 saves below.
            case R.id.btnAddImage:
                actionMode = 2;
                addMode = 1;
                checkPermissions();
                break;

            case R.id.btnLock:
                // The same flag goes to all three sticker layers so they are always locked or
                // unlocked together.
                isLocked = !isLocked;
                textStickerView.setStickersLocked(isLocked);
                imageStickerView.setStickersLocked(isLocked);
                stickerView.setStickersLocked(isLocked);
                lockIcon.setImageResource(isLocked ? R.drawable.ic_editor_lock : R.drawable.ic_editor_unlock);
                setStickersEditable(isLocked);
                break;

            case R.id.btnBackground:
                openPanel(5, null);
                break;

            case R.id.btnSave:
                actionMode = 1;
                checkPermissions();
                break;
            case R.id.btnBackgroundImage:
                openPanel(7, null);
                break;
            case R.id.btnCamera:
                openPanel(2, null);
                break;
            case R.id.btnLayer:
                // This toggles the layer panel, while btnCloseLayer below only ever closes it.
                setLocked(!isPanelOpen);
                break;
            case R.id.btnCloseLayer:
                if (isPanelOpen) setLocked(!isPanelOpen);
                break;
            case R.id.btnUndo:
                try {
                    // Undo needs at least two entries, so the bottom entry is never popped. The
                    // top entry is restored first, then moved onto the redo stack.
                    if (undoStack != null && undoStack.size() > 1) {
                        inUndoRedo = isDirty;
                        edited = false;
                        restoreSettings(undoStack.get(undoStack.size() - 1));
                        redoStack.add(undoStack.get(undoStack.size() - 1));
                        undoStack.remove(undoStack.get(undoStack.size() - 1));
                        updateUndoRedoButtons();
                        new StringBuilder("UNDO ARRAY SIZE : ").append(undoStack.size());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                break;
            case R.id.btnRedo:
                try {
                    // Redo takes the newest redo entry, restores it and moves it back onto the
                    // undo stack, so a redo followed by an undo returns the same entry to the redo
                    // stack.
                    if (redoStack != null && redoStack.size() > 0) {
                        inUndoRedo = false;
                        edited = false;
                        restoreFromJson(redoStack.get(redoStack.size() - 1));
                        undoStack.add(redoStack.get(redoStack.size() - 1));
                        redoStack.remove(redoStack.get(redoStack.size() - 1));
                        updateUndoRedoButtons();
                        new StringBuilder("REDO ARRAY SIZE : ").append(redoStack.size());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    return;
                }
                break;

            // Copy places a duplicate of the selected sticker shifted by scaleFactor * 10 on both
            // axes; with scaleFactor 0.5 that is 5 px right and 5 px down. Hidden stickers and a
            // null selection are not copied.
            case R.id.btnCopy:
                float i = scaleFactor * 10;
                if (selectedSticker != null && selectedSticker.visible) {
                    edited = true;
                    if (selectedSticker instanceof TextSticker) {
                        // The counter is raised before use, so each copy gets an id above every id
                        // handed out so far.
                        idCounter++;
                        TextJson textJson = ((TextSticker) selectedSticker).getTextJson();
                        TextSticker newText = buildTextSticker(textJson);
                        Matrix matrix = new Matrix();
                        matrix.setValues(textJson.getValues());
                        matrix.postTranslate(i, i);
                        newText.setMatrix(matrix);
                        // Add the copy to the text layer
                        StickerView textView = textStickerView;
                        int newId = idCounter;
                        // Making the copy the handling sticker means the next edit acts on the
                        // copy, not on the original.
                        textView.handlingSticker = newText;
                        newText.id = newId;
                        newText.type = textView.stickerType;
                        textView.setStickerColor(newText, newText.color);
                        textView.stickers.add(newText);
                        if (textView.onStickerOperationListener != null) {
                            textView.onStickerOperationListener.onStickerAdded(newText);
                        }
                        textView.invalidate();
                        // Every branch of this case returns, so control never reaches the
                        // btnShapes case below.
                        return;
                    } else if (selectedSticker instanceof DrawableSticker) {
                        if (selectedSticker.type == 2) {
                            StickerView stickerView = imageStickerView;
                            Sticker sticker = selectedSticker;
                            ImageStickerJson imageStickerJson = new ImageStickerJson();
                            imageStickerJson.setId(sticker.id);
                            // The position and size are divided by the layer's scale to get
                            // unscaled values, and addSticker then receives scaleFactor and the
                            // template size to place them again.
                            imageStickerJson.setXPos(sticker.getPosition()[0] / stickerView.getScaleX());
                            imageStickerJson.setYPos(sticker.getPosition()[1] / stickerView.getScaleY());
                            imageStickerJson.setWidth(sticker.getWidth() / stickerView.getScaleX());
                            imageStickerJson.setHeight(sticker.getHeight() / stickerView.getScaleY());
                            imageStickerJson.setOpacity((int) (sticker instanceof DrawableSticker ? ((DrawableSticker) sticker).getOpacity() : 100.0f));
                            imageStickerJson.setDrawable(StickerView.copyDrawable(sticker.getDrawable()));
                            imageStickerJson.setImageStickerImage(sticker.stickerImage);
                            imageStickerJson.setAngle((double) sticker.getAngle());
                            imageStickerJson.setReEdited(Boolean.TRUE);
                            float[] sticker_matrix = new float[9];
                            ((DrawableSticker) sticker).matrix.getValues(sticker_matrix);
                            try {
                                if (imageStickerJson.getDrawable() != null) {
                                    current = new DrawableSticker(imageStickerJson.getDrawable(), imageStickerJson.getWidth().floatValue(), imageStickerJson.getHeight().floatValue());
                                    idCounter++;
                                    current.stickerImage = imageStickerJson.getImageStickerImage();
                                    current.setOpacity(imageStickerJson.getOpacity().intValue());
                                    imageStickerView.addSticker(current, idCounter, imageStickerJson.getXPos().floatValue() + i, imageStickerJson.getYPos().floatValue() + i, template.getWidth(), template.getHeight(), scaleFactor, imageStickerJson.getAngle().doubleValue(), false);
                                    return;
                                }
                                return;
                            } catch (Throwable th2) {
                                th2.printStackTrace();
                                return;
                            }
                        } else {
                            StickerView stickerView2 = stickerView;
                            Sticker sticker2 = selectedSticker;
                            stickerJson = new StickerJson();
                            stickerJson.setId(sticker2.id);
                            stickerJson.setXPos(sticker2.getPosition()[0] / stickerView2.getScaleX());
                            stickerJson.setYPos(sticker2.getPosition()[1] / stickerView2.getScaleY());
                            stickerJson.setWidth(sticker2.getWidth() / stickerView2.getScaleX());
                            stickerJson.setHeight(sticker2.getHeight() / stickerView2.getScaleY());
                            stickerJson.setDrawable(StickerView.copyDrawable(sticker2.getDrawable()));
                            stickerJson.setStickerVisible(sticker2.visible);
                            stickerJson.setStickerLock(sticker2.locked);
                            stickerJson.setStickerImage(sticker2.stickerImage);
                            // Colors are stored as "#RRGGBB" with alpha dropped by the 0xFFFFFF
                            // mask, so 0xFF112233 becomes "#112233". The value -9714276 is stored
                            // as an empty string, and the copy step below then skips setColor for
                            // it.
                            stickerJson.setColor(sticker2.color == -9714276 ? "" : String.format("#%06X", 16777215 & sticker2.color));
                            stickerJson.setStickerColorChange(sticker2.colorChangeable);
                            stickerJson.setOpacity((int) (sticker2 instanceof DrawableSticker ? ((DrawableSticker) sticker2).getOpacity() : 100.0f));
                            stickerJson.setAngle((double) sticker2.getAngle());
                            stickerJson.setReEdited(Boolean.TRUE);
                            float[] sticker_matrix2 = new float[9];
                            ((DrawableSticker) sticker2).matrix.getValues(sticker_matrix2);
                            StringBuilder sb = new StringBuilder("Edited Logo Sticker : ");
                            sb.append(stickerJson.toString());
                            try {
                                if (stickerJson.getDrawable() != null) {
                                    current = new DrawableSticker(stickerJson.getDrawable(), stickerJson.getWidth().floatValue(), stickerJson.getHeight().floatValue());
                                    idCounter++;
                                    current.stickerImage = stickerJson.getStickerImage();
                                    current.setOpacity(stickerJson.getOpacity().intValue());
                                    current.colorChangeable = stickerJson.getStickerColorChange();
                                    current.visible = stickerJson.getStickerVisible();
                                    current.locked = stickerJson.getStickerLock();
                                    stickerView.addSticker(current, idCounter, stickerJson.getXPos().floatValue() + i, stickerJson.getYPos().floatValue() + i, template.getWidth(), template.getHeight(), scaleFactor, stickerJson.getAngle().doubleValue(), false);
                                    if (stickerJson.getColor() != null && !stickerJson.getColor().isEmpty()) {
                                        stickerView.setStickerColor(current, Color.parseColor(stickerJson.getColor()));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (Throwable th3) {
                                th3.printStackTrace();
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case R.id.btnShapes:
                frameMode = 2;
                mode = 2;
                openPanel(4, null);
                break;
            case R.id.btnTextArt:
                frameMode = 2;
                mode = 3;
                openPanel(4, null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto saving is allowed only between onResume and onPause.
        autoSave=true;
        // All three sticker layers are drawn in software.
        textStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        stickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        updateBannerVisibility();
        // The master JSON is saved 250 ms after resume, using the path of the last finished image
        // save; savedImagePath stays at its initial value until a save task completes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveMasterJson(savedImagePath);
            }
        },250);
    }

    @Override
    public void onPause() {
        super.onPause();
        autoSave=false;
    }


    /**
     * A null or empty path does nothing. Otherwise the background color view is made transparent
     * before loading so the image is not hidden behind it.
     */
    private void loadIconImage(final ImageView imageView, final String path) {
        if (path != null && path.length() != 0) {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
            imageLoader.load(imageView, path, new ImageLoadCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    // The change is recorded only after the image has loaded and only while edited
                    // is set. The background color is cleared so the background state keeps the
                    // image alone.
                    if (edited) {
                        backgroundState.setBackgroundImage(path);
                        backgroundState.setBackgroundColor("");
                        recordChange(12, null);
                        logImagePath(path);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    return false;
                }

            });
        }
    }

    /**
     * A null or empty path leaves the current background image unchanged.
     */
    private void loadBackgroundImage(final String path) {
        if (path != null && path.length() != 0) {
            imageLoader.load(backgroundImage, path, new ImageLoadCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    return false;
                }

            });
        }
    }


    /**
     * Saves the first bitmap passed to execute under savePath plus a timestamp, then writes the
     * master JSON that points at the saved file.
     */
    final class SaveImageTask extends AsyncTask {
        private SaveImageTask() {
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            // The timestamp pattern ddMMyyyy_HHmmss has one-second resolution.
            return saveImageBitmap(((Bitmap[]) objArr)[0], BusinessCardApplication.savePath + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date()));
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBarWithMessage(getString(R.string.save_image_msg));
        }

        @Override
        protected final void onPostExecute(Object obj) {
            String str = (String) obj;
            super.onPostExecute(str);
            hideProgressBar();
            finishSaving();
            // The path is kept so the delayed save in onResume writes the same image path.
            savedImagePath = str;
            saveMasterJson(str);
        }
    }

     /**
      * Exports the first bitmap passed to execute under a timestamped name, then opens the result
      * and resets the editor.
      */
     final class ExportImageTask extends AsyncTask {
         private ExportImageTask() {
        }

         @Override
         protected final Object doInBackground(Object[] objArr) {
            return exportImageBitmap(((Bitmap[]) objArr)[0], BusinessCardApplication.savePath + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date()));
        }

         @Override
         protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

         @Override
         protected final void onPostExecute(Object obj) {
            String str = (String) obj;
            super.onPostExecute(str);
            hideProgressBar();
            openSavedImage("file://".concat(String.valueOf(str)));
            // The saving flag is cleared before resetEditor runs.
            isSaving = false;
            resetEditor();
        }
    }


    private void showMessage(String title) {
        try {
            // The popup is shown only while the activity is alive, and any error while building it
            // is printed and ignored.
            if (ActivityUtils.isActivityAlive(activity)) {
                // The popup is anchored to the lock icon, and dismissing it calls checkPopupState.
                BalloonPopup.Builder builder3 = new BalloonPopup.Builder(lockIcon);
                builder3.showArrow = true;
                builder3.cancelable = false;
                builder3.offsetDp = 20.0f;
                builder3.gravity = 80;
                builder3.onDismissListener = new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        checkPopupState();
                    }
                };
                builder3.message = title;
                builder3.show();
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

}
