package unnamed;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.funnymemecreator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ui.BusinessCardApplication;
import com.ui.user_guide.UserGuideActivity;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorFragment extends BaseFragment
        implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {

    // Saves the card image and then opens the saved file.
    final class QuickSaveTask extends AsyncTask<Bitmap, Void, String> {
        private QuickSaveTask() {}

        @Override
        protected final String doInBackground(Bitmap... bitmaps) {
            // The name has second resolution (day, month, year, hour, minute, second). Two saves
            // within the same second get the same name.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveBitmapToFile(bitmaps[0], BusinessCardApplication.FILE_PREFIX + timeStamp);
        }

        @Override
        protected final void onPostExecute(String path) {
            super.onPostExecute(path);
            hideProgressBar();
            openImage("file://".concat(String.valueOf(path)));
            // The saving flag is cleared and the editor reset only after the saved image has been
            // handed off for opening.
            isSaving = false;
            resetEditor();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }
    }

    // Saves the card image while showing the save message.
    final class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        private SaveImageTask() {}

        @Override
        protected final String doInBackground(Bitmap... bitmaps) {
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveBitmap(bitmaps[0], BusinessCardApplication.FILE_PREFIX + timeStamp);
        }

        @Override
        protected final void onPostExecute(String path) {
            super.onPostExecute(path);
            hideProgressBar();
            // The flag and path are stored before onImageSaved runs, so that callback and later
            // code can read them.
            isSaveRequested = true;
            savedImagePath = path;
            onImageSaved(path);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBarWithText(getString(R.string.save_image_msg));
        }
    }

    /**
     * This is static, so it is shared by every editor instance. onViewCreated overwrites it from
     * the current display.
     */
    public static float density;
    private boolean isLocked = false;
    private int logoStickerType = 3;
    private boolean isDirty = false;
    private boolean inUndoRedo = false;
    LayerState layerState = new LayerState();
    ArrayList<LayerState> layerHistory = new ArrayList<>();
    private boolean isSaveRequested = false;
    boolean autoSave = true;
    private boolean lockWarningShown = false;
    private String savedImagePath = "";
    GalleryCallback imagePickerListener = new GalleryCallback() {
        @Override
        public void onImagesChosen(List<PickedImage> results) {
            try {
                new StringBuilder("onImagesChosen() ").append(results.size());
                // An empty result shows an error and stops. When several images arrive, only the
                // first is used.
                if (results.size() == 0) {
                    Snackbar.make(snackbarAnchor, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                final PickedImage picked = results.get(0);
                // The result is dropped if the activity is finishing or the fragment is detached.
                // This happens before posting, because the posted work touches views.
                if (!ActivityUtils.isAlive(activity) || !isAdded()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (picked != null) {

                            // Sources are tried in order: file URI, then file path, then content
                            // URI. The first non-empty one wins.
                            if (picked.fileUri != null && !picked.fileUri.isEmpty()) {
                                onImagePicked(picked.fileUri);
                            } else if (picked.filePath != null && !picked.filePath.isEmpty()) {
                                onImagePicked(picked.filePath);
                            } else if (picked.contentUri != null && !picked.contentUri.isEmpty()) {
                                onImagePicked(picked.contentUri);
                            } else {
                                Snackbar.make(snackbarAnchor, "Please select valid file.", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(snackbarAnchor, "Failed to choose image", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    private String backgroundImagePath = "";
    private String frameImagePath = "";
    private int screenWidth;
    private int screenHeight;
    private Activity activity;
    private AssetManager assets;
    private LinearLayout rootLayout;
    private MyCardView cardView;
    private LinearLayout bannerView;
    private ImageView addTextIcon;
    private ImageView captureButton;
    private StickerView imageStickerView;
    private StickerView textStickerView;
    private ImageView addImageIcon;
    private TextView snackbarAnchor;
    private ImageView lockIcon;
    private ImageView backIcon;
    private ImageView overlayView;
    private ImageView redoIcon;
    private ImageView backButton;
    private ImageView backgroundImage;
    private ImageView backgroundView;
    private ImageView frameView;
    private ImageLoader imageLoader;
    private AdLoader adRequestBuilder;
    private DesignDAO jsonStore;
    private EditorSettings masterJson;
    private GalleryPicker galleryPicker;
    private CameraPicker cameraPicker;
    private String cameraFilePath;
    private FrameLayout bottomPanel;
    private LinearLayoutCompat bottomBar;
    private LinearLayoutCompat bottomBarRight;
    private LinearLayoutCompat shapesToolbar, textArtToolbar;
    private LinearLayoutCompat myArtToolbar;
    private InterstitialAd interstitialAd;
    private LinearLayoutCompat stickerMenuLayout;
    private LinearLayoutCompat stickerToolbar;
    private LinearLayoutCompat textToolbar;
    private LinearLayoutCompat backgroundMenuLayout;
    private LinearLayoutCompat backgroundToolbar;
    private DatabaseHelper cardDatabase;
    private LinearLayoutCompat bottomBarLeft;
    private int layoutMode = 1;
    private int frameMode = 1;
    private boolean isPreviewing = false;
    private int editMode = 1;
    private boolean isLongClick = false;
    private boolean bannerEnabled = true;
    int defaultColor = ApiUrls.ORIENTATION_PORTRAIT;
    private int canvasWidth = 0;
    private int savedId = -1;
    private int customDesign = -1;
    private int selectedMode = 0;
    private boolean isAddMode = false;
    private boolean isSaving = false;
    StickerItem selectedSticker = null;
    private int textStickerType = 1;
    private int imageStickerType = 2;
    private int selectedType = -1;
    private ArrayList<EditorSettings> undoStack = new ArrayList<>();
    private ArrayList<EditorSettings> redoStack = new ArrayList<>();
    int idCounter = 0;
    private BackgroundState backgroundState = new BackgroundState();
    private int currentPanel = -1;
    public int scale = 1;
    List<StickerItem> stickerList = new ArrayList<>();
    private boolean isPanelOpen = false;
    private RecyclerView panelList;

    EditorSettings template;
    private LayerListAdapter layerAdapter;
    ItemTouchHelper touchHelper;
    private ImageView fontIcon;

    StickerView stickerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This takes the activity from BaseFragment. onCreate needs it to build its helpers, and
        // Android calls onAttach before onCreate.
        activity = baseActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new GlideImageLoader(activity);
        adRequestBuilder = new AdLoader(activity);
        jsonStore = new DesignDAO(activity);
        cardDatabase = new DatabaseHelper(activity);
        assets = activity.getApplicationContext().getAssets();

        Bundle fetchBundle = getArguments();
        if (fetchBundle != null) {
            template = (EditorSettings) fetchBundle.getSerializable("json_obj");
            // masterJson and template point to the same object. A change through one is visible
            // through the other.
            masterJson = template;
            savedId = fetchBundle.getInt("re_edit_id");
            customDesign = fetchBundle.getInt("is_custom_design");
            // The value -1 marks a new design, which starts dirty. Bundle.getInt returns 0 for a
            // missing key, so arguments without "re_edit_id" are handled like a re-edit and start
            // clean.
            if (savedId == -1) {
                isDirty = true;
            } else {
                isDirty = false;
            }
            if (template != null) {
                // A zero or negative width-minus-height counts as portrait, so a square template
                // is portrait. For example, 1080x1080 gives 0, which is portrait, and 1920x1080
                // gives 840, which is landscape.
                if ((template.getWidth() - template.getHeight()) <= 0) {
                    defaultColor = ApiUrls.ORIENTATION_PORTRAIT;
                } else {
                    defaultColor = ApiUrls.ORIENTATION_LANDSCAPE;
                }

                new StringBuilder("Orientation : ").append(defaultColor);
            }

            new StringBuilder()
                    .append(template != null ? template.toString() : null);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_new, container, false);
        cardView = view.findViewById(R.id.layoutFHostFront);
        bannerView = view.findViewById(R.id.layWaterMark);
        captureButton = view.findViewById(R.id.btnWaterMarkClose);
        stickerView = view.findViewById(R.id.logoContainer);
        imageStickerView = view.findViewById(R.id.stickerContainer);
        textStickerView = view.findViewById(R.id.textContainer);
        backgroundView = view.findViewById(R.id.bgImageView);
        frameView = view.findViewById(R.id.frameImageView);
        snackbarAnchor = view.findViewById(R.id.btnSave);
        lockIcon = view.findViewById(R.id.btnLock);
        backIcon = view.findViewById(R.id.btnLayer);
        addTextIcon = view.findViewById(R.id.btnUndo);
        addImageIcon = view.findViewById(R.id.btnRedo);
        overlayView = view.findViewById(R.id.btnShowSample);
        redoIcon = view.findViewById(R.id.btnCopy);
        backButton = view.findViewById(R.id.btnClose);
        backgroundImage = view.findViewById(R.id.imgSample);

        bottomPanel = view.findViewById(R.id.layoutTextFragment);
        // The bottom panel starts hidden and is shown only when a panel is opened.
        bottomPanel.setVisibility(View.GONE);

        stickerToolbar = view.findViewById(R.id.btnAddText);
        backgroundToolbar = view.findViewById(R.id.btnAddImage);
        textToolbar = view.findViewById(R.id.btnText);
        backgroundMenuLayout = view.findViewById(R.id.btnSticker);

        bottomBarRight = view.findViewById(R.id.btnGraphics);
        shapesToolbar = view.findViewById(R.id.btnShapes);
        textArtToolbar = view.findViewById(R.id.btnTextArt);
        myArtToolbar = view.findViewById(R.id.btnMyArt);

        bottomBarLeft = view.findViewById(R.id.btnBackground);
        bottomBar = view.findViewById(R.id.btnBackgroundImage);
        stickerMenuLayout = view.findViewById(R.id.btnCamera);

        panelList = view.findViewById(R.id.layerListView);
        fontIcon = view.findViewById(R.id.btnCloseLayer);
        rootLayout = view.findViewById(R.id.layLayers);

        // These numbers match textStickerType (1), imageStickerType (2) and logoStickerType (3).
        // The click handlers use those fields to tell the containers apart through selectedType.
        imageStickerView.setStickerType(2);
        textStickerView.setStickerType(1);
        stickerView.setStickerType(3);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The guide opens whenever the preference is missing or true. Nothing in this fragment
        // sets it to false.
        if (SessionManager.getInstance().preferences.getBoolean("is_first_time", true)) {
            startActivity(new Intent(activity, UserGuideActivity.class));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        canvasWidth = displayMetrics.widthPixels;
        if (!SessionManager.getInstance().isPurchased() && !SessionManager.getInstance().isPurchased()) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad2_save));
            requestAd();
            // A new ad is requested after each one is closed, so the next save has one ready. The
            // listener is attached after the first request.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestAd();
                }
            });
        }


        updateBannerVisibility();


        redoIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        snackbarAnchor.setOnClickListener(this);
        lockIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        fontIcon.setOnClickListener(this);

        addTextIcon.setOnClickListener(this);
        addImageIcon.setOnClickListener(this);
        stickerToolbar.setOnClickListener(this);
        backgroundToolbar.setOnClickListener(this);
        textToolbar.setOnClickListener(this);
        stickerMenuLayout.setOnClickListener(this);
        backgroundMenuLayout.setOnClickListener(this);

        bottomBarRight.setOnClickListener(this);
        shapesToolbar.setOnClickListener(this);
        textArtToolbar.setOnClickListener(this);
        myArtToolbar.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        final GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                unselectAll();
                if (imageStickerView.getStickerCount() > 0) {
                    imageStickerView.clearSelection(true);
                }


                if (textStickerView.getStickerCount() > 0) {
                    textStickerView.clearSelection(true);
                }

                if (stickerView.getStickerCount() > 0) {
                    stickerView.clearSelection(true);
                }

                if (isPanelOpen) {
                    // Inside this branch isPanelOpen is true, so this call always passes false.
                    setLocked(!isPanelOpen);
                }

                return false;
            }
        };

        // Every touch event on this view calls the tap handler directly, not only confirmed single
        // taps. Down, move and up each clear the selection. Returning false lets the touch
        // continue to the views underneath.
        view.findViewById(R.id.clickView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                tapListener.onSingleTapConfirmed(me);
                return false;
            }
        });

        // Show the sample image while the button is held down.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN shows the sample only when the template has a non-empty sample
                // image. ACTION_UP always hides it, even if nothing was shown.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            if (template != null && template.getSampleImg() != null && template.getSampleImg().length() > 0) {
                                isLongClick = true;
                                showSampleImage(true);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        new StringBuilder("setOnTouchListener() -> isBtnLongClick:").append(isLongClick);
                        showSampleImage(false);
                        break;

                }
                // The listener consumes the event so that ACTION_UP is delivered to it after
                // ACTION_DOWN.
                return true;
            }
        });

        // The template is applied before the sticker listeners below are attached.
        applySettings(template);

        // Listen sticker events.
        textStickerView.stickerListener = new StickerView.Listener() {
            @Override
            public void onStickerAdded(@NonNull StickerItem item) {
                // An added sticker is recorded only while isAddMode is set, so stickers placed
                // otherwise leave no add entry.
                if (isAddMode) {
                    recordChange(8, item);
                }
            }

            @Override
            public void onStickerDeleted(@NonNull StickerItem item) {
                recordChange(9, item);
            }

            @Override
            public void onStickerClicked(@NonNull StickerItem item) {
                selectedSticker = item;
                selectedType = textStickerType;
                new StringBuilder("Sticker ID : ").append(item.id);

                imageStickerView.clearSelection(true);
                stickerView.clearSelection(true);
                textStickerView.clearSelection(false);

                // This cast assumes the text container holds only TextSticker items. Any other
                // type throws ClassCastException here.
                TextSticker sticker = (TextSticker) item;
                TemplateItem tempSticker = sticker.getTextJson();
                Bundle bundle = new Bundle();
                bundle.putSerializable("text_sticker", tempSticker);
                openPanel(3, bundle);
            }

            @Override
            public void onStickerTouchDown(@NonNull StickerItem item) {
                recordChange(10, item);
            }

            @Override
            public void onStickerMoved(@NonNull StickerItem item) {
                recordChange(11, item);
            }

            @Override
            public void onStickerRotated(@NonNull StickerItem item) {
                recordChange(11, item);
            }

            @Override
            public void onStickerResized(@NonNull StickerItem item) {
                recordChange(11, item);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull StickerItem item) {
                if (item instanceof TextSticker) {
                    showProgress(item.getText(), true);
                }
            }
        };

        imageStickerView.stickerListener = new StickerView.Listener() {
            @Override
            public void onStickerAdded(@NonNull StickerItem item) {
                if (isAddMode) {
                    recordChange(0, item);
                } else {
                    new StringBuilder(" addNewByMenual ").append(isAddMode);
                }
            }

            @Override
            public void onStickerDeleted(@NonNull StickerItem item) {
                recordChange(1, item);
            }

            @Override
            public void onStickerClicked(@NonNull StickerItem item) {
                selectedSticker = item;
                selectedType = imageStickerType;
                frameMode = 0;
                textStickerView.clearSelection(true);
                stickerView.clearSelection(true);
                imageStickerView.clearSelection(false);
                openPanel(2, null);
            }

            @Override
            public void onStickerTouchDown(@NonNull StickerItem item) {
                recordChange(2, item);
            }

            @Override
            public void onStickerMoved(@NonNull StickerItem item) {
                recordChange(3, item);
            }

            @Override
            public void onStickerRotated(@NonNull StickerItem item) {
                recordChange(3, item);
            }

            @Override
            public void onStickerResized(@NonNull StickerItem item) {
                recordChange(3, item);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull StickerItem item) {

            }
        };

        stickerView.stickerListener = new StickerView.Listener() {
            @Override
            public void onStickerAdded(@NonNull StickerItem item) {
                if (isAddMode) {
                    recordChange(4, item);
                }

                refreshLayerList();
            }

            @Override
            public void onStickerDeleted(@NonNull StickerItem item) {
                recordChange(5, item);
                refreshLayerList();
            }

            @Override
            public void onStickerClicked(@NonNull StickerItem item) {
                selectedSticker = item;
                selectedType = logoStickerType;
                frameMode = 1;
                textStickerView.clearSelection(true);
                imageStickerView.clearSelection(true);
                stickerView.clearSelection(false);
                new StringBuilder("onLogoStickerClicked: ").append(item.isEditable);
                // Clicking a logo that is not editable clears every selection instead of opening
                // its panel.
                if (item.isEditable) {
                    Bundle bundle = new Bundle();
                    // If the activity is gone, the panel still opens, but with an empty bundle
                    // that has no "logo_sticker".
                    if (ActivityUtils.isAlive(activity)) {
                        bundle.putSerializable("logo_sticker", stickerView.getLogoJson(item));
                    }
                    openPanel(6, bundle);
                    refreshLayerList();
                } else {
                    unselectAll();
                }
            }

            @Override
            public void onStickerTouchDown(@NonNull StickerItem item) {
                recordChange(6, item);
                refreshLayerList();
            }

            @Override
            public void onStickerMoved(@NonNull StickerItem item) {
                recordChange(7, item);
                refreshLayerList();
            }

            @Override
            public void onStickerRotated(@NonNull StickerItem item) {
                recordChange(7, item);
                refreshLayerList();
            }

            @Override
            public void onStickerResized(@NonNull StickerItem item) {
                recordChange(7, item);
                refreshLayerList();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull StickerItem item) {
                refreshLayerList();
            }
        };

        try {
            // The resource string goes through Boolean.parseBoolean, so only "true", in any case,
            // shows the background-color button. Any other value hides it.
            if (Boolean.parseBoolean(getString(R.string.is_allow_add_bg_color))) {
                bottomBarLeft.setVisibility(View.VISIBLE);
            } else {
                bottomBarLeft.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // For a custom design the hint waits 500 ms. Otherwise it shows at once.
        if (customDesign == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessage("Click on lock icon to fix position");
                }
            }, 500);
        } else {
            showMessage("Click on lock icon to fix position");
        }


        // This snapshot runs after applySettings, so it holds the logo stickers the template
        // placed. Later changes reach the list only through refreshLayerList.
        stickerList.clear();
        stickerList.addAll(stickerView.getAllSticker());
        // Reversed so the first row is the front-most layer. onClearView depends on this: row 0
        // pairs with bringToFront and the last row with sendToBack.
        Collections.reverse(stickerList);
        new StringBuilder("Total Sticker Size : ").append(stickerList.size());


        panelList.setLayoutManager(new LinearLayoutManager(activity));
        layerAdapter = new LayerListAdapter(stickerList);

        layerAdapter.moveListener = new LayerListAdapter.OnMoveListener() {

            @Override
            public void onStartDrag(LayerListAdapter.ViewHolder holder) {
                new StringBuilder("onStartDrag: ").append(holder.getAdapterPosition());
            }

            // The layer list is the reverse of the container's order, so index 0 is the front-most
            // sticker. Only two drops change the real stacking. Moving the last row lifts it to
            // index 0 and brings it to front. Dropping onto the last row sends the item to back.
            // Any other reorder changes neither stickerList nor the container. For example, with
            // four layers and from = 3, the item goes to row 0 and is brought to front.
            @Override
            public void onClearView(int from, int to) {
                new StringBuilder("onClearView: ").append(from).append("-->").append(to);
                if (from == stickerList.size() - 1) {
                    StickerItem stickerItem = stickerList.get(from);
                    stickerList.remove(stickerItem);
                    stickerList.add(0, stickerItem);
                    layerAdapter.notifyItemChanged(to);
                    stickerView.bringToFront(stickerItem);
                } else if (to == stickerList.size() - 1) {
                    // Move to bottom
                    StickerItem stickerItem = stickerList.get(from);
                    stickerList.remove(stickerItem);
                    stickerList.add(to, stickerItem);
                    stickerView.sendToBack(stickerItem);
                    layerAdapter.notifyItemChanged(from);
                }
            }

        };

        layerAdapter.itemListener = new LayerListAdapter.OnLayerListener() {
            @Override
            public void onLayerSelected(StickerItem stickerItem) {
                unselectAll();
            }

            @Override
            public void onToggleVisibility(StickerItem item, boolean visible) {
                if (visible) {
                    stickerView.showSticker(item);
                } else {
                    stickerView.hideSticker(item);
                }
            }
        };

        panelList.setAdapter(layerAdapter);
        LayerTouchCallback touchCallback = new LayerTouchCallback(layerAdapter);
        // Dragging rows in the layer list is handled by ItemTouchHelper. The drop result comes
        // back through onClearView.
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(panelList);

        updateLayerButton();


    }

}
