package unnamed;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {
    /**
     * Shared across all instances of this fragment.
     */
    public static float scaleFactor;
    private LinearLayoutCompat bottomBar;
    CardJson template;
    private CardJson masterJson;
    private Activity activity;
    private ImageView backIcon;
    private StickerView imageStickerView;

    StickerView stickerView;
    int defaultColor = AppConstants.DEFAULT_COLOR;
    /**
     * Each entry is a full card snapshot plus the single change that produced it. This list and
     * redoStack are also modified from the worker thread in recordChange.
     */
    private ArrayList<CardJson> undoStack = new ArrayList<>();
    private ArrayList<CardJson> redoStack = new ArrayList<>();
    int idCounter = 0;

    /**
     * Action codes passed to recordChange. Each group of four covers add, replace, delete and move
     * for one kind of element.
     */
    private static final int ACTION_ADDED_NEW_STICKER = 0;
    private static final int ACTION_STICKER_REPLACE = 1;
    private static final int ACTION_STICKER_DELETE = 2;
    private static final int ACTION_STICKER_MOVE = 3;

    private static final int ACTION_ADDED_NEW_LOGO = 4;
    private static final int ACTION_LOGO_REPLACE = 5;
    private static final int ACTION_LOGO_DELETE = 6;
    private static final int ACTION_LOGO_MOVE = 7;

    private static final int ACTION_ADDED_NEW_TEXT_STICKER = 8;
    private static final int ACTION_TEXT_STICKER_REPLACE = 9;
    private static final int ACTION_TEXT_STICKER_DELETE = 10;
    private static final int ACTION_TEXT_STICKER_MOVE = 11;

    private static final int ACTION_BG_CHANGE = 12;
    private static final int ACTION_LOGO_LAYER_UPDATE = 14;

    /**
     * Current background values, copied into each background snapshot in recordChange.
     */
    private BackgroundState backgroundState = new BackgroundState();
    public int scale = 1;
    /**
     * Current layer move values, copied into each layer snapshot in recordChange.
     */
    LayerJson layerState = new LayerJson();

    // Records the change as a new undo state on a background thread, then refreshes the undo/redo buttons.
    private void recordChange(final int action, final Sticker sticker) {
        // Snapshots are built off the UI thread. Only after the snapshot is pushed are the
        // undo/redo buttons refreshed on the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any new change invalidates the redo history, so it is emptied before the new
                    // state is pushed.
                    redoStack.clear();

                    // The snapshot is a clone, so later edits to masterJson do not alter states
                    // already on the undo stack. If cloning yields null, nothing is pushed and the
                    // buttons are not refreshed.
                    CardJson card = cloneJson(masterJson);
                    if (card == null) return;

                    // Each case fills exactly one changed slot on the clone and then nulls the
                    // other four. The pushed state therefore describes a single kind of change.
                    // Status codes: 1 for added, 2 for replaced or moved, 3 for deleted.
                    switch (action) {
                        case ACTION_ADDED_NEW_STICKER:

                            // A new sticker is not looked up by id. It is only required that the
                            // image sticker list exists on the card.
                            if (card.getImageStickerJson() != null) {
                                ImageStickerJson imageStickerJson = imageStickerView.toImageStickerJson(sticker);
                                imageStickerJson.setStatus(1);
                                new StringBuilder("ACTION_ADDED_NEW_STICKER : ").append(imageStickerJson);
                                card.setChangedImageStickerJson(imageStickerJson);
                                applyJsonChange(action, card);
                            }

                            card.setChangedStickerJson(null);
                            card.setChangedTextJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_STICKER_REPLACE:
                            // Replace, delete and move are recorded only if an entry with the
                            // sticker's id is still in the cloned list. Entries with a null id
                            // never match. The first match wins.
                            if (card.getImageStickerJson() != null)
                                for (ImageStickerJson temp : card.getImageStickerJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == sticker.id) {
                                        // Replace and move use the updated form of the sticker
                                        // JSON, while add and delete use the plain form.
                                        ImageStickerJson stickerJson = imageStickerView.toUpdatedImageStickerJson(sticker);
                                        stickerJson.setStatus(2);
                                        new StringBuilder("ACTION_STICKER_REPLACE : ").append(stickerJson);
                                        card.setChangedImageStickerJson(stickerJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedStickerJson(null);
                            card.setChangedTextJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_STICKER_DELETE:
                            // For a delete, the sticker's current JSON is kept with status 3, so
                            // the state still holds what was removed.
                            if (card.getImageStickerJson() != null)
                                for (ImageStickerJson temp : card.getImageStickerJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == sticker.id) {
                                        ImageStickerJson stickerJson = imageStickerView.toImageStickerJson(sticker);
                                        stickerJson.setStatus(3);
                                        new StringBuilder("ACTION_STICKER_DELETE : ").append(stickerJson);
                                        card.setChangedImageStickerJson(stickerJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedStickerJson(null);
                            card.setChangedTextJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_STICKER_MOVE:
                            new StringBuilder(" Sticker Move ID ").append(sticker.id);
                            if (card.getImageStickerJson() != null)
                                for (ImageStickerJson temp : card.getImageStickerJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == sticker.id) {
                                        ImageStickerJson stickerJson = imageStickerView.toUpdatedImageStickerJson(sticker);
                                        stickerJson.setStatus(2);
                                        new StringBuilder("ACTION_STICKER_MOVE : ").append(stickerJson);
                                        card.setChangedImageStickerJson(stickerJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedStickerJson(null);
                            card.setChangedTextJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;

                        //----------------------------------------------------------Logo------------------------------------------------//

                        case ACTION_ADDED_NEW_LOGO:

                            // Logos are held in the sticker JSON list and converted through
                            // stickerView, not imageStickerView.
                            if (card.getStickerJson() != null) {
                                StickerJson stickerJson = stickerView.toStickerJson(sticker);
                                stickerJson.setStatus(1);
                                new StringBuilder("ACTION_ADDED_NEW_LOGO : ").append(stickerJson);
                                card.setChangedStickerJson(stickerJson);
                                applyJsonChange(action, card);
                            }
                            card.setChangedTextJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;


                        case ACTION_LOGO_REPLACE:
                            // Same lookup rule as image stickers: the id must match an entry in
                            // the card's sticker list.
                            if (card.getStickerJson() != null)
                                for (StickerJson temp : card.getStickerJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == sticker.id) {
                                        StickerJson stickerJson = stickerView.toUpdatedStickerJson(sticker);
                                        stickerJson.setStatus(2);
                                        new StringBuilder("ACTION_LOGO_REPLACE : ").append(stickerJson);
                                        card.setChangedStickerJson(stickerJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedTextJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_LOGO_DELETE:
                            if (card.getStickerJson() != null)
                                for (StickerJson temp : card.getStickerJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == sticker.id) {
                                        StickerJson stickerJson = stickerView.toStickerJson(sticker);
                                        stickerJson.setStatus(3);
                                        new StringBuilder("ACTION_LOGO_DELETE : ").append(stickerJson);
                                        card.setChangedStickerJson(stickerJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedTextJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_LOGO_MOVE:
                            new StringBuilder(" Logo Move ID ").append(sticker.id);
                            if (card.getStickerJson() != null)
                                for (StickerJson temp : card.getStickerJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == sticker.id) {
                                        StickerJson stickerJson = stickerView.toUpdatedStickerJson(sticker);
                                        stickerJson.setStatus(2);
                                        new StringBuilder("ACTION_LOGO_MOVE : ").append(stickerJson);
                                        card.setChangedStickerJson(stickerJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedTextJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;

                        //----------------------------------------------------------Text Sticker---------------------------------------//

                        case ACTION_ADDED_NEW_TEXT_STICKER:

                            if (card.getTextJson() != null) {
                                // Text actions require the sticker to be a TextSticker; any other
                                // sticker type makes this cast throw.
                                final TextJson textJson = ((TextSticker) sticker).toTextJson();
                                textJson.setStatus(1);
                                new StringBuilder("ACTION_ADDED_NEW_TEXT_STICKER : ").append(textJson);
                                card.setChangedTextJson(textJson);
                                applyJsonChange(action, card);
                            }
                            card.setChangedStickerJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;


                        case ACTION_TEXT_STICKER_REPLACE:
                            if (card.getTextJson() != null)
                                for (TextJson temp : card.getTextJson()) {
                                    // Text entries are matched on the TextSticker's id, in the
                                    // same way as image stickers and logos.
                                    if (temp != null && temp.getId() != null && temp.getId() == ((TextSticker) sticker).id) {
                                        final TextJson textJson = ((TextSticker) sticker).toTextJson();
                                        textJson.setStatus(2);
                                        new StringBuilder("ACTION_TEXT_STICKER_REPLACE : ").append(textJson);
                                        card.setChangedTextJson(textJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedStickerJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_TEXT_STICKER_DELETE:
                            if (card.getTextJson() != null)
                                for (TextJson temp : card.getTextJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == ((TextSticker) sticker).id) {
                                        final TextJson textJson = ((TextSticker) sticker).toTextJson();
                                        textJson.setStatus(3);
                                        new StringBuilder("ACTION_TEXT_STICKER_DELETE : ").append(textJson);
                                        card.setChangedTextJson(textJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedStickerJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        case ACTION_TEXT_STICKER_MOVE:
                            new StringBuilder(" Text Move ID ").append(((TextSticker) sticker).id);
                            if (card.getTextJson() != null)
                                for (TextJson temp : card.getTextJson()) {
                                    if (temp != null && temp.getId() != null && temp.getId() == ((TextSticker) sticker).id) {
                                        final TextJson textJson = ((TextSticker) sticker).toTextJson();
                                        textJson.setStatus(2);
                                        new StringBuilder("ACTION_TEXT_STICKER_MOVE : ").append(textJson);
                                        card.setChangedTextJson(textJson);
                                        applyJsonChange(action, card);
                                        break;
                                    }
                                }

                            card.setChangedStickerJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            card.setChangedLayerJson(null);
                            break;

                        //----------------------------------------------------------Background---------------------------------------//
                        case ACTION_BG_CHANGE:
                            // A fresh BackgroundState is built from the current values, so later
                            // changes to the backgroundState field do not rewrite this pushed
                            // state.
                            String image = backgroundState.getBackgroundImage();
                            String color = backgroundState.getBackgroundColor();
                            BackgroundState bgJson = new BackgroundState();
                            bgJson.setBackgroundColor(color);
                            bgJson.setBackgroundImage(image);
                            new StringBuilder("ACTION_BG_CHANGE : ").append(bgJson);
                            card.setChangedBackgroundJson(bgJson);
                            applyJsonChange(action, card);
                            card.setChangedStickerJson(null);
                            card.setChangedTextJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedLayerJson(null);
                            break;
                        // The layer move is copied from layerState into a new LayerJson for the
                        // same reason as the background.
                        case ACTION_LOGO_LAYER_UPDATE:
                            Integer f = layerState.getFromPosition();
                            Integer t = layerState.getToPosition();
                            ArrayList<LayerJson> list = layerState.getLayerPositionList();
                            LayerJson layerJson = new LayerJson();
                            layerJson.setFromPosition(f);
                            layerJson.setToPosition(t);
                            layerJson.setLayerPositionList(list);
                            new StringBuilder("ACTION_LOGO_LAYER_UPDATE : ").append(layerJson);
                            card.setChangedLayerJson(layerJson);
                            applyJsonChange(action, card);
                            card.setChangedStickerJson(null);
                            card.setChangedTextJson(null);
                            card.setChangedImageStickerJson(null);
                            card.setChangedBackgroundJson(null);
                            break;
                    }
                    new StringBuilder("Undo change json : ").append(new Gson().toJson(card));
                    // The state is pushed even when no matching entry was found; in that case the
                    // category's own changed slot keeps whatever the clone carried.
                    undoStack.add(card);
                    new StringBuilder("UNDO ARRAY SIZE : ").append(undoStack.size());
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The buttons are touched only while the activity is still alive, and only
                    // through runOnUiThread, since this code runs on a worker thread.
                    if (ActivityUtils.isActivityAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUndoRedoButtons();
                            }
                        });
                    }
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * Saves a rendered bitmap to storage under a time-stamped name, then clears the editor's
     * undo/redo stickers.
     */
    final class SaveImageTask extends AsyncTask {

        private SaveImageTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress message is shown on the UI thread before the background save starts and
            // is hidden again in onPostExecute.
            showMessage(getString(R.string.save_image_msg));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params array must itself be a Bitmap[], and its first element is the image to
            // save. Any other array type makes this cast throw.
            Bitmap bitmap = ((Bitmap[]) params)[0];
            // The name has the form ddMMyyyy_HHmmss, 15 characters at one-second resolution. Two
            // saves within the same second get the same name.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            // The time stamp is appended directly to imageSavePath with no separator added here.
            return saveImage(bitmap, BusinessCardApplication.imageSavePath + timeStamp);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the path returned by saveImage.
            String path = (String) result;
            super.onPostExecute(path);
            hideProgress();
            // Undo/redo stickers are removed only after the save has finished.
            removeUndoRedoStickers();
            // The path is recorded before clearStorage runs with it.
            savedImagePath = path;
            clearStorage(path);
        }
    }
}
