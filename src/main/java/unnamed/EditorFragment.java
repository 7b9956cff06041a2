package unnamed;
import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.core.database.providers.BusinessCardContentProvider;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funnymemecreator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.ShareImgActivity;
import com.ui.eraser.EraserActivity;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.my_art.MyArtActivityLandscape;
import com.ui.fragment.my_art.MyArtActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.ui.user_guide.UserGuideActivity;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This editor shows three sticker layers (imageStickerView, stickerView, textStickerView) over a
 * background image inside cardView. restoreSettings applies a CardJson snapshot in which each
 * layer carries a single changed entry to remove, rebuild, add or select.
 */
public class EditorFragment extends BaseFragment implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {


    // Exports the card thumbnail, stores the design with it and then leaves the editor.
    final class ExportImageTask extends AsyncTask<Bitmap, Void, String> {
        private ExportImageTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBar();

        }

        @Override
        protected final String doInBackground(Bitmap... bp) {
            // The pattern gives day, month and four-digit year, then 24-hour time with seconds, so
            // two saves within the same second get the same file name.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            // Runs on a background thread. The PNG is written, and the template JSON is saved,
            // before the path comes back.
            return saveSampleImage(EditorFragment.this, bp[0], BusinessCardApplication.FILE_NAME_PREFIX + timeStamp);
        }


        @Override
        protected final void onPostExecute(String path) {
            super.onPostExecute(path);
            hideProgressBar();
            // Runs on the main thread. The design is stored with the exported image as its sample
            // before the editor is reset.
            saveMasterJson("file://" + path);
            isSaving = false;
            resetEditor();
        }
    }

    // Saves the card image while showing the save message.
    final class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        private SaveImageTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgressBar(getString(R.string.save_image_msg));
        }

        @Override
        protected final String doInBackground(Bitmap... bp) {
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveShareImage(EditorFragment.this, bp[0], BusinessCardApplication.FILE_NAME_PREFIX + timeStamp);
        }

        @Override
        protected final void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            hideProgressBar();
            // The request flag is set before the path is kept. openShareScreen does nothing unless a
            // save was requested while autoSave is on.
            isSaveRequested = true;
            savedImagePath = imgPath;
            openShareScreen(EditorFragment.this, imgPath);
        }
    }

    /**
     * This is static, so it is shared by every editor instance. onViewCreated overwrites it from
     * the current display.
     * New text sizes are multiplied by it and
     * buildTextSticker divides by it, so a value of 0 gives an infinite or NaN text size.
     */
    public static float scaleFactor;
    private static final int REQUEST_STICKER = 1712;
    private static final int REQUEST_BG = 3112;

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
     * While this is true, every move, zoom, flip, rotate and reset command is refused.
     */
    private boolean isLocked = false;
    private int logoStickerType = 3;
    private boolean isDirty = false;
    /**
     * When true, a non-re-edited text entry with status 2 is rebuilt from its stored position and
     * angle instead of its saved matrix.
     */
    private boolean inUndoRedo = false;
    /**
     * Current layer move values, copied into each layer snapshot in recordChange.
     * Replaced wholesale by setAllValues when a layer change is restored.
     */
    LayerJson layerState = new LayerJson();
    ArrayList<LayerJson> layerHistory = new ArrayList<>();
    private boolean isSaveRequested = false;
    boolean autoSave = true;
    private boolean lockWarningShown = false;
    private String savedImagePath = "";
    GalleryCallback imagePickerListener = new GalleryCallback() {
        @Override
        public void onImagesChosen(List<PickedImage> results) {
            try {
                // An empty result shows an error and stops. When several images arrive, only the
                // first is used.
                if (results.size() == 0) {
                    Snackbar.make(snackbarAnchor, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                final PickedImage picked = results.get(0);
                // The result is dropped if the activity is finishing or the fragment is detached.
                // This happens before posting, because the posted work touches views.
                if (!ActivityUtils.isValidActivity(activity) || !isAdded()) {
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
    /**
     * Holds the exact string last passed to loadIconImage for the background. It stays empty until
     * a snapshot with a background image is restored.
     */
    private String backgroundImagePath = "";
    private String frameImagePath = "";
    private int screenWidth;
    private int screenHeight;
    private Activity activity;
    private AssetManager assets;
    private LinearLayout layersLayout;
    private MyCardView cardView;
    private LinearLayout waterMarkLayout;
    private ImageView undoButton;
    private ImageView waterMarkCloseButton;
    private StickerView imageStickerView;
    private StickerView textStickerView;
    private ImageView redoButton;
    private TextView snackbarAnchor;
    private ImageView lockButton;
    private ImageView layerButton;
    private ImageView showSampleButton;
    private ImageView copyButton;
    private ImageView backButton;
    private ImageView sampleImageView;
    private ImageView backgroundView;
    private ImageView frameView;
    private ImageView ivDelete;
    private ImageView addLogoIcon;
    private ImageView editImageView;
    private ImageLoader imageLoader;
    private AdLoader adLoader;
    private DesignDAO designDAO;
    private CardJson masterJson;
    private GalleryPicker galleryPicker;
    private CameraPicker cameraPicker;
    private String cameraFilePath;
    private FrameLayout bottomPanel;
    private LinearLayoutCompat backgroundImageButton;
    private LinearLayoutCompat graphicsButton;
    private LinearLayoutCompat shapesButton, textArtButton;
    private LinearLayoutCompat myArtButton;
    private InterstitialAd interstitialAd;
    private LinearLayoutCompat cameraButton;
    private LinearLayoutCompat addTextButton;
    private LinearLayoutCompat textButton;
    private LinearLayoutCompat stickerButton;
    private LinearLayoutCompat addImageButton;
    private LinearLayoutCompat menuLayout;
    private LinearLayoutCompat optionsLayout;
    private LinearLayoutCompat controlsLayout;
    private LinearLayoutCompat toolsLayout;
    private DatabaseHelper cardDatabase;
    private LinearLayoutCompat backgroundButton;
    private int actionMode = 1;
    /**
     * frameMode picks how replaceImage treats a picked image for panels 2, 4 and 8.
     */
    private int frameMode = 1;
    private int selectedTab = 1;
    private boolean isPreviewing = false;
    /**
     * 1 adds the picked image as a new sticker and 2 replaces the current image.
     */
    private int editMode = 1;
    private boolean isLongClick = false;
    private boolean bannerEnabled = true;
    int orientation = AppConstants.DEFAULT_ORIENTATION;
    int toolMode = AppConstants.Nothing;
    private int canvasWidth = 0;
    /**
     * -1 means the design has not been stored yet.
     */
    private int savedId = -1;
    private int customDesign = -1;
    private int selectedMode = 0;
    private boolean edited = false;
    /**
     * Raised in restoreSettings just before the snapshot is saved, and lowered only by
     * ExportImageTask after the export path has been saved.
     */
    private boolean isSaving = false;
    Sticker selectedSticker = null;
    private int textStickerType = 1;
    private int imageStickerType = 2;
    /**
     * -1 means no sticker type is selected. Commands then go to the main stickerView.
     */
    private int selectedType = -1;
    /**
     * Both stacks use the last element as the top.
     * Each entry is a full card snapshot plus the single change that produced it. This list and
     * redoStack are also modified from the worker thread in recordChange.
     */
    private ArrayList<CardJson> undoStack = new ArrayList<>();
    private ArrayList<CardJson> redoStack = new ArrayList<>();
    int idCounter = 0;
    /**
     * Current background values, copied into each background snapshot in recordChange.
     */
    private BackgroundJson backgroundState = new BackgroundJson();
    /**
     * -1 means no panel is open. It is reset when a child screen is popped.
     */
    private int currentPanel = -1;
    public int scale = 1;
    List<Sticker> stickerList = new ArrayList<>();
    private boolean isLayerPanelOpen = false;
    private RecyclerView layerListView;
    private int layerIndex = 1;
    private int stateCode = 1;
    private int layerMode = 1;
    private boolean pickerOpened = false;
    private boolean galleryRequested = false;

    CardJson template;
    private LayerListAdapter layerAdapter;
    ItemTouchHelper touchHelper;
    private ImageView closeLayerButton;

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
        adLoader = new AdLoader(activity);
        designDAO = new DesignDAO(activity);
        cardDatabase = new DatabaseHelper(activity);
        assets = activity.getApplicationContext().getAssets();

        Bundle fetchBundle = getArguments();
        if (fetchBundle != null) {
            template = (CardJson) fetchBundle.getSerializable("json_obj");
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
                    orientation = AppConstants.DEFAULT_ORIENTATION;
                } else {
                    orientation = ApiUrls.ORIENTATION_LANDSCAPE;
                }

            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_new, container, false);
        cardView = view.findViewById(R.id.layoutFHostFront);
        waterMarkLayout = view.findViewById(R.id.layWaterMark);
        waterMarkCloseButton = view.findViewById(R.id.btnWaterMarkClose);
        stickerView = view.findViewById(R.id.logoContainer);
        imageStickerView = view.findViewById(R.id.stickerContainer);
        textStickerView = view.findViewById(R.id.textContainer);
        backgroundView = view.findViewById(R.id.bgImageView);
        frameView = view.findViewById(R.id.frameImageView);
        snackbarAnchor = view.findViewById(R.id.btnSave);
        lockButton = view.findViewById(R.id.btnLock);
        layerButton = view.findViewById(R.id.btnLayer);
        undoButton = view.findViewById(R.id.btnUndo);
        redoButton = view.findViewById(R.id.btnRedo);
        showSampleButton = view.findViewById(R.id.btnShowSample);
        copyButton = view.findViewById(R.id.btnCopy);
        backButton = view.findViewById(R.id.btnClose);
        sampleImageView = view.findViewById(R.id.imgSample);

        bottomPanel = view.findViewById(R.id.layoutTextFragment);
        // The bottom panel starts hidden and is shown only when a panel is opened.
        bottomPanel.setVisibility(View.GONE);

        addTextButton = view.findViewById(R.id.btnAddText);
        addImageButton = view.findViewById(R.id.btnAddImage);
        textButton = view.findViewById(R.id.btnText);
        stickerButton = view.findViewById(R.id.btnSticker);

        graphicsButton = view.findViewById(R.id.btnGraphics);
        shapesButton = view.findViewById(R.id.btnShapes);
        textArtButton = view.findViewById(R.id.btnTextArt);
        myArtButton = view.findViewById(R.id.btnMyArt);

        backgroundButton = view.findViewById(R.id.btnBackground);
        backgroundImageButton = view.findViewById(R.id.btnBackgroundImage);
        cameraButton = view.findViewById(R.id.btnCamera);

        layerListView = view.findViewById(R.id.layerListView);
        closeLayerButton = view.findViewById(R.id.btnCloseLayer);
        layersLayout = view.findViewById(R.id.layLayers);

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
        if (BillingManager.getInstance().preferences.getBoolean("is_first_time", true)) {
            startActivity(new Intent(activity, UserGuideActivity.class));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        scaleFactor = displayMetrics.density;
        canvasWidth = displayMetrics.widthPixels;
        if (!BillingManager.getInstance().isAdFree() && !BillingManager.getInstance().isAdFree()) {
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


        copyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        snackbarAnchor.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        layerButton.setOnClickListener(this);
        waterMarkLayout.setOnClickListener(this);
        waterMarkCloseButton.setOnClickListener(this);
        closeLayerButton.setOnClickListener(this);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);

        graphicsButton.setOnClickListener(this);
        shapesButton.setOnClickListener(this);
        textArtButton.setOnClickListener(this);
        myArtButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        backgroundImageButton.setOnClickListener(this);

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

                if (isLayerPanelOpen) {
                    // Inside this branch isLayerPanelOpen is true, so this call always passes false.
                    showLayerPanel(!isLayerPanelOpen);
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
        showSampleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN shows the sample only when the template has a non-empty sample
                // image. ACTION_UP always hides it, even if nothing was shown.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            if (template != null && template.getSampleImg() != null && template.getSampleImg().length() > 0) {
                                isLongClick = true;
                                showBackgroundImage(EditorFragment.this, true);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        showBackgroundImage(EditorFragment.this, false);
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
            public void onStickerAdded(@NonNull Sticker item) {
                // An added sticker is recorded only while edited is set, so stickers placed
                // otherwise leave no add entry.
                if (edited) {
                    recordChange(ACTION_ADDED_NEW_TEXT_STICKER, item);
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker item) {
                recordChange(ACTION_TEXT_STICKER_DELETE, item);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker item) {
                selectedSticker = item;
                selectedType = textStickerType;

                imageStickerView.clearSelection(true);
                stickerView.clearSelection(true);
                textStickerView.clearSelection(false);

                // This cast assumes the text container holds only TextSticker items. Any other
                // type throws ClassCastException here.
                TextSticker sticker = (TextSticker) item;
                TextJson tempSticker = sticker.getTextJson();
                Bundle bundle = new Bundle();
                bundle.putSerializable("text_sticker", tempSticker);
                openPanel(3, bundle);
            }

            @Override
            public void onStickerTouchDown(@NonNull Sticker item) {
                recordChange(ACTION_TEXT_STICKER_REPLACE, item);
            }

            @Override
            public void onStickerMoved(@NonNull Sticker item) {
                recordChange(ACTION_TEXT_STICKER_MOVE, item);
            }

            @Override
            public void onStickerRotated(@NonNull Sticker item) {
                recordChange(ACTION_TEXT_STICKER_MOVE, item);
            }

            @Override
            public void onStickerResized(@NonNull Sticker item) {
                recordChange(ACTION_TEXT_STICKER_MOVE, item);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker item) {
                if (item instanceof TextSticker) {
                    showTextInput(item.getText(), true);
                }
            }
        };

        imageStickerView.stickerListener = new StickerView.Listener() {
            @Override
            public void onStickerAdded(@NonNull Sticker item) {
                if (edited) {
                    recordChange(ACTION_ADDED_NEW_STICKER, item);
                } else {
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker item) {
                recordChange(ACTION_STICKER_DELETE, item);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker item) {
                selectedSticker = item;
                selectedType = imageStickerType;
                frameMode = 0;
                textStickerView.clearSelection(true);
                stickerView.clearSelection(true);
                imageStickerView.clearSelection(false);
                openPanel(2, null);
            }

            @Override
            public void onStickerTouchDown(@NonNull Sticker item) {
                recordChange(ACTION_STICKER_REPLACE, item);
            }

            @Override
            public void onStickerMoved(@NonNull Sticker item) {
                recordChange(ACTION_STICKER_MOVE, item);
            }

            @Override
            public void onStickerRotated(@NonNull Sticker item) {
                recordChange(ACTION_STICKER_MOVE, item);
            }

            @Override
            public void onStickerResized(@NonNull Sticker item) {
                recordChange(ACTION_STICKER_MOVE, item);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker item) {

            }
        };

        stickerView.stickerListener = new StickerView.Listener() {
            @Override
            public void onStickerAdded(@NonNull Sticker item) {
                if (edited) {
                    recordChange(ACTION_ADDED_NEW_LOGO, item);
                }

                refreshLayerList();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker item) {
                recordChange(ACTION_LOGO_DELETE, item);
                refreshLayerList();
            }

            @Override
            public void onStickerClicked(@NonNull Sticker item) {
                selectedSticker = item;
                selectedType = logoStickerType;
                frameMode = 1;
                textStickerView.clearSelection(true);
                imageStickerView.clearSelection(true);
                stickerView.clearSelection(false);
                // Clicking a logo that is not editable clears every selection instead of opening
                // its panel.
                if (item.isEditable) {
                    Bundle bundle = new Bundle();
                    // If the activity is gone, the panel still opens, but with an empty bundle
                    // that has no "logo_sticker".
                    if (ActivityUtils.isValidActivity(activity)) {
                        bundle.putSerializable("logo_sticker", stickerView.toStickerJson(item));
                    }
                    openPanel(6, bundle);
                    refreshLayerList();
                } else {
                    unselectAll();
                }
            }

            @Override
            public void onStickerTouchDown(@NonNull Sticker item) {
                recordChange(ACTION_LOGO_REPLACE, item);
                refreshLayerList();
            }

            @Override
            public void onStickerMoved(@NonNull Sticker item) {
                recordChange(ACTION_LOGO_MOVE, item);
                refreshLayerList();
            }

            @Override
            public void onStickerRotated(@NonNull Sticker item) {
                recordChange(ACTION_LOGO_MOVE, item);
                refreshLayerList();
            }

            @Override
            public void onStickerResized(@NonNull Sticker item) {
                recordChange(ACTION_LOGO_MOVE, item);
                refreshLayerList();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker item) {
                refreshLayerList();
            }
        };

        try {
            // The resource string goes through Boolean.parseBoolean, so only "true", in any case,
            // shows the background-color button. Any other value hides it.
            if (Boolean.parseBoolean(getString(R.string.is_allow_add_bg_color))) {
                backgroundButton.setVisibility(View.VISIBLE);
            } else {
                backgroundButton.setVisibility(View.GONE);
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
        // Reversed so the first row is the front-most layer. onLayerMoved depends on this: row r
        // is the container's sticker at index size - 1 - r.
        Collections.reverse(stickerList);


        layerListView.setLayoutManager(new LinearLayoutManager(activity));
        layerAdapter = new LayerListAdapter(stickerList);

        layerAdapter.moveListener = new LayerListAdapter.LayerMoveListener() {

            @Override
            public void onDragStarted(RecyclerView.ViewHolder holder) {
                // ItemTouchCallback leaves long-press dragging off, so the drag starts here.
                touchHelper.startDrag(holder);
            }

            // The layer list is the reverse of the container's order, so index 0 is the front-most
            // sticker. Each step of a drag swaps two neighbouring rows, the same two stickers swap
            // places in the container, and the step is recorded as a layer change. A drag that
            // skips rows is taken one neighbouring step at a time, as the list moves it.
            @Override
            public void onLayerMoved(int from, int to) {
                if (Math.abs(from - to) > 1) {
                    int step = from < to ? 1 : -1;
                    for (int row = from; row != to; row += step) {
                        onLayerMoved(row, row + step);
                    }
                    return;
                }
                int last = stickerList.size() - 1;
                stickerView.swapLayers(last - from, last - to);
                final LayerJson move = new LayerJson();
                move.setFromPosition(last - from);
                move.setToPosition(last - to);
                final ArrayList<LayerJson> moves = new ArrayList<>();
                moves.add(move);
                // recordChange reads layerState on the serial executor, so the step is put there
                // on the same executor just before it; a quick drag's next step cannot overwrite it.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        layerState.setFromPosition(move.getFromPosition());
                        layerState.setToPosition(move.getToPosition());
                        layerState.setLayerPositionList(moves);
                    }
                });
                recordChange(ACTION_LOGO_LAYER_UPDATE, null);
            }

            @Override
            public void onLayersChanged() {
                refreshLayerList();
            }
        };

        layerAdapter.itemListener = new LayerListAdapter.LayerItemListener() {
            @Override
            public void onLockChanged(int position, Sticker sticker) {
                syncStickerLock(EditorFragment.this, sticker);
            }

            @Override
            public void onVisibilityChanged(int position, Sticker sticker) {
                syncStickerVisibility(EditorFragment.this, sticker);
            }
        };

        layerListView.setAdapter(layerAdapter);
        ItemTouchCallback touchCallback = new ItemTouchCallback(layerAdapter);
        // Dragging rows in the layer list is handled by ItemTouchHelper. Each step of a drag comes
        // back through onLayerMoved.
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(layerListView);

        updateLayerButton();


    }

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
              showTextInput("",false);
                break;

            case R.id.btnSticker:
                frameMode = 2;
                openPanel(4, null);

                break;
            case R.id.btnGraphics:
                frameMode = 2;
                scale = 1;
                openPanel(4, null);
                break;
            case R.id.btnWaterMarkClose:
            case R.id.layWaterMark:
                Intent intent = new Intent(activity, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
                startActivity(intent);
                break;

            // actionMode tells the permission check which action follows; 2 adds an image here and
            // 1 saves below.
            case R.id.btnAddImage:
                actionMode = 2;
                editMode = 1;
                checkPermissions();
                break;

            case R.id.btnLock:
                // The same flag goes to all three sticker layers so they are always locked or
                // unlocked together.
                isLocked = !isLocked;
                textStickerView.setStickersLocked(isLocked);
                imageStickerView.setStickersLocked(isLocked);
                stickerView.setStickersLocked(isLocked);
                lockButton.setImageResource(isLocked ? R.drawable.ic_editor_lock : R.drawable.ic_editor_unlock);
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
                showLayerPanel(!isLayerPanelOpen);
                break;
            case R.id.btnCloseLayer:
                if (isLayerPanelOpen) showLayerPanel(!isLayerPanelOpen);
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
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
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
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
                break;

            // Copy places a duplicate of the selected sticker shifted by scaleFactor * 10 on both
            // axes; with scaleFactor 0.5 that is 5 px right and 5 px down. Hidden stickers and a
            // null selection are not copied.
            case R.id.btnCopy:
                float offset = scaleFactor * 10;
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
                        matrix.postTranslate(offset, offset);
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
                        if (textView.stickerListener != null) {
                            textView.stickerListener.onStickerAdded(newText);
                        }
                        textView.invalidate();
                        // Every branch of this case returns, so control never reaches the
                        // btnShapes case below.
                        return;
                    } else if (selectedSticker instanceof DrawableSticker) {
                        if (selectedSticker.type == 2) {
                            StickerView imageLayer = imageStickerView;
                            Sticker sticker = selectedSticker;
                            ImageStickerJson imageStickerJson = new ImageStickerJson();
                            imageStickerJson.setId(sticker.id);
                            // The position and size are divided by the layer's scale to get
                            // unscaled values, and addSticker then receives scaleFactor and the
                            // template size to place them again.
                            imageStickerJson.setXPos(sticker.getPosition()[0] / imageLayer.getScaleX());
                            imageStickerJson.setYPos(sticker.getPosition()[1] / imageLayer.getScaleY());
                            imageStickerJson.setWidth(sticker.getWidth() / imageLayer.getScaleX());
                            imageStickerJson.setHeight(sticker.getHeight() / imageLayer.getScaleY());
                            imageStickerJson.setOpacity((int) (sticker instanceof DrawableSticker ? ((DrawableSticker) sticker).getOpacity() : 100.0f));
                            imageStickerJson.setDrawable(StickerView.copyDrawable(sticker.getDrawable()));
                            imageStickerJson.setImageStickerImage(sticker.imagePath);
                            imageStickerJson.setAngle((double) sticker.getAngle());
                            imageStickerJson.setReEdited(Boolean.TRUE);
                            float[] stickerMatrix = new float[9];
                            ((DrawableSticker) sticker).matrix.getValues(stickerMatrix);
                            try {
                                if (imageStickerJson.getDrawable() != null) {
                                    current = new DrawableSticker(imageStickerJson.getDrawable(), imageStickerJson.getWidth(), imageStickerJson.getHeight());
                                    idCounter++;
                                    current.imagePath = imageStickerJson.getImageStickerImage();
                                    current.setOpacity(imageStickerJson.getOpacity());
                                    imageStickerView.addSticker(current, idCounter, imageStickerJson.getXPos() + offset, imageStickerJson.getYPos() + offset, template.getWidth(), template.getHeight(), scaleFactor, imageStickerJson.getAngle(), false);
                                    return;
                                }
                                return;
                            } catch (Throwable e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            StickerView logoLayer = stickerView;
                            Sticker sticker = selectedSticker;
                            stickerJson = new StickerJson();
                            stickerJson.setId(sticker.id);
                            stickerJson.setXPos(sticker.getPosition()[0] / logoLayer.getScaleX());
                            stickerJson.setYPos(sticker.getPosition()[1] / logoLayer.getScaleY());
                            stickerJson.setWidth(sticker.getWidth() / logoLayer.getScaleX());
                            stickerJson.setHeight(sticker.getHeight() / logoLayer.getScaleY());
                            stickerJson.setDrawable(StickerView.copyDrawable(sticker.getDrawable()));
                            stickerJson.setStickerVisible(sticker.visible);
                            stickerJson.setStickerLock(sticker.locked);
                            stickerJson.setStickerImage(sticker.imagePath);
                            // Colors are stored as "#RRGGBB" with alpha dropped by the 0xFFFFFF
                            // mask, so 0xFF112233 becomes "#112233". The value Sticker.NO_COLOR is stored
                            // as an empty string, and the copy step below then skips setColor for
                            // it.
                            stickerJson.setColor(sticker.color == Sticker.NO_COLOR ? "" : String.format("#%06X", 0xFFFFFF & sticker.color));
                            stickerJson.setStickerColorChange(sticker.colorChange);
                            stickerJson.setOpacity((int) (sticker instanceof DrawableSticker ? ((DrawableSticker) sticker).getOpacity() : 100.0f));
                            stickerJson.setAngle((double) sticker.getAngle());
                            stickerJson.setReEdited(Boolean.TRUE);
                            float[] stickerMatrix = new float[9];
                            ((DrawableSticker) sticker).matrix.getValues(stickerMatrix);
                            try {
                                if (stickerJson.getDrawable() != null) {
                                    current = new DrawableSticker(stickerJson.getDrawable(), stickerJson.getWidth(), stickerJson.getHeight());
                                    idCounter++;
                                    current.imagePath = stickerJson.getStickerImage();
                                    current.setOpacity(stickerJson.getOpacity());
                                    current.colorChange = stickerJson.getStickerColorChange();
                                    current.visible = stickerJson.getStickerVisible();
                                    current.locked = stickerJson.getStickerLock();
                                    stickerView.addSticker(current, idCounter, stickerJson.getXPos() + offset, stickerJson.getYPos() + offset, template.getWidth(), template.getHeight(), scaleFactor, stickerJson.getAngle(), false);
                                    if (stickerJson.getColor() != null && !stickerJson.getColor().isEmpty()) {
                                        stickerView.setStickerColor(current, Color.parseColor(stickerJson.getColor()));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (Throwable e) {
                                e.printStackTrace();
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
                scale = 2;
                openPanel(4, null);
                break;
            case R.id.btnTextArt:
                frameMode = 2;
                scale = 3;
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
            imageLoader.loadImage(imageView, path, new ImageLoadCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    // The change is recorded only after the image has loaded and only while edited
                    // is set. The background color is cleared so the background state keeps the
                    // image alone.
                    if (edited) {
                        backgroundState.setBackgroundImage(path);
                        backgroundState.setBackgroundColor("");
                        recordChange(ACTION_BG_CHANGE, null);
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
    private void loadSampleImage(final String path) {
        if (path != null && path.length() != 0) {
            imageLoader.loadImage(sampleImageView, path, new ImageLoadCallback() {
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


    private void showMessage(String title) {
        try {
            // The popup is shown only while the activity is alive, and any error while building it
            // is printed and ignored.
            if (ActivityUtils.isValidActivity(activity)) {
                // The popup is anchored to the lock icon, and dismissing it calls checkPopupState.
                BalloonPopup.Builder builder = new BalloonPopup.Builder(lockButton);
                builder.showArrow = true;
                builder.cancelable = false;
                builder.offsetDp = 20.0f;
                builder.gravity = Gravity.BOTTOM;
                builder.onDismissListener = new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        checkPopupState();
                    }
                };
                builder.message = title;
                builder.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // A closed hint lets the next refused move show its hint again.
    private void checkPopupState() {
        lockWarningShown = false;
    }

    private void logImagePath(String path) {
        Crashlytics.log(Log.INFO, "EditorFragment", "Background image: " + path);
    }

    private void logStickerAdded(String path) {
        Crashlytics.log(Log.INFO, "EditorFragment", "Sticker image: " + path);
    }

    // Forgets the selected sticker and closes its panel.
    private void unselectAll() {
        selectedSticker = null;
        selectedType = -1;
        hideBottomPanel();
    }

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
        if (ActivityUtils.isValidActivity(activity)) {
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
                            // relative to IMAGE_BASE_URL; any other value passes it through
                            // unchanged.
                            if (cardJson.getIsOffline() == 0) {
                                frameImagePath = AppConstants.IMAGE_BASE_URL + cardJson.getFrameJson().getFrameImage();
                                loadIconImage(frameView, AppConstants.IMAGE_BASE_URL + cardJson.getFrameJson().getFrameImage());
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
                                if (cardJson.getIsOffline() == 0) {
                                    backgroundImagePath = AppConstants.IMAGE_BASE_URL + cardJson.getBackgroundJson().getBackgroundImage();
                                    loadIconImage(backgroundView, AppConstants.IMAGE_BASE_URL + cardJson.getBackgroundJson().getBackgroundImage());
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
                    // Only relative names hide sampleImageView; absolute URLs leave its visibility
                    // as it was.
                    if (template.getSampleImg() != null && template.getSampleImg().length() > 0) {
                        if (template.getSampleImg().startsWith("http://") || template.getSampleImg().startsWith("https://")
                                || template.getSampleImg().startsWith("file://")) {
                            loadSampleImage(template.getSampleImg());
                        } else {
                            if (template.getIsOffline() == 0) {
                                loadSampleImage(AppConstants.IMAGE_BASE_URL + template.getSampleImg());
                            } else {
                                loadSampleImage(template.getSampleImg());
                            }
                            sampleImageView.setVisibility(View.GONE);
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
                    cardView.setCollageViewRatio(width / height);



                    if (cardJson.getImageStickerJson() != null) {
                        ArrayList<ImageStickerJson> imageStickerJson = cardJson.getImageStickerJson();

                        if (imageStickerJson != null && imageStickerJson.size() > 0) {
                            for (ImageStickerJson imgStickData : imageStickerJson) {
                                if (imgStickData != null) {
                                    if (imgStickData.getImageStickerImage() != null && imgStickData.getImageStickerImage().length() > 0) {
                                        final float width1 = imgStickData.getWidth();
                                        final float height1 = imgStickData.getHeight();
                                        final float posX = imgStickData.getXPos();
                                        final float posY = imgStickData.getYPos();
                                        final double angle = imgStickData.getAngle();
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
                                                imageLoader.loadImage(imgStickData.getImageStickerImage(), new ImageLoadCallback() {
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
                                                }, new SimpleTarget() {
                                                    @Override
                                                    public void onResourceReady(Object errorImage, Transition errorTransition) {

                                                    }
                                                }, Priority.IMMEDIATE);
                                            } else {
                                                if (cardJson.getIsOffline() == 0) {
                                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + imgStickData.getImageStickerImage(), new ImageLoadCallback() {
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
                                                    }, new SimpleTarget() {
                                                        @Override
                                                        public void onResourceReady(Object errorImage, Transition errorTransition) {

                                                        }
                                                    }, Priority.IMMEDIATE);

                                                } else {
                                                    // A missing asset throws here and jumps to the outer
                                                    // catch, so every later entry and layer is skipped,
                                                    // including all text stickers. Asset stickers pass
                                                    // true as the last argument, while loaded and file
                                                    // stickers pass false.
                                                    Sticker stk;
                                                    try (InputStream assetStream = activity.getAssets().open(imgStickData.getImageStickerImage())) {
                                                        stk = new DrawableSticker(Drawable.createFromStream(assetStream, null), width1, height1);
                                                    }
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
                            for (StickerJson stickData : stickerJson) {
                                if (stickData != null) {
                                    if (stickData.getStickerImage() != null && stickData.getStickerImage().length() > 0) {
                                        final float width1 = stickData.getWidth();
                                        final float height1 = stickData.getHeight();
                                        final float posX = stickData.getXPos();
                                        final float posY = stickData.getYPos();
                                        final double angle = stickData.getAngle();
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
                                                stk.colorChange = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                stk.visible = stickData.getStickerVisible();
                                                if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                    stk.color = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
                                                }
                                                stickerView.addSticker(stk, idCounter, posX, posY, width, height, scaleFactor, angle, false);
                                            }
                                        } else {
                                            // Works as in the image layer: the id is taken when
                                            // the load completes, after the synchronous stickers
                                            // have taken theirs.
                                            if (stickData.getStickerImage().startsWith("http://") || stickData.getStickerImage().startsWith("https://")
                                                    || stickData.getStickerImage().startsWith("file://")) {
                                                imageLoader.loadImage(stickData.getStickerImage(), new ImageLoadCallback() {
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
                                                            stk.colorChange = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                            stk.visible = stickData.getStickerVisible();
                                                            if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                                stk.color = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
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
                                                }, new SimpleTarget() {
                                                    @Override
                                                    public void onResourceReady(Object errorImage, Transition errorTransition) {

                                                    }
                                                }, Priority.IMMEDIATE);
                                            } else {
                                                if (cardJson.getIsOffline() == 0) {
                                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + stickData.getStickerImage(), new ImageLoadCallback() {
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
                                                                stk.colorChange = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                                stk.visible = stickData.getStickerVisible();
                                                                if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                                    stk.color = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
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
                                                    }, new SimpleTarget() {
                                                        @Override
                                                        public void onResourceReady(Object errorImage, Transition errorTransition) {

                                                        }
                                                    }, Priority.IMMEDIATE);

                                                } else {
                                                    Sticker stk;
                                                    try (InputStream assetStream = activity.getAssets().open(stickData.getStickerImage())) {
                                                        stk = new DrawableSticker(Drawable.createFromStream(assetStream, null), width1, height1);
                                                    }
                                                    idCounter++;
                                                    masterJson.getStickerJson().get(stickerJson.indexOf(stickData)).setId(idCounter);
                                                    stk.imagePath = stickData.getStickerImage();
                                                    stk.setOpacity(stickData.getOpacity());
                                                    stickData.setStickerColorChange(stickData.getColor() != null && !stickData.getColor().isEmpty());
                                                    stk.colorChange = stickData.getColor() != null && !stickData.getColor().isEmpty();
                                                    stk.visible = stickData.getStickerVisible();
                                                    if (stickData.getColor() != null && !stickData.getColor().isEmpty()) {
                                                        stk.color = Color.parseColor(ActivityUtils.formatColor(stickData.getColor()));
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
                                    TextSticker textSticker = buildTextSticker(textData);
                                    float posX = textData.getXPos();
                                    float posY = textData.getYPos();
                                    double angle = textData.getAngle();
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
                                    textSticker.setMatrix(matrix);
                                    idCounter++;
                                    masterJson.getTextJson().get(textJson.indexOf(textData)).setId(idCounter);
                                    textStickerView.addTextSticker(textSticker, idCounter);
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
                // The stack stores the masterJson reference, not a copy, so later setId calls from
                // pending loads change this entry. One entry is added per call, and only when
                // cardJson is not null and the size check passed.
                undoStack.add(masterJson);
            }
        }
    }

    /**
     * Affects only stickerView's stickers. The text and image sticker views are left as they are.
     */
    private void setStickersEditable(boolean flag) {
        if (stickerView != null) {
            for (Sticker item : stickerView.getAllSticker()) {
                item.isEditable = (flag);
            }
        }
        refreshLayerList();
    }

    /**
     * When showing, the view is made visible at the start of the slide so the slide-in can be
     * seen. When hiding, it becomes GONE only at the end. isLayerPanelOpen changes before either
     * animation runs.
     */
    private void showLayerPanel(boolean show) {
        try {
            refreshLayerList();
            isLayerPanelOpen = show;
            if (show) {
                YoYo.with(Techniques.SlideInLeft)
                        .duration(700)
                        .repeat(0)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                layersLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(layersLayout);
            } else {
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(700)
                        .repeat(0)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                layersLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(layersLayout);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the layer list in reverse of the getAllSticker order. stickerView must be non-null
     * whenever stickerList is.
     */
    private void refreshLayerList() {
        if (stickerList != null) {
            stickerList.clear();
            stickerList.addAll(stickerView.getAllSticker());
            Collections.reverse(stickerList);
        }
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
        updateLayerButton();
    }


    /**
     * The layer button is enabled only while at least one sticker exists.
     */
    private void updateLayerButton() {
        if (stickerList != null && stickerList.size() > 0) {
            layerButton.setEnabled(true);
            layerButton.setImageResource(R.drawable.ic_editor_layer);
            return;
        }
        layerButton.setEnabled(false);
        layerButton.setImageResource(R.drawable.ic_editor_layer_disable);
    }
    private void updateBannerVisibility() {
        if (BillingManager.getInstance().isAdFree()) {
            waterMarkLayout.setVisibility(View.GONE);
        } else {
            waterMarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is shown if the activity is no longer valid. The dialog is tagged with its class
     * name and reports back through this fragment as callback.
     */
    private void showTextInput(String msg, boolean showKeyboard) {
        if (ActivityUtils.isValidActivity(getActivity())) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null) {
                TextInputDialogFragment textInputDialog = TextInputDialogFragment.newInstance(msg, showKeyboard);
                textInputDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                textInputDialog.callback = this;
                textInputDialog.show(manager, TextInputDialogFragment.class.getName());
            }
        }
    }

    @Override
    public final void applyText(boolean isNewText, String str) {
        edited = true;
        try {
            TextSticker ts;
            if (isNewText) {
                // A replace happens only when the current sticker is a TextSticker. Otherwise
                // nothing is replaced, but the text panel is still opened below.
                Sticker sticker = textStickerView.getCurrentSticker();
                if (sticker != null && (sticker instanceof TextSticker)) {
                    TextSticker currSticker = (TextSticker) sticker;
                    TextJson objNewTextJson = new TextJson();
                    objNewTextJson.setText(str);
                    objNewTextJson.setSize(currSticker.size);
                    // The mask keeps the low 24 bits and drops alpha, so the result is always six
                    // hex digits. For example, 0x80112233 becomes "#112233".
                    objNewTextJson.setColor(String.format("#%06X", currSticker.paint.getColor() & 0xFFFFFF));
                    objNewTextJson.setTextAlign(currSticker.getTextAlign());
                    objNewTextJson.setFontName(currSticker.fontName);
                    // The float opacity is truncated, not rounded. For example, 99.7 becomes 99.
                    objNewTextJson.setOpacity((int) currSticker.getOpacity());
                    objNewTextJson.setShadowColor(String.format("#%06X", currSticker.shadowColor & 0xFFFFFF));
                    objNewTextJson.setShadowRadius((double) currSticker.shadowRadius);
                    objNewTextJson.setShadowDistance(currSticker.shadowRadius);
                    objNewTextJson.setShadowColor(String.format("#%06X", currSticker.shadowColor & 0xFFFFFF));
                    ts = buildTextSticker(objNewTextJson);
                    textStickerView.replace(ts);
                }
            } else {

                // A new text gets a default position, size, colour and alignment.
                TextJson objNewTextJson2 = new TextJson();

                objNewTextJson2.setXPos(20.0f);
                objNewTextJson2.setYPos(20.0f);
                objNewTextJson2.setText(str);
                // The size is stored pre-multiplied by scaleFactor. buildTextSticker divides it back
                // out, so toTextSize receives 20. For example, scaleFactor 1.5 stores 30.
                objNewTextJson2.setSize(scaleFactor * 20);
                objNewTextJson2.setColor(String.format("#%06X", 0));
                // Align 2 matches the fallback used in buildTextSticker when a JSON has no
                // alignment.
                objNewTextJson2.setTextAlign(2);
                objNewTextJson2.setAngle(0.0);
                ts = buildTextSticker(objNewTextJson2);
                float x = objNewTextJson2.getXPos();
                float y = objNewTextJson2.getYPos();
                double angle = objNewTextJson2.getAngle();
                // Pre-increment, so the first text sticker added gets id 1 and each later one gets
                // the next number.
                this.idCounter++;
                // template must be set by now. An exception here is swallowed by the catch below,
                // so the sticker is not added and the panel is not opened.
                float width = this.template.getWidth();
                float height = this.template.getHeight();
                textStickerView.addTextSticker(ts, this.idCounter, x, y, width, height, angle);
            }

            // Reached after both the replace path and the add path. If the text panel is already
            // current, openPanel only calls update(null) on the existing fragment.
            openPanel(3, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a TextJson into a sized TextSticker. Missing fields fall back to empty text, black
     * color, black shadow, opacity 100, zero spacing and align 2.
     */
    private TextSticker buildTextSticker(TextJson textJson) {
        TextSticker ts = new TextSticker(activity);
        String str = "";

        ts.text = (textJson.getText() != null ? textJson.getText() : str);
        // One try covers color, shadow, opacity and spacing. A bad color string skips every
        // setting after it in this block, but alignment, font and size are still applied.
        try {
            if (textJson.getColor() != null) {
                ts.setTextColor(Color.parseColor(ActivityUtils.formatColor(textJson.getColor())));
            } else {
                ts.setTextColor(Color.BLACK);
            }

            ts.setShadow(textJson.getShadowDistance() != null ? textJson.getShadowDistance() : 0, textJson.getShadowColor() != null ? Color.parseColor(ActivityUtils.formatColor(textJson.getShadowColor())) : Color.BLACK);
            ts.setOpacity(textJson.getOpacity() != null ? textJson.getOpacity() : 100);
            // Below API 21 any letter spacing in the JSON is ignored.
            if (Build.VERSION.SDK_INT >= 21) {
                ts.setLetterSpacing(textJson.getLatter_spacing() != null ? textJson.getLatter_spacing().floatValue() : 0.0f);
            }
            ts.setLineSpacing(textJson.getLine_spacing() != null ? textJson.getLine_spacing().floatValue() : 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ts.setTextAlign(textJson.getTextAlign() != null ? textJson.getTextAlign() : 2);
        if (textJson.getFontName() != null && textJson.getFontName().length() > 0) {
            try {
                // Uppercase "TTF" and "OTF" are lowercased anywhere in the name, not only in the
                // extension. For example, "Font.TTF" becomes "Font.ttf". If loading fails, the
                // default typeface stays.
                ts.setTypeface(textJson.getFontName(), Typeface.createFromAsset(assets, textJson.getFontName().replace("TTF", "ttf").replace("OTF", "otf")));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The size is divided by scaleFactor to undo the scaling applied when the size was stored.
        float calcSize = DimenUtil.dpToPx(activity, textJson.getSize() / scaleFactor);
        ts.paint.setTextSize(calcSize);
        // This keeps the scaleFactor-scaled JSON size, not the converted pixel size. applyText copies
        // this field when it rebuilds a sticker, so the scale survives a replace.
        ts.size = textJson.getSize();
        // The first resizeText measures the text so the placeholder drawable can take its width
        // and height. The second runs after the drawable is attached.
        ts.resizeText();
        // Transparent placeholder drawable sized to the measured text
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(ts.getWidth());
        shapeDrawable.setIntrinsicHeight(ts.getHeight());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        ts.setDrawable(shapeDrawable);
        ts.resizeText();
        return ts;
    }

    /**
     * If a text sticker is selected, the input dialog opens prefilled with its text and with the
     * keyboard. If a non-text sticker is selected, nothing happens. With no selection, an empty
     * dialog opens without the keyboard.
     */
    @Override
    public final void onEditText() {
        Sticker sticker = this.textStickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof TextSticker) {
                showTextInput(sticker.getText(), true);
                return;
            }
            return;
        }

        showTextInput("", false);

    }

    /**
     * The capture work is posted so it runs after the current message. By then the capture button
     * is already hidden.
     */
    final void saveCardImage() {
        waterMarkCloseButton.setVisibility(View.GONE);
        new Handler().post(new Runnable() {
            public void run() {
                // Layer types are cleared and capture mode is set before drawing, so the captured
                // bitmap reflects the capture-mode rendering.
                textStickerView.setLayerType(View.LAYER_TYPE_NONE, null);
                imageStickerView.setLayerType(View.LAYER_TYPE_NONE, null);
                stickerView.setLayerType(View.LAYER_TYPE_NONE, null);
                hideBottomPanel();
                imageStickerView.setCaptureMode(true);
                stickerView.setCaptureMode(true);
                textStickerView.setCaptureMode(true);
                try {

                    cardView.setDrawingCacheEnabled(true);
                    cardView.buildDrawingCache(true);
                    // The drawing cache only acts as a gate here. The image itself is drawn into a
                    // separate bitmap, so destroying the cache later does not affect the saved
                    // image.
                    if (cardView.getDrawingCache() != null && !cardView.getDrawingCache().isRecycled()) {

                        View v = cardView;
                        // Render the card at twice the template size
                        Canvas canvas = new Canvas();
                        // The output is twice the template size, whatever size the view is on
                        // screen.
                        Bitmap bitmap = Bitmap.createBitmap((int) template.getWidth() * 2, (int) template.getHeight() * 2, Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                        // The scale maps view pixels to template size times 2. For example, a
                        // 1000-wide template shown at 500 px gives a factor of 4.0, and 500 × 4
                        // fills the 2000-wide bitmap.
                        canvas.scale(template.getWidth() / v.getWidth() * 2.0f, template.getHeight() / v.getHeight() * 2.0f);

                        v.draw(canvas);

                        new SaveImageTask().execute(bitmap);
                        cardView.destroyDrawingCache();


                        updateBannerVisibility();
                    }

                } catch (Throwable e) {
                    updateBannerVisibility();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Panels 2, 3, 5 and 6 create a new fragment only when a different panel is current. Panels 3
     * and 6 instead update the existing fragment, found by its class-name tag. Panel 1 does
     * nothing. Panels 4, 7 and 8 start an activity for a result.
     */
    public final void openPanel(int panel, Bundle data) {
        OptionsPanelFragment objOptionsPanelFragment;
        TextPanelFragment objTextPanelFragment;
        AlignPanelFragment objAlignPanelFragment;
        ColorPanelFragment objColorPanelFragment;

        switch (panel) {
            case 2:
                if (currentPanel != panel) {
                    currentPanel = panel;
                    objOptionsPanelFragment = new OptionsPanelFragment();
                    objOptionsPanelFragment.callback = this;
                    objOptionsPanelFragment.setArguments(data);
                    showFragment(objOptionsPanelFragment);
                }
                break;

            case 3:
                if (currentPanel != panel) {
                    currentPanel = panel;
                    objTextPanelFragment = new TextPanelFragment();
                    objTextPanelFragment.callback = this;
                    objTextPanelFragment.setArguments(data);
                    showFragment(objTextPanelFragment);
                } else if (ActivityUtils.isValidActivity(getActivity())) {
                    objTextPanelFragment = (TextPanelFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TextPanelFragment.class.getName());
                    if (objTextPanelFragment != null) {
                        objTextPanelFragment.update(data);
                        return;
                    }
                    return;
                }
                break;

            case 5:
                if (currentPanel != panel) {
                    currentPanel = panel;
                    objColorPanelFragment = new ColorPanelFragment();
                    objColorPanelFragment.callback = this;
                    objColorPanelFragment.setArguments(data);
                    showFragment(objColorPanelFragment);
                }
                break;

            case 6:
                if (currentPanel != panel) {
                    currentPanel = panel;
                    objAlignPanelFragment = new AlignPanelFragment();
                    objAlignPanelFragment.callback = this;
                    objAlignPanelFragment.setArguments(data);
                    showFragment(objAlignPanelFragment);
                } else if (ActivityUtils.isValidActivity(getActivity())) {
                    objAlignPanelFragment = (AlignPanelFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AlignPanelFragment.class.getName());
                    if (objAlignPanelFragment != null) {
                        objAlignPanelFragment.update(data);
                        return;
                    }
                    return;
                }
                break;

            case 1:
                break;
            case 4: {
                currentPanel = panel;
                // The portrait or landscape variant is chosen by comparing orientation with
                // AppConstants.DEFAULT_ORIENTATION. The same value is passed on as "orientation".
                if (this.orientation == AppConstants.DEFAULT_ORIENTATION) {
                    Intent newIntent = new Intent(this.activity, StickerActivityPortrait.class);
                    Bundle edData = new Bundle();
                    edData.putInt("orientation", this.orientation);
                    // "logo_sticker_type" carries scale.
                    edData.putInt("logo_sticker_type", this.scale);
                    newIntent.putExtra("bundle", edData);
                    startActivityForResult(newIntent, REQUEST_STICKER);
                    return;
                }
                Intent newIntent = new Intent(this.activity, StickerActivityLandscape.class);
                Bundle edData = new Bundle();
                edData.putInt("orientation", this.orientation);
                edData.putInt("logo_sticker_type", this.scale);
                newIntent.putExtra("bundle", edData);
                startActivityForResult(newIntent, REQUEST_STICKER);
                return;
            }
            // currentPanel stays 7 after the activity starts, until onPanelClosed or
            // hideBottomPanel resets it.
            case 7: {
                currentPanel = panel;
                if (this.orientation == AppConstants.DEFAULT_ORIENTATION) {
                    Intent newIntent = new Intent(this.activity, BackgroundActivityPortrait.class);
                    Bundle edData = new Bundle();
                    edData.putInt("orientation", this.orientation);
                    newIntent.putExtra("bundle", edData);
                    startActivityForResult(newIntent, REQUEST_BG);
                    return;
                }
                Intent newIntent = new Intent(this.activity, BackgroundActivityLandscape.class);
                Bundle edData = new Bundle();
                edData.putInt("orientation", this.orientation);
                newIntent.putExtra("bundle", edData);
                startActivityForResult(newIntent, REQUEST_BG);

                return;
            }
            // Uses the same request code as panel 4, so the result cannot be told apart from a
            // sticker pick by request code.
            case 8: {
                currentPanel = panel;
                if (this.orientation == AppConstants.DEFAULT_ORIENTATION) {
                    Intent newIntent = new Intent(this.activity, MyArtActivityPortrait.class);
                    Bundle edData = new Bundle();
                    edData.putInt("orientation", this.orientation);
                    edData.putInt("logo_sticker_type", this.scale);
                    newIntent.putExtra("bundle", edData);
                    startActivityForResult(newIntent, REQUEST_STICKER);
                    return;
                }
                Intent newIntent = new Intent(this.activity, MyArtActivityLandscape.class);
                Bundle edData = new Bundle();
                edData.putInt("orientation", this.orientation);
                edData.putInt("logo_sticker_type", this.scale);
                newIntent.putExtra("bundle", edData);
                startActivityForResult(newIntent, REQUEST_STICKER);
                break;
            }
        }
    }

    @Override
    public final void onPanelClosed() {
        currentPanel = -1;
    }

    private void showBottomPanel() {
        try {
            // Returns early so an already visible panel does not replay its enter animation.
            if(bottomPanel.getVisibility() == View.VISIBLE){
                return;
            }
            Animation animation;
            // In portrait the panel slides vertically, otherwise horizontally.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_enter_anim);
            } else {
                animation = AnimationUtils.loadAnimation(activity, R.anim.right_to_left_enter_anim);
            }
            bottomPanel.setVisibility(View.VISIBLE);
            bottomPanel.startAnimation(animation);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    final void hideBottomPanel() {

        // Reset even when the panel is already hidden, so the next openPanel always rebuilds its
        // fragment.
        currentPanel = -1;
        try {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                Animation animation;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animation = AnimationUtils.loadAnimation(this.activity, R.anim.top_to_bottom_exit_anim);
                } else {
                    animation = AnimationUtils.loadAnimation(this.activity, R.anim.left_to_right_exit_anim);
                }
                bottomPanel.startAnimation(animation);
                // GONE is set right after the exit animation starts. The animation still plays on
                // the view.
                bottomPanel.setVisibility(View.GONE);
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    @Override
    public final void onFrameSelected() {
        // frameMode is 0 only when the template has a non-empty frame image, and 1 otherwise.
        // actionMode and editMode become 2 either way before checkPermissions runs.
        if(template!=null&&template.getFrameJson()!=null&&template.getFrameJson().getFrameImage()!=null&&!template.getFrameJson().getFrameImage().isEmpty()){
            this.actionMode = 2;
            this.editMode = 2;
            this.frameMode = 0;
            checkPermissions();
        }else {
            this.actionMode = 2;
            this.editMode = 2;
            this.frameMode = 1;
            checkPermissions();
        }
    }

    @Override
    public final void onStickerClicked() {
        openPanel(4,null);
    }

    /**
     * Applies only to a selected DrawableSticker whose adjustable flag is already true. The change is
     * recorded as ACTION_LOGO_MOVE.
     */
    @Override
    public final void onStickerColorChanged(int color) {
        edited = true;
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof DrawableSticker) {
                if (sticker.colorChange && sticker.colorChange) {
                    sticker.colorChange = true;
                    sticker.color = color;
                    stickerView.setStickerColor(sticker, color);
                    stickerView.postInvalidate();
                    recordChange(ACTION_LOGO_MOVE, sticker);
                }
            }
        }
    }

    @Override
    public final void onStickerOpacityChanged(float opacity) {
        // Stored even when no sticker is selected.
        TextStyle.lastOpacity = opacity;
        edited = true;

        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof DrawableSticker) {
                // The float is truncated. For example, 3.9 becomes 3.
                sticker.setOpacity((int) opacity);
                stickerView.postInvalidate();
            }
        }
    }

    @Override
    public final void onPickStickerColor() {
        showColorPicker(2);
    }

    /**
     * Marks the card edited and records an ACTION_LOGO_MOVE change for a selected
     * DrawableSticker.
     */
    @Override
    public final void onStickerUpdated() {
        edited = true;
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof DrawableSticker) {
                recordChange(ACTION_LOGO_MOVE, sticker);
            }
        }
    }

	@Override
	public final void onEraserClick() {
		Sticker sticker = stickerView.getCurrentSticker();
		if (sticker instanceof DrawableSticker) {
			try {
				String img_path = sticker.imagePath;

				// A null or empty path does nothing, so no eraser screen opens.
				if (img_path != null && img_path.length() > 0) {
					Intent in = new Intent(activity, EraserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("img_path", resolveImagePath(img_path));
					in.putExtras(bundle);
					// The eraser result comes back to this fragment with request code 1422.
					startActivityForResult(in, 1422);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onCropClick() {
		Sticker sticker = stickerView.getCurrentSticker();
		if (sticker instanceof DrawableSticker) {
			try {
				String img_path = sticker.imagePath;

				if (img_path != null && img_path.length() > 0) {
					// The resolved source path is kept in cameraFilePath before the crop screen
					// opens.
					cameraFilePath = resolveImagePath(img_path);
					try {
						// Each crop writes a new PNG named with the current time into the cache
						// dir. Output is capped at 1024x1024.
						UCrop uCrop = UCrop.of(Uri.parse(cameraFilePath),
								Uri.fromFile(new File(activity.getCacheDir(), "U_Crop_Image_" + System.currentTimeMillis() + ".png")))
								.withMaxResultSize(1024, 1024);

						UCrop.Options options = new UCrop.Options();
						options.setCompressionFormat(Bitmap.CompressFormat.PNG);
						options.setCompressionQuality(100);
						options.setHideBottomControls(false);
						options.setFreeStyleCropEnabled(true);
						options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorAccent));
						options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorAccent));
						options.setActiveWidgetColor(ContextCompat.getColor(activity, R.color.colorAccent));
						options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.color_app_font_secondary));
						// UCrop is started from the activity, so its result is delivered to the
						// activity's onActivityResult, not to this fragment's.
						uCrop.withOptions(options).start(activity);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// Relative paths point either to the template's offline files or to the image server.
	private String resolveImagePath(String img_path) {
		if (img_path.startsWith("file://") || img_path.startsWith("http://") || img_path.startsWith("https://")) {
			return img_path;
		} else if (template.getIsOffline() == 1) {
			return ImageUtils.normalizePath(ImageUtils.getLocalPath(activity, img_path, BusinessCardApplication.offlineFolderName));
		} else {
			return AppConstants.IMAGE_BASE_URL + img_path;
		}
	}

	@Override
	public final void onBackgroundColorChanged(int color) {
		edited = true;
		// Clearing the image path in both places makes the colour take over. Otherwise a stored
		// background image would still be in effect.
		backgroundState.setBackgroundImage("");
		backgroundImagePath = "";
		// The mask drops the alpha byte and any sign bits, so only RGB is stored. For example
		// 0xFF336699 becomes "#336699", and a fully transparent 0x00FF0000 becomes "#FF0000".
		backgroundState.setBackgroundColor(String.format("#%06X", 0xffffff & color));
		backgroundView.setImageBitmap(null);
		backgroundView.setBackgroundColor(color);
		// No sticker goes with this change, because it affects the background only.
		recordChange(ACTION_BG_CHANGE, null);
	}

	@Override
	public final void onPickBackgroundColor() {
		showColorPicker(0);
	}

	@Override
	public final void onFontChanged(int id, String font_path, Typeface typeface) {

		// The global default is written before the selection is checked. Later text stickers pick
		// up this font even when no text sticker is selected now.
		StickerSettings.fontName = font_path;
		edited = true;
		try {
			Sticker sticker = textStickerView.getCurrentSticker();
			if (sticker != null && sticker instanceof TextSticker) {
				TextSticker textSticker = (TextSticker) sticker;
				textSticker.paint.setTypeface(typeface);
				textSticker.fontId = id;
				textSticker.fontName = font_path;


				textSticker.resizeText();
				textStickerView.postInvalidate();
				recordChange(ACTION_TEXT_STICKER_MOVE, sticker);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTextColorChanged(int color) {
		// As with the font, the default text colour changes whether or not a text sticker is
		// selected.
		StickerSettings.textColor = color;
		edited = true;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setTextColor(color);
			textSticker.resizeText();
			textStickerView.postInvalidate();
			recordChange(ACTION_TEXT_STICKER_MOVE, sticker);
		}
	}

	@Override
	public final void onTextSizeChanged(float size) {
		StickerSettings.textSize = size;
		edited = true;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setTextSize((int) size);
			textSticker.resizeText();
			textStickerView.postInvalidate();
		}
	}

	@Override
	public final void onPickTextColor() {
		showColorPicker(1);
	}

	@Override
	public final void onShadowChanged(float radius) {
		StickerSettings.shadowRadius = radius;
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setShadow(radius, Color.BLACK);
			textSticker.resizeText();
			textStickerView.postInvalidate();
		}
	}

	@Override
	public final void onTextAlignmentChanged(int align) {
		edited = true;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setTextAlign(align);
			textSticker.resizeText();
			textStickerView.postInvalidate();
			recordChange(ACTION_TEXT_STICKER_MOVE, sticker);
		}
	}

	@Override
	public final void onLetterSpacingChanged(float spacing) {
		StickerSettings.letterSpacing = spacing;
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		// Paint letter spacing exists only from API 21. On older devices the value is still stored
		// in StickerSettings, but no sticker changes.
		if (sticker != null && sticker instanceof TextSticker && Build.VERSION.SDK_INT >= 21) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setLetterSpacing(spacing);
			textSticker.resizeText();
			textStickerView.invalidate();
		}
	}

	@Override
	public final void onLineSpacingChanged(float spacing) {
		StickerSettings.lineSpacing = spacing;
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setLineSpacing(spacing);
			textSticker.resizeText();
			textStickerView.postInvalidate();
		}
	}

	@Override
	public final void onTextUpdated() {
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			recordChange(ACTION_TEXT_STICKER_MOVE, sticker);
		}
	}

	@Override
	public final void onMoveLeft() {
		if (!isLocked) {
			lockWarningShown = false;

			// Commands go to the text or image view only when both the sticker's class and
			// selectedType agree. Every other case, including selectedType -1, falls through to
			// the main stickerView.
			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveLeft();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveLeft();
			} else {
				stickerView.moveLeft();
			}
		} else {
			// The lock message appears once per run of blocked actions. Any unlocked action clears
			// the flag, so the next blocked action shows it again.
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onMoveRight() {
		if (!isLocked) {
			lockWarningShown = false;


			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveRight();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveRight();
			} else {
				stickerView.moveRight();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onMoveUp() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveUp();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveUp();
			} else {
				stickerView.moveUp();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onMoveDown() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveDown();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveDown();
			} else {
				stickerView.moveDown();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onZoomIn() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.zoomIn();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.zoomIn();
			} else {
				stickerView.zoomIn();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onZoomOut() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.zoomOut();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.zoomOut();
			} else {
				stickerView.zoomOut();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onFlip(boolean horizontal) {
		if (!isLocked) {
			lockWarningShown = false;


			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.flip(horizontal);
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.flip(horizontal);
			} else {
				stickerView.flip(horizontal);
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onRotateLeft() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.rotateLeft();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.rotateLeft();
			} else {
				stickerView.rotateLeft();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onRotateRight() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.rotateRight();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.rotateRight();
			} else {
				stickerView.rotateRight();
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onRotate(float angle) {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.rotate(angle);
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.rotate(angle);
			} else {
				stickerView.rotate(angle);
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onResetPosition() {
		if (!isLocked) {
			lockWarningShown = false;

			// Each view records its reset under its own change code. The text branch uses
			// ACTION_TEXT_STICKER_MOVE, the same code as the other text edits in this class.
			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.resetPosition();
				recordChange(ACTION_TEXT_STICKER_MOVE, textStickerView.getCurrentSticker());
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.resetPosition();
				recordChange(ACTION_STICKER_MOVE, imageStickerView.getCurrentSticker());
			} else {
				stickerView.resetPosition();
				recordChange(ACTION_LOGO_MOVE, stickerView.getCurrentSticker());
			}
		} else {
			if (!lockWarningShown) {
				showMessage("Unlock your position");
				lockWarningShown = true;
			}
		}
	}

	private void showColorPicker(final int mode) {
		try {
			if (ActivityUtils.isValidActivity(activity)) {
				ColorPickerDialog mDialog = ColorPickerDialog.newInstance(activity, ColorPickerDialog.initialColor);
				// The listener is set before setupViews and show, so the first selection already
				// reaches it.
				mDialog.listener = new ColorPickerDialog.ColorPickerCallback() {

					@Override
					public final void onColorSelected(int color) {

						// Mode 0 edits the background, 1 the text colour and 2 the opacity. Other
						// modes close with no effect.
						switch (mode) {
							case 0:
								onBackgroundColorChanged(color);
								break;
							case 1:
								onTextColorChanged(color);
								break;
							case 2:
								onStickerColorChanged(color);
								break;
						}

					}
				};
				mDialog.setupViews();
				mDialog.applyInitialColor();
				mDialog.show();
			}
		} catch (Throwable e) {e.printStackTrace();}
	}

	private void showFragment(Fragment fragment) {
		try {

			if (ActivityUtils.isValidActivity(getActivity())) {
				// Popping first keeps at most one panel on the back stack before the new one
				// replaces the container. popBackStackImmediate runs synchronously, so the pop
				// finishes before the new transaction starts.
				popBackStackFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				if (fragmentManager != null) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.setCustomAnimations(R.anim.bottom_to_top_enter_anim, R.anim.bottom_to_top_exit_anim);
					// The class name serves as both the back stack name and the fragment tag.
					ft.addToBackStack(fragment.getClass().getName());
					ft.replace(R.id.layoutTextFragment, fragment, fragment.getClass().getName());
					// This avoids IllegalStateException after onSaveInstanceState, but the
					// transaction may be lost if the activity is restored.
					ft.commitAllowingStateLoss();
					showBottomPanel();
				}
			}
		} catch (Throwable e) {e.printStackTrace();}
	}

	private void popBackStackFragment() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate();
			} else {
				FragmentManager manager = getChildFragmentManager();
				new StringBuilder("Back Stack Entry Count : ").append(manager.getBackStackEntryCount());
			}
		} catch (Throwable e) {e.printStackTrace();}
	}

	private void checkPermissions() {
		List<String> neededPermissions = new ArrayList<>();
		addMissingPermission(neededPermissions, Manifest.permission.CAMERA);
		addMissingPermission(neededPermissions, Manifest.permission.READ_EXTERNAL_STORAGE);
		addMissingPermission(neededPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (neededPermissions.size() > 0) {
			// The request code 123 must match the check in onRequestPermissionsResult.
			requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 123);
		} else {
			proceedAfterPermissions();
		}
	}

	private void proceedAfterPermissions() {
		// 1 saves, 2 asks for camera or gallery, and 3 exports. Any other value does
		// nothing.
		switch (actionMode) {
			case 1:
				saveWithInterstitial();
				break;
			case 2:
				showImageSourceDialog();
				break;
			case 3:
				exportCardImage();
				break;
		}
	}

	private boolean addMissingPermission(List<String> neededPermissions, String mPermission) {
		if (ContextCompat.checkSelfPermission(activity, mPermission) != PackageManager.PERMISSION_GRANTED) {
			neededPermissions.add(mPermission);
			return shouldShowRequestPermissionRationale(mPermission);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Other request codes are left to the base class.
		if (requestCode != 123) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Each entry starts as the app holds it now. checkPermissions only asks for the missing
		// ones, so one that was already held passes the check below.
		Map<String, Integer> mMap = new HashMap<>();
		mMap.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
		mMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
		mMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));

		// grantResults is indexed in step with permissions. If the request is cancelled both
		// arrays are empty, and the permissions the app lacks stay denied.
		for (int i = 0; i < permissions.length; i++) {
			mMap.put(permissions[i], grantResults[i]);
		}

		if (mMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && mMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && mMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			proceedAfterPermissions();
		} else {
			Toast.makeText(activity, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
		}
	}

	private void showImageSourceDialog() {
		final ArrayList<String> list = new ArrayList<>();
		list.add("Capture Image");
		list.add("Choose Image");

		OptionsDialog mDialog = OptionsDialog.newInstance(list, "Camera Options:");
		mDialog.setCallback(new DialogCallback() {
			@Override
			public final void onDialogClick(int position) {
				// Position 0 is "Capture Image" and 1 is "Choose Image", in the same order as the
				// list above.
				switch (position) {
					case 0:
						openCamera(EditorFragment.this);
						break;
					case 1:
						openGallery(EditorFragment.this);
						break;
				}
			}
		});
		OptionsDialog.showDialog(mDialog, activity);
	}

	private void onImagePicked(String name) {
		String extension = ImageUtils.getExtension(name);
		// The comparison is case-sensitive, so only lowercase "jpg", "png" and "jpeg" extensions
		// get through.
		if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg")) {

			if (name != null) {
				// 20971520 bytes is 20 * 1024 * 1024, i.e. 20 MiB. Files at exactly that size are
				// still accepted.
				long imageSize = 20971520;

				// File.length() returns 0 for a path that does not exist, so a missing file passes
				// this size check.
				if (new File(name).length() > imageSize) {
					Snackbar.make(snackbarAnchor, getString(R.string.err_img_too_large),
							Snackbar.LENGTH_LONG).show();
					// Only the app's own copy or capture is deleted, never the user's picked file.
					if (name.startsWith(GalleryPicker.pickedFolder(activity).getAbsolutePath())) ImageUtils.deleteFile(name);
					return;
				}
				// cameraFilePath is only updated once the file has passed both checks.
				cameraFilePath = name;
				edited = true;
				// editMode 1 adds a new sticker to the main view and 2 replaces the current image.
				// Any other value records the edit but places nothing.
				switch (editMode) {
					case 1:
						addImageSticker(ImageUtils.normalizePath(name), stickerView, false);
						break;
					case 2:
						replaceImage(ImageUtils.normalizePath(name), false);
						break;
				}
			} else {
				Toast.makeText(activity, R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
			}
		} else {
			Snackbar.make(snackbarAnchor, "Please select valid file", Snackbar.LENGTH_LONG).show();
		}
	}


    /**
     * The sticker is only created in the load callback. The SimpleTarget does nothing, so nothing
     * happens on screen until onResourceReady runs.
     */
    private void addImageSticker(final String imagePath, final StickerView stickerView, final boolean addStickerTo) {
        StickerCreateCallback loadCallback = new StickerCreateCallback(imagePath, stickerView, addStickerTo);
        imageLoader.loadImage(imagePath, loadCallback, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
            }
        }, Priority.IMMEDIATE);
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
        public boolean onResourceReady(Object image) {
            // The loader must deliver a Drawable here, or the cast throws.
            return createSticker((Drawable) image);
        }

        private boolean createSticker(Drawable logo) {

            Sticker stickerToAdd;
            try {
                stickerToAdd = new DrawableSticker(logo);
                // The counter is raised before use, so ids start at 1, and only newly added
                // stickers take a new id.
                ++idCounter;
                stickerToAdd.imagePath = imagePath;
                stickerToAdd.setOpacity(100);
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
        public boolean onLoadFailed() {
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


        imageLoader.loadImage(imagePath, loadCallback, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
            }
        }, Priority.IMMEDIATE);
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
        public boolean onResourceReady(Object image) {
            return createSticker((Drawable) image);
        }

        private boolean createSticker(Drawable logo) {

            try {
                Sticker newSticker = new DrawableSticker(logo);
                newSticker.imagePath = imagePath;
                newSticker.setOpacity(100);
                newSticker.isOriginal = addStickerTo;

                stickerView.replace(newSticker);
                logStickerAdded(imagePath);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onLoadFailed() {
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
            public boolean onResourceReady(Object image) {
                return createSticker((Drawable) image);
            }

            private boolean createSticker(Drawable logo) {

                try {
                    stickerToAdd.setDrawable(logo, stickerToAdd.getWidth(), stickerToAdd.getHeight());
                    stickerToAdd.imagePath = imagePath;
                    stickerToAdd.setOpacity(100);
                    stickerToAdd.isOriginal = addStickerTo;
                    // Every sticker changed here loses its tint.
                    stickerToAdd.color = Sticker.NO_COLOR;

                    stickerView.replace(stickerToAdd);
                    logStickerAdded(imagePath);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        };



        imageLoader.loadImage(imagePath, loadCallback, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
            }
        }, Priority.IMMEDIATE);
    }

    /**
     * Panels 2, 4 and 8 go by frameMode: 0 replaces the selected sticker in the image layer, 1
     * swaps the drawable of the selected sticker and keeps its size, 2 always adds a new sticker.
     * Panel 5 sets the background. Any other panel ignores the image.
     */
    private void replaceImage(String imagePath, boolean addStickerTo) {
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
                public void onDialogClick(int result) {
                    // Only the positive button finishes the activity; any other result keeps the
                    // editor open.
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        activity.finish();
                    }
                }
            });
            // The dialog is shown only while the activity is alive, so it is never attached to a
            // finishing activity.
            if (ActivityUtils.isValidActivity(activity)) {
                ConfirmDialog.showDialog(confirmDialog, activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // The result of UCrop's crop screen. The cropped image replaces or adds a sticker in
            // stickerView.
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    Uri croppedImageUri = UCrop.getOutput(data);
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
                        croppedImagePath = ImageUtils.normalizePath(croppedImagePath);
                        // This result replaces the drawable of the selected sticker and keeps that
                        // sticker's size.
                        addStickerFromPath2(croppedImagePath, stickerView, false);
                    }
                }
                break;

            case 4222:
                try {
                    // A cancelled capture picks nothing. When the capture returns no data, the
                    // stored cameraFilePath is used if it is set. Only when there is no path is
                    // the error shown.
                    if (resultCode != Activity.RESULT_OK) {
                        break;
                    }
                    if (data == null) {
                        if (cameraFilePath == null || cameraFilePath.length() <= 0)
                            Snackbar.make(snackbarAnchor, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                        else
                            onImagePicked(cameraFilePath);
                    } else {
                        // If the picker no longer exists it is rebuilt with the same callback and
                        // output path before it handles the result.
                        if (cameraPicker == null && ActivityUtils.isValidActivity(activity)) {
                            cameraPicker = new CameraPicker(activity);
                            cameraPicker.setCallback(imagePickerListener);
                            cameraPicker.outputPath = cameraFilePath;
                        }
                        cameraPicker.handleResult(data);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            // If the gallery picker no longer exists it is rebuilt and given the same callback
            // before it handles the result.
            case 3111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (galleryPicker == null && ActivityUtils.isValidActivity(activity)) {
                        galleryPicker = new GalleryPicker(activity);
                        galleryPicker.setCallback(imagePickerListener);
                    }
                    galleryPicker.handleResult(data);
                }
                break;

            case REQUEST_STICKER:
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

            case REQUEST_BG:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra("img_path");
                    // A missing "bg_color" means no color; -1 is opaque white. An image path wins
                    // over a color when both are present.
                    int color = data.getIntExtra("bg_color", -1);
                    if (path != null && !path.isEmpty()) {
                        edited = true;
                        backgroundImagePath = path;
                        loadIconImage(backgroundView, path);
                    } else if (data.hasExtra("bg_color")) {
                        onBackgroundColorChanged(color);
                    }
                }
                break;
        }
    }

    /**
     * Back is handled in order: close an open panel, then pop a child screen and clear the panel,
     * then either resume saving after permissions or ask before leaving.
     */
    public final void handleBackPress() {

        if(isLayerPanelOpen) {
            showLayerPanel(!isLayerPanelOpen);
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
            // actionMode 3 is the action run once permissions are granted.
            actionMode = 3;
            checkPermissions();
        } else {
            resetEditor();
        }
    }

    @Override
    public void onDestroy() {
        // The progress dialog is hidden before the fragment is destroyed, so it does not outlive
        // it.
        hideProgressBar();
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
    private synchronized void saveTemplateJson(String outputImage) {
        CardJson design = new CardJson();
        FrameJson frameJson = new FrameJson();
        BackgroundJson backgroundJson = new BackgroundJson();
        ArrayList<ImageStickerJson> imageStickerJsons = new ArrayList<>();
        ArrayList<StickerJson> stickerJsons = new ArrayList<>();
        ArrayList<TextJson> textJsons = new ArrayList<>();
        int imageStickerCount, stickerCount, textCount;
        design.setSampleImg(outputImage);
        design.setIsFeatured(template.getIsFeatured());
        // Saved designs are marked offline, so resolveImagePath never prefixes their relative
        // paths with the base URL.
        design.setIsOffline(1);
        design.setIsFree(1);
        design.setJsonId(0);
        design.setWidth(template.getWidth());
        design.setHeight(template.getHeight());

        //Frame Json
        frameJson.setFrameImage(frameImagePath);
        design.setFrameJson(frameJson);
        //Background Json
        backgroundJson.setBackgroundImage(backgroundImagePath);
        // The background color comes from masterJson, not from the current view. It becomes ""
        // when masterJson has no background color.
        backgroundJson.setBackgroundColor(masterJson.getBackgroundJson() != null && masterJson.getBackgroundJson().getBackgroundColor() != null ? masterJson.getBackgroundJson().getBackgroundColor() : "");
        design.setBackgroundJson(backgroundJson);

        //Image Sticker Json
        if (imageStickerView != null) {
            imageStickerCount = imageStickerView.getStickerCount();
        }
        List<Sticker> imageSticker = new ArrayList<>();
        // The stickers are copied into a new list before the loop, so the JSON is built from a
        // snapshot of the layer.
        imageSticker.addAll(imageStickerView.getAllSticker());
        for (int y = 0; y < imageSticker.size(); y++) {
            ImageStickerJson imageStickerJson = imageStickerView.toImageStickerJson(imageSticker.get(y));
            imageStickerJson.setImageStickerImage(saveDrawableToFile(imageSticker.get(y).getDrawable()));
            imageStickerJsons.add(imageStickerJson);
        }
        design.setImageStickerJson(imageStickerJsons);

        //Sticker Json
        if (stickerView != null) {
            stickerCount = stickerView.getStickerCount();
        }
        List<Sticker> sticker = new ArrayList<>();
        sticker.addAll(stickerView.getAllSticker());
        for (int y = 0; y < sticker.size(); y++) {
            StickerJson stickerJson = stickerView.toStickerJson(sticker.get(y));
            stickerJson.setStickerImage(saveDrawableToFile(sticker.get(y).getDrawable()));
            stickerJsons.add(stickerJson);
        }
        design.setStickerJson(stickerJsons);

        //Text Json
        if (textStickerView != null) {
            textCount = textStickerView.getStickerCount();
        }
        List<Sticker> texts = new ArrayList<>();
        texts.addAll(textStickerView.getAllSticker());
        for (int y = 0; y < texts.size(); y++) {
            // Every sticker in the text layer must be a TextSticker, or this cast throws.
            textJsons.add(((TextSticker) texts.get(y)).getTextJson());
        }
        design.setTextJson(textJsons);

        // With no database helpers nothing is stored, and savedId keeps its value.
        if (cardDatabase != null && designDAO != null) {
            // The first save inserts a row and remembers its id. Later saves update that row,
            // unless it has been deleted, in which case a new row is inserted and its id replaces
            // savedId.
            if (savedId != -1) {
                if (cardDatabase.isRowExists(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id", Long.valueOf(savedId))) {
                    designDAO.updateDesign(new Gson().toJson(design), savedId);
                } else {
                    savedId = Integer.valueOf(designDAO.addDesign(new Gson().toJson(design)));
                }
            } else {
                savedId = Integer.valueOf(designDAO.addDesign(new Gson().toJson(design)));
            }
        }
    }

    private String saveDrawableToFile(Drawable drawable) {
        // The drawable must be a BitmapDrawable. The file name is the time in milliseconds, so two
        // saves in the same millisecond share a name.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        return ImageUtils.normalizePath(ImageUtils.saveBitmap(activity, bitmap, BusinessCardApplication.STICKER_IMAGES_DIR, timeStamp, Bitmap.CompressFormat.PNG));
    }

    private String saveBitmapToFile(Bitmap bitmap) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return ImageUtils.normalizePath(ImageUtils.saveBitmap(activity, bitmap, BusinessCardApplication.STICKER_IMAGES_DIR, timeStamp, Bitmap.CompressFormat.PNG));
    }

    final void requestAd() {
        // Does nothing when no interstitial was created.
        if (interstitialAd != null) {
            interstitialAd.loadAd(adLoader.getAdRequest());
        }
    }
    /**
     * Premium users save at once. Others see a loaded interstitial if there is one, and only
     * without one does the save run here.
     */
    private void saveWithInterstitial() {
        if (BillingManager.getInstance().isAdFree()) {
            saveCardImage();
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                saveCardImage();
            }
        }
    }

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
                // tiny dimensions pass through to setTemplateSize.
                if (width == 0.0F || height == 0.0F) {
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG)
                        .show();
                    // Returning here leaves the background already applied. It skips the sticker,
                    // text and layer sections, and also the masterJson update and save that follow
                    // the catch block. Without this check, width / height below would yield an
                    // infinite or NaN ratio rather than an exception.
                    return;
                }
                // All three layers receive the same card size before any sticker in this method is
                // added.
                imageStickerView.setTemplateSize(width, height);
                stickerView.setTemplateSize(width, height);
                textStickerView.setTemplateSize(width, height);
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
                            final ImageStickerJson matchedImageSticker = imageStickerJson.get(Collections.binarySearch(imageStickerJson,
                                new ImageStickerJson(cardJson.getChangedImageStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        ImageStickerJson first = (ImageStickerJson) obj;
                                        ImageStickerJson second = (ImageStickerJson) obj2;
                                        return first.getId().compareTo(second.getId());
                                    }
                                }));
                            // Entries not marked as re-edited are removed first. They are rebuilt
                            // only when they carry an image path, so an empty path leaves the
                            // sticker removed. Re-edited entries are replaced only when the view
                            // already holds a sticker with this id; otherwise the view is left as
                            // it is.
                            if (!matchedImageSticker.getReEdited()) {
                                imageStickerView.removeSticker(matchedImageSticker.getId());
                                if (matchedImageSticker.getImageStickerImage() != null && matchedImageSticker.getImageStickerImage()
                                    .length() > 0) {
                                    final float stickerWidth = matchedImageSticker.getWidth();
                                    final float stickerHeight = matchedImageSticker.getHeight();
                                    final float xPos = matchedImageSticker.getXPos();
                                    final float yPos = matchedImageSticker.getYPos();
                                    final double angle = matchedImageSticker.getAngle();
                                    if (matchedImageSticker.getImageStickerImage().startsWith("file://")) {
                                        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(matchedImageSticker.getImageStickerImage()
                                            .replace("file://", "")), stickerWidth, stickerHeight);
                                        if (scaledBitmap != null) {
                                            // getResources needs the fragment to be attached. If
                                            // it is not, the call throws and the outer catch
                                            // reports it.
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                            Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                            imageStickerView.removeSticker(matchedImageSticker.getId());
                                            drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                            drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                            imageStickerView.addSticker(drawableSticker, matchedImageSticker.getId(), xPos, yPos, width,
                                                height, scaleFactor, angle, false);
                                        }
                                    } else if (matchedImageSticker.getImageStickerImage().startsWith("http://")
                                        || matchedImageSticker.getImageStickerImage() .startsWith("https://")) {
                                        // A remote load completes after restoreSettings has
                                        // returned, so masterJson has already been replaced and
                                        // saved by the time this sticker appears. The callback
                                        // removes by id again, so whatever holds this id at that
                                        // moment is replaced rather than doubled. If the load
                                        // fails, nothing is added, and because this branch removed
                                        // the sticker above, it stays gone.
                                        imageLoader.loadImage(matchedImageSticker.getImageStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable drawable) {
                                                    try {
                                                        imageStickerView.removeSticker(matchedImageSticker.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            stickerWidth,
                                                            stickerHeight);
                                                        drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                                        drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                                        imageStickerView.addSticker(drawableSticker,
                                                            matchedImageSticker.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable e) {
                                                        // The callback runs outside the outer try block.
                                                        // Failures here are caught locally and only printed;
                                                        // no snackbar is shown and the other layers are
                                                        // unaffected.
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public void onResourceReady(Object target, Transition imageTransition) {

                                                }

                                            }, Priority.IMMEDIATE);
                                    } else if (cardJson.getIsOffline() == 0) {
                                        // When the card is online (getIsOffline() == 0), a path
                                        // without a scheme is joined to IMAGE_BASE_URL; for
                                        // example, "a.png" is fetched from IMAGE_BASE_URL +
                                        // "a.png". The sticker's imagePath still stores the
                                        // unprefixed name.
                                        imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + matchedImageSticker.getImageStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable drawable) {
                                                    try {
                                                        imageStickerView.removeSticker(matchedImageSticker.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            stickerWidth,
                                                            stickerHeight);
                                                        drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                                        drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                                        imageStickerView.addSticker(drawableSticker,
                                                            matchedImageSticker.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public void onResourceReady(Object target, Transition imageTransition) {

                                                }

                                            }, Priority.IMMEDIATE);
                                    } else {
                                        // Offline cards load scheme-less paths synchronously from
                                        // the app assets. AssetManager.open throws IOException for
                                        // a missing asset, which ends up in the outer catch. Only
                                        // stickers built from assets pass true as the last
                                        // argument of addSticker.
                                        Drawable assetDrawable;
                                        AssetManager assets = activity.getAssets();
                                        try (InputStream assetStream = assets.open(matchedImageSticker.getImageStickerImage())) {
                                            assetDrawable = Drawable.createFromStream(assetStream, null);
                                        }
                                        Sticker drawableSticker = new DrawableSticker(assetDrawable, stickerWidth, stickerHeight);
                                        drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                        drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                        imageStickerView.removeSticker(matchedImageSticker.getId());
                                        imageStickerView.addSticker(drawableSticker,
                                            matchedImageSticker.getId(),
                                            xPos,
                                            yPos,
                                            width,
                                            height,
                                            scaleFactor,
                                            angle,
                                            true);
                                    }
                                }
                            } else if (imageStickerView.getSticker(matchedImageSticker.getId()) != null && matchedImageSticker.getImageStickerImage() != null
                                && matchedImageSticker.getImageStickerImage().length() > 0) {
                                final float stickerWidth = matchedImageSticker.getWidth();
                                final float stickerHeight = matchedImageSticker.getHeight();
                                final float xPos = matchedImageSticker.getXPos();
                                final float yPos = matchedImageSticker.getYPos();
                                final double angle = matchedImageSticker.getAngle();
                                if (matchedImageSticker.getImageStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(matchedImageSticker.getImageStickerImage()
                                        .replace("file://", "")), stickerWidth, stickerHeight);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        imageStickerView.removeSticker(matchedImageSticker.getId());
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                        drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                        imageStickerView.addSticker(drawableSticker, matchedImageSticker.getId(), xPos, yPos, width,
                                            height, scaleFactor, angle, false);
                                    }
                                } else if (matchedImageSticker.getImageStickerImage().startsWith("http://")
                                    || matchedImageSticker.getImageStickerImage().startsWith("https://")) {
                                    // The existing sticker remains visible until the download
                                    // finishes and the callback swaps it.
                                    imageLoader.loadImage(matchedImageSticker.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    imageStickerView.removeSticker(matchedImageSticker.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
                                                    drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                                    drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                                    imageStickerView.addSticker(drawableSticker,
                                                        matchedImageSticker.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + matchedImageSticker.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    imageStickerView.removeSticker(matchedImageSticker.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
                                                    drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                                    drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                                    imageStickerView.addSticker(drawableSticker,
                                                        matchedImageSticker.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else {
                                    Drawable assetDrawable;
                                    AssetManager assets = activity.getAssets();
                                    try (InputStream assetStream = assets.open(matchedImageSticker.getImageStickerImage())) {
                                        assetDrawable = Drawable.createFromStream(assetStream, null);
                                    }
                                    Sticker drawableSticker = new DrawableSticker(assetDrawable, stickerWidth, stickerHeight);
                                    // The drawable is created before the removal, so an asset that
                                    // cannot be opened leaves the existing sticker in place.
                                    imageStickerView.removeSticker(matchedImageSticker.getId());
                                    drawableSticker.imagePath = matchedImageSticker.getImageStickerImage();
                                    drawableSticker.setOpacity(matchedImageSticker.getOpacity());
                                    imageStickerView.addSticker(drawableSticker,
                                        matchedImageSticker.getId(),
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
                                final float stickerWidth = changedImageStickerJson.getWidth();
                                final float stickerHeight = changedImageStickerJson.getHeight();
                                final float xPos = changedImageStickerJson.getXPos();
                                final float yPos = changedImageStickerJson.getYPos();
                                final double angle = changedImageStickerJson.getAngle();
                                if (changedImageStickerJson.getImageStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(changedImageStickerJson.getImageStickerImage()
                                        .replace("file://", "")), stickerWidth, stickerHeight);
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
                                    imageLoader.loadImage(changedImageStickerJson.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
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
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + changedImageStickerJson.getImageStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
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
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else {
                                    Drawable assetDrawable;
                                    AssetManager assets = activity.getAssets();
                                    try (InputStream assetStream = assets.open(changedImageStickerJson.getImageStickerImage())) {
                                        assetDrawable = Drawable.createFromStream(assetStream, null);
                                    }
                                    Sticker drawableSticker = new DrawableSticker(assetDrawable, stickerWidth, stickerHeight);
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
                            final ImageStickerJson matchedImageSticker = imageStickerJson.get(Collections.binarySearch(imageStickerJson,
                                new ImageStickerJson(cardJson.getChangedImageStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        ImageStickerJson first = (ImageStickerJson) obj;
                                        ImageStickerJson second = (ImageStickerJson) obj2;
                                        return first.getId().compareTo(second.getId());
                                    }
                                }));
                            imageStickerView.setCurrentSticker(matchedImageSticker.getId());
                            loadStickerImage(matchedImageSticker.getImageStickerImage(), imageStickerView);
                            break;
                        }
                    }
                }
                // The same status handling as the image stickers, applied to stickerView. The
                // colour-change flag, visibility and optional tint are restored as well.
                if(cardJson.getStickerJson() != null && cardJson.getChangedStickerJson() != null) {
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
                            final StickerJson matchedSticker = stickerJson.get(Collections.binarySearch(stickerJson,
                                new StickerJson(cardJson.getChangedStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        StickerJson first = (StickerJson) obj;
                                        StickerJson second = (StickerJson) obj2;
                                        return first.getId().compareTo(second.getId());
                                    }
                                }));
                            // The same split as for image stickers: non-re-edited entries are
                            // removed and then rebuilt if they have an image path. Re-edited
                            // entries are replaced only when the view already holds this id.
                            if (!matchedSticker.getReEdited()) {
                                stickerView.removeSticker(matchedSticker.getId());
                                if (matchedSticker.getStickerImage() != null && matchedSticker.getStickerImage()
                                    .length() > 0) {
                                    final float stickerWidth = matchedSticker.getWidth();
                                    final float stickerHeight = matchedSticker.getHeight();
                                    final float xPos = matchedSticker.getXPos();
                                    final float yPos = matchedSticker.getYPos();
                                    final double angle = matchedSticker.getAngle();
                                    if (matchedSticker.getStickerImage().startsWith("file://")) {
                                        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(matchedSticker.getStickerImage()
                                            .replace("file://", "")), stickerWidth, stickerHeight);
                                        if (scaledBitmap != null) {
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                            Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                            stickerView.removeSticker(matchedSticker.getId());
                                            drawableSticker.imagePath = matchedSticker.getStickerImage();
                                            drawableSticker.setOpacity(matchedSticker.getOpacity());
                                            // colorChange, visible and color are all set before
                                            // addSticker, so the sticker enters the view with its
                                            // final state.
                                            drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                            drawableSticker.visible = matchedSticker.getStickerVisible();
                                            // The tint is applied only when colorChange is set and
                                            // a colour string is present. The string passes
                                            // through ActivityUtils.formatColor before
                                            // Color.parseColor, which throws
                                            // IllegalArgumentException on a string it cannot
                                            // parse. Outside the loader callbacks, that lands in
                                            // the outer catch and stops the restore.
                                            if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                                .isEmpty()) {
                                                drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                            }
                                            stickerView.addSticker(drawableSticker, matchedSticker.getId(), xPos, yPos, width, height,
                                                scaleFactor, angle, false);
                                        }
                                    } else if (matchedSticker.getStickerImage().startsWith("http://")
                                        || matchedSticker.getStickerImage().startsWith("https://")) {
                                        imageLoader.loadImage(matchedSticker.getStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable drawable) {
                                                    try {
                                                        stickerView.removeSticker(matchedSticker.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            stickerWidth,
                                                            stickerHeight);
                                                        drawableSticker.imagePath = matchedSticker.getStickerImage();
                                                        drawableSticker.setOpacity(matchedSticker.getOpacity());
                                                        drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                                        drawableSticker.visible = matchedSticker.getStickerVisible();
                                                        // Inside the callback, a colour that fails to parse
                                                        // is caught locally after the removal above. This
                                                        // one sticker is then not re-added, while the rest
                                                        // of the card is unaffected.
                                                        if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                                            .isEmpty()) {
                                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                                        }
                                                        stickerView.addSticker(drawableSticker,
                                                            matchedSticker.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public void onResourceReady(Object target, Transition imageTransition) {

                                                }

                                            }, Priority.IMMEDIATE);
                                    } else if (cardJson.getIsOffline() == 0) {
                                        imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + matchedSticker.getStickerImage(),
                                            new ImageLoadCallback<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable drawable) {
                                                    try {
                                                        stickerView.removeSticker(matchedSticker.getId());
                                                        Sticker drawableSticker = new DrawableSticker(drawable,
                                                            stickerWidth,
                                                            stickerHeight);
                                                        drawableSticker.imagePath = matchedSticker.getStickerImage();
                                                        drawableSticker.setOpacity(matchedSticker.getOpacity());
                                                        drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                                        drawableSticker.visible = matchedSticker.getStickerVisible();
                                                        if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                                            .isEmpty()) {
                                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                                        }
                                                        stickerView.addSticker(drawableSticker,
                                                            matchedSticker.getId(),
                                                            xPos,
                                                            yPos,
                                                            width,
                                                            height,
                                                            scaleFactor,
                                                            angle,
                                                            false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public void onResourceReady(Object target, Transition imageTransition) {

                                                }

                                            }, Priority.IMMEDIATE);
                                    } else {
                                        Drawable assetDrawable;
                                        AssetManager assets = activity.getAssets();
                                        try (InputStream assetStream = assets.open(matchedSticker.getStickerImage())) {
                                            assetDrawable = Drawable.createFromStream(assetStream, null);
                                        }
                                        Sticker drawableSticker = new DrawableSticker(assetDrawable, stickerWidth, stickerHeight);
                                        drawableSticker.imagePath = matchedSticker.getStickerImage();
                                        drawableSticker.setOpacity(matchedSticker.getOpacity());
                                        drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                        drawableSticker.visible = matchedSticker.getStickerVisible();
                                        if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                            .isEmpty()) {
                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                        }
                                        stickerView.removeSticker(matchedSticker.getId());
                                        stickerView.addSticker(drawableSticker,
                                            matchedSticker.getId(),
                                            xPos,
                                            yPos,
                                            width,
                                            height,
                                            scaleFactor,
                                            angle,
                                            true);
                                    }
                                }
                            } else if (stickerView.getSticker(matchedSticker.getId()) != null && matchedSticker.getStickerImage() != null && matchedSticker.getStickerImage()
                                .length() > 0) {
                                final float stickerWidth = matchedSticker.getWidth();
                                final float stickerHeight = matchedSticker.getHeight();
                                final float xPos = matchedSticker.getXPos();
                                final float yPos = matchedSticker.getYPos();
                                final double angle = matchedSticker.getAngle();
                                if (matchedSticker.getStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(matchedSticker.getStickerImage()
                                        .replace("file://", "")), stickerWidth, stickerHeight);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        stickerView.removeSticker(matchedSticker.getId());
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = matchedSticker.getStickerImage();
                                        drawableSticker.setOpacity(matchedSticker.getOpacity());
                                        drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                        drawableSticker.visible = matchedSticker.getStickerVisible();
                                        if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                            .isEmpty()) {
                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                        }
                                        stickerView.addSticker(drawableSticker, matchedSticker.getId(), xPos, yPos, width, height,
                                            scaleFactor, angle, false);
                                    }
                                } else if (matchedSticker.getStickerImage().startsWith("http://")
                                    || matchedSticker.getStickerImage().startsWith("https://")) {
                                    imageLoader.loadImage(matchedSticker.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    stickerView.removeSticker(matchedSticker.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
                                                    drawableSticker.imagePath = matchedSticker.getStickerImage();
                                                    drawableSticker.setOpacity(matchedSticker.getOpacity());
                                                    drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                                    drawableSticker.visible = matchedSticker.getStickerVisible();
                                                    if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                                        .isEmpty()) {
                                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                                    }
                                                    stickerView.addSticker(drawableSticker,
                                                        matchedSticker.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + matchedSticker.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    stickerView.removeSticker(matchedSticker.getId());
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
                                                    drawableSticker.imagePath = matchedSticker.getStickerImage();
                                                    drawableSticker.setOpacity(matchedSticker.getOpacity());
                                                    drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                                    drawableSticker.visible = matchedSticker.getStickerVisible();
                                                    if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                                        .isEmpty()) {
                                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                                    }
                                                    stickerView.addSticker(drawableSticker,
                                                        matchedSticker.getId(),
                                                        xPos,
                                                        yPos,
                                                        width,
                                                        height,
                                                        scaleFactor,
                                                        angle,
                                                        false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else {
                                    Drawable assetDrawable;
                                    AssetManager assets = activity.getAssets();
                                    try (InputStream assetStream = assets.open(matchedSticker.getStickerImage())) {
                                        assetDrawable = Drawable.createFromStream(assetStream, null);
                                    }
                                    Sticker drawableSticker = new DrawableSticker(assetDrawable, stickerWidth, stickerHeight);
                                    stickerView.removeSticker(matchedSticker.getId());
                                    drawableSticker.imagePath = matchedSticker.getStickerImage();
                                    drawableSticker.setOpacity(matchedSticker.getOpacity());
                                    drawableSticker.colorChange = matchedSticker.getStickerColorChange();
                                    drawableSticker.visible = matchedSticker.getStickerVisible();
                                    if (matchedSticker.getStickerColorChange() && matchedSticker.getColor() != null && !matchedSticker.getColor()
                                        .isEmpty()) {
                                        drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(matchedSticker.getColor()));
                                    }
                                    stickerView.addSticker(drawableSticker,
                                        matchedSticker.getId(),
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
                                final float stickerWidth = changedStickerJson.getWidth();
                                final float stickerHeight = changedStickerJson.getHeight();
                                final float xPos = changedStickerJson.getXPos();
                                final float yPos = changedStickerJson.getYPos();
                                final double angle = changedStickerJson.getAngle();
                                if (changedStickerJson.getStickerImage().startsWith("file://")) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(changedStickerJson.getStickerImage()
                                        .replace("file://", "")), stickerWidth, stickerHeight);
                                    if (scaledBitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                                        Sticker drawableSticker = new DrawableSticker(bitmapDrawable);
                                        drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                        drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                        drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                        drawableSticker.visible = changedStickerJson.getStickerVisible();
                                        if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                            .isEmpty()) {
                                            drawableSticker.color = Color.parseColor(ActivityUtils.formatColor(changedStickerJson.getColor()));
                                        }
                                        stickerView.addSticker(drawableSticker, changedStickerJson.getId(), xPos, yPos, width,
                                            height, scaleFactor, angle, false);
                                    }
                                } else if (changedStickerJson.getStickerImage().startsWith("http://")
                                    || changedStickerJson.getStickerImage().startsWith("https://")) {
                                    imageLoader.loadImage(changedStickerJson.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
                                                    drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                                    drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                                    drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                                    drawableSticker.visible = changedStickerJson.getStickerVisible();
                                                    if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                                        .isEmpty()) {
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
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else if (cardJson.getIsOffline() == 0) {
                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + changedStickerJson.getStickerImage(),
                                        new ImageLoadCallback<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable drawable) {
                                                try {
                                                    Sticker drawableSticker = new DrawableSticker(drawable,
                                                        stickerWidth,
                                                        stickerHeight);
                                                    drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                                    drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                                    drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                                    drawableSticker.visible = changedStickerJson.getStickerVisible();
                                                    if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                                        .isEmpty()) {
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
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object target, Transition imageTransition) {

                                            }

                                        }, Priority.IMMEDIATE);
                                } else {
                                    Drawable assetDrawable;
                                    AssetManager assets = activity.getAssets();
                                    try (InputStream assetStream = assets.open(changedStickerJson.getStickerImage())) {
                                        assetDrawable = Drawable.createFromStream(assetStream, null);
                                    }
                                    Sticker drawableSticker = new DrawableSticker(assetDrawable, stickerWidth, stickerHeight);
                                    drawableSticker.imagePath = changedStickerJson.getStickerImage();
                                    drawableSticker.setOpacity(changedStickerJson.getOpacity());
                                    drawableSticker.colorChange = changedStickerJson.getStickerColorChange();
                                    drawableSticker.visible = changedStickerJson.getStickerVisible();
                                    if (changedStickerJson.getStickerColorChange() && changedStickerJson.getColor() != null && !changedStickerJson.getColor()
                                        .isEmpty()) {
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
                            final StickerJson matchedSticker = stickerJson.get(Collections.binarySearch(stickerJson,
                                new StickerJson(cardJson.getChangedStickerJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        StickerJson first = (StickerJson) obj;
                                        StickerJson second = (StickerJson) obj2;
                                        return first.getId().compareTo(second.getId());
                                    }
                                }));
                            stickerView.setCurrentSticker(matchedSticker.getId());
                            loadStickerImage(matchedSticker.getStickerImage(), stickerView);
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
                            final TextJson matchedText = textJson.get(Collections.binarySearch(textJson,
                                new TextJson(cardJson.getChangedTextJson().getId()), new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                        TextJson first = (TextJson) obj;
                                        TextJson second = (TextJson) obj2;
                                        return first.getId().compareTo(second.getId());
                                    }
                                }));
                            // Unlike the sticker layers, text with status 2 is removed before any
                            // branch is chosen. Each path below re-adds it, and any new path must
                            // do the same or the text disappears.
                            textStickerView.removeSticker(matchedText.getId());
                            if (!matchedText.getReEdited()) {
                                Matrix matrix;
                                TextSticker textSticker;
                                // Only while inUndoRedo is set is a non-re-edited text entry
                                // rebuilt from its stored position and angle through
                                // addTextSticker. The break leaves the switch directly, skipping
                                // the matrix path below.
                                if (inUndoRedo) {
                                    TextSticker restoredSticker = buildTextSticker(matchedText);
                                    float xPos = matchedText.getXPos();
                                    float yPos = matchedText.getYPos();
                                    double angle = matchedText.getAngle();
                                    textStickerView.addTextSticker(restoredSticker, matchedText.getId(), xPos, yPos, width, height,
                                        angle);
                                    break;
                                }
                                textSticker = buildTextSticker(matchedText);
                                matrix = new Matrix();
                                float[] values = matchedText.getValues();
                                // Android's Matrix.setValues reads nine floats, so getValues must
                                // supply at least nine or setValues throws and the outer catch
                                // takes over. The stored 3x3 matrix carries translation, scale and
                                // rotation together, which is why this path needs no separate
                                // position or angle.
                                matrix.setValues(values);
                                textSticker.setMatrix(matrix);
                                textStickerView.addTextSticker(textSticker, matchedText.getId());
                            } else {
                                TextSticker textSticker = buildTextSticker(matchedText);
                                Matrix matrix = new Matrix();
                                float[] values = matchedText.getValues();
                                matrix.setValues(values);
                                textSticker.setMatrix(matrix);
                                textStickerView.addTextSticker(textSticker, matchedText.getId());
                            }
                            break;
                        }
                        // Status 3 adds the text straight from the changed entry. No list lookup
                        // is made, so the ordering of the text list does not matter here.
                        case 3: {
                            TextSticker textSticker = buildTextSticker(changedTextJson);
                            Matrix matrix = new Matrix();
                            float[] values = changedTextJson.getValues();
                            matrix.setValues(values);
                            textSticker.setMatrix(matrix);
                            textStickerView.addTextSticker(textSticker, changedTextJson.getId());
                            break;
                        }
                    }
                }
                // Each LayerJson is applied in list order. Every move shifts the indices the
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
                            cardJson.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(),
                            cardJson.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                        // swapLayers takes the destination index first, the reverse of the order
                        // passed to subLayerList.
                        stickerView.swapLayers(cardJson.getChangedLayerJson().getLayerPositionList().get(i).getToPosition(),
                            cardJson.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition());
                    }
                    refreshLayerList();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG)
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
                    applyJsonChange(ACTION_BG_CHANGE, jsonObj);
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
                imageStickerView.setTemplateSize(width, height);
                stickerView.setTemplateSize(width, height);
                textStickerView.setTemplateSize(width, height);

                // This is the card's aspect ratio. For example, a 600 by 400 card gives 1.5.
                cardView.setCollageViewRatio(width / height);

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
                                applyJsonChange(ACTION_STICKER_REPLACE, jsonObj);
                            }
                            break;
                            case 3: {
                                imageStickerView.removeSticker(json.getId());
                                applyJsonChange(ACTION_STICKER_DELETE, jsonObj);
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

                                                imageStickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                            }
                                        } else if (!(path.startsWith("http://") || path.startsWith("https://"))) {
                                            if (jsonObj.getIsOffline() == 0) {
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

                                                            imageStickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Returns false whether or not binding succeeded.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new SimpleTarget() {
                                                    @Override
                                                    public void onResourceReady(Object errorImage, Transition imageTransition) {

                                                    }
                                                }, Priority.IMMEDIATE);
                                            } else {
                                                // Offline bare names are read from the app assets on
                                                // the calling thread. An IOException from open ends
                                                // the whole restore through the outer catch. This
                                                // branch is the only one that passes true as the
                                                // last addSticker argument.
                                                AssetManager am = activity.getAssets();
                                                InputStream is = am.open(json.getImageStickerImage());
                                                Drawable drawable = Drawable.createFromStream(is, null);
                                                is.close();

                                                Sticker imageSticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                imageStickerView.removeSticker(json.getId());

                                                imageSticker.imagePath = json.getImageStickerImage();
                                                imageSticker.setOpacity(json.getOpacity());

                                                imageStickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, true);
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

                                                        imageStickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public void onResourceReady(Object errorImage, Transition imageTransition) {

                                                }
                                            }, Priority.IMMEDIATE);
                                        }
                                    }
                                    // This is reached as soon as a load has been started, so for
                                    // remote images the change is applied before the replacement
                                    // sticker is bound. It also runs when the image path is empty,
                                    // and the sticker is then left untouched. It is skipped
                                    // entirely when no sticker with this id exists.
                                    applyJsonChange(ACTION_STICKER_MOVE, jsonObj);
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
                                            try {
                                                // A stored position, size and angle are used only
                                                // when all five values are present. Otherwise the
                                                // sticker is added by id with no placement.
                                                if (json.getXPos() != null && json.getYPos() != null && json.getHeight() != null && json.getWidth() != null && json.getAngle() != null) {
                                                    Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                    imageSticker.imagePath = json.getImageStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());

                                                    imageStickerView.addSticker(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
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
                                    }, new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object errorImage, Transition imageTransition) {

                                        }
                                    }, Priority.IMMEDIATE);
                                } else if ((path.startsWith("http://") || path.startsWith("https://"))) {
                                    imageLoader.loadImage(json.getImageStickerImage(), new ImageLoadCallback() {
                                        @Override
                                        public boolean onResourceReady(Object result) {
                                            return bindDrawable((Drawable) result);
                                        }

                                        private boolean bindDrawable(Drawable result) {
                                            try {
                                                if (json.getXPos() != null && json.getYPos() != null && json.getHeight() != null && json.getWidth() != null && json.getAngle() != null) {
                                                    Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                    imageSticker.imagePath = json.getImageStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());

                                                    imageStickerView.addSticker(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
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
                                    }, new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object errorImage, Transition imageTransition) {

                                        }
                                    }, Priority.IMMEDIATE);
                                }
                                applyJsonChange(ACTION_ADDED_NEW_STICKER, jsonObj);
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
                                applyJsonChange(ACTION_LOGO_REPLACE, jsonObj);
                            }
                            break;
                            case 3: {
                                stickerView.removeSticker(json.getId());
                                applyJsonChange(ACTION_LOGO_DELETE, jsonObj);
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
                                                    imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                }

                                                stickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                            }
                                        } else if (!(path.startsWith("http://") || path.startsWith("https://"))) {
                                            if (jsonObj.getIsOffline() == 0) {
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
                                                                imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                            }
                                                            stickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new SimpleTarget() {
                                                    @Override
                                                    public void onResourceReady(Object errorImage, Transition imageTransition) {

                                                    }
                                                }, Priority.IMMEDIATE);
                                            } else {
                                                // Offline bare names are read from the app assets on
                                                // the calling thread. An IOException from open ends
                                                // the whole restore through the outer catch. This
                                                // branch is the only one that passes true as the
                                                // last addSticker argument.
                                                AssetManager am = activity.getAssets();
                                                InputStream is = am.open(json.getStickerImage());
                                                Drawable drawable = Drawable.createFromStream(is, null);
                                                is.close();

                                                Sticker imageSticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                stickerView.removeSticker(json.getId());

                                                imageSticker.imagePath = json.getStickerImage();
                                                imageSticker.setOpacity(json.getOpacity());
                                                imageSticker.colorChange = json.getStickerColorChange();
                                                imageSticker.visible = json.getStickerVisible();
                                                //                        Color
                                                if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                    imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                }
                                                stickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, true);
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
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addSticker(imageSticker, json.getId(), realPosX, realPosY, width, height, scaleFactor, stickerAngle, false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public void onResourceReady(Object errorImage, Transition imageTransition) {

                                                }
                                            }, Priority.IMMEDIATE);
                                        }
                                    }
                                    applyJsonChange(ACTION_LOGO_MOVE, jsonObj);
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
                                                try {
                                                    if (json.getXPos() != null && json.getYPos() != null && json.getWidth() != null && json.getHeight() != null && json.getAngle() != null) {
                                                        Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addSticker(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                    } else {
                                                        Sticker imageSticker = new DrawableSticker(result);
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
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
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object errorImage, Transition imageTransition) {

                                            }
                                        }, Priority.IMMEDIATE);
                                    } else {
                                        // Bare names come from IMAGE_BASE_URL for an online card
                                        // and from the app assets for an offline one.
                                        imageLoader.loadImage((jsonObj.getIsOffline() == 0 ? AppConstants.IMAGE_BASE_URL : "file:///android_asset/") + json.getStickerImage(), new ImageLoadCallback() {
                                            @Override
                                            public boolean onResourceReady(Object result) {
                                                return bindDrawable((Drawable) result);
                                            }

                                            private boolean bindDrawable(Drawable result) {
                                                try {
                                                    if (json.getXPos() != null && json.getYPos() != null && json.getWidth() != null && json.getHeight() != null && json.getAngle() != null) {
                                                        Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                            imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                        }
                                                        stickerView.addSticker(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                    } else {
                                                        Sticker imageSticker = new DrawableSticker(result);
                                                        imageSticker.imagePath = json.getStickerImage();
                                                        imageSticker.setOpacity(json.getOpacity());
                                                        imageSticker.colorChange = json.getStickerColorChange();
                                                        imageSticker.visible = json.getStickerVisible();
                                                        //                        Color
                                                        if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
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
                                        }, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object errorImage, Transition imageTransition) {

                                            }
                                        }, Priority.IMMEDIATE);
                                    }
                                } else {
                                    imageLoader.loadImage(json.getStickerImage(), new ImageLoadCallback() {
                                        @Override
                                        public boolean onResourceReady(Object result) {
                                            return bindDrawable((Drawable) result);
                                        }

                                        private boolean bindDrawable(Drawable result) {
                                            try {
                                                if (json.getXPos() != null && json.getYPos() != null && json.getWidth() != null && json.getHeight() != null && json.getAngle() != null) {
                                                    Sticker imageSticker = new DrawableSticker(result, json.getWidth(), json.getHeight());
                                                    imageSticker.imagePath = json.getStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());
                                                    imageSticker.colorChange = json.getStickerColorChange();
                                                    imageSticker.visible = json.getStickerVisible();
                                                    //                        Color
                                                    if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
                                                        imageSticker.color = Color.parseColor(ActivityUtils.formatColor(json.getColor()));
                                                    }
                                                    stickerView.addSticker(imageSticker, json.getId(), json.getXPos(), json.getYPos(), width, height, scaleFactor, json.getAngle(), false);
                                                } else {
                                                    Sticker imageSticker = new DrawableSticker(result);
                                                    imageSticker.imagePath = json.getStickerImage();
                                                    imageSticker.setOpacity(json.getOpacity());
                                                    imageSticker.colorChange = json.getStickerColorChange();
                                                    imageSticker.visible = json.getStickerVisible();
                                                    //                        Color
                                                    if (json.getStickerColorChange() && json.getColor() != null && !json.getColor().isEmpty()) {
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
                                    }, new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object errorImage, Transition imageTransition) {

                                        }
                                    }, Priority.IMMEDIATE);
                                }
                                applyJsonChange(ACTION_ADDED_NEW_LOGO, jsonObj);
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
                                applyJsonChange(ACTION_ADDED_NEW_TEXT_STICKER, jsonObj);
                            }
                            break;
                            //                        Text Sticker removed
                            case 3: {
                                textStickerView.removeSticker(textJson.getId());
                                applyJsonChange(ACTION_TEXT_STICKER_DELETE, jsonObj);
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
                                applyJsonChange(ACTION_TEXT_STICKER_MOVE, jsonObj);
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
                            stickerView.swapLayers(jsonObj.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(), jsonObj.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                        }

                        // layerState takes the whole layer change only after every move has been
                        // applied.
                        layerState.setAllValues(jsonObj.getChangedLayerJson());
                        // The layer change is applied to the design as well.
                        applyJsonChange(ACTION_LOGO_LAYER_UPDATE, jsonObj);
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
                                final TextJson textJson = ((TextSticker) sticker).getTextJson();
                                textJson.setStatus(1);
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
                                        final TextJson textJson = ((TextSticker) sticker).getTextJson();
                                        textJson.setStatus(2);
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
                                        final TextJson textJson = ((TextSticker) sticker).getTextJson();
                                        textJson.setStatus(3);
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
                                        final TextJson textJson = ((TextSticker) sticker).getTextJson();
                                        textJson.setStatus(2);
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
                            // A fresh BackgroundJson is built from the current values, so later
                            // changes to the backgroundState field do not rewrite this pushed
                            // state.
                            String image = backgroundState.getBackgroundImage();
                            String color = backgroundState.getBackgroundColor();
                            BackgroundJson bgJson = new BackgroundJson();
                            bgJson.setBackgroundColor(color);
                            bgJson.setBackgroundImage(image);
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
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The buttons are touched only while the activity is still alive, and only
                    // through runOnUiThread, since this code runs on a worker thread.
                    if (ActivityUtils.isValidActivity(activity)) {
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

    // Applies one editor change to a copy of the master JSON, then stores the copy
    private void applyJsonChange(final int action, final CardJson changedJson) {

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
                        switch (action) {
                            case ACTION_ADDED_NEW_STICKER: {

                                if (clonedJson.getImageStickerJson() != null)
                                    clonedJson.getImageStickerJson().add(changedJson.getChangedImageStickerJson());
                                break;
                            }

                            case ACTION_STICKER_REPLACE: {

                                if (clonedJson.getImageStickerJson() != null && clonedJson.getImageStickerJson().size() > 0) {
                                    for (ImageStickerJson entry : clonedJson.getImageStickerJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedImageStickerJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedImageStickerJson().getId())) {
                                                    entry.setAllValues(changedJson.getChangedImageStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }
                                break;
                            }

                            case ACTION_STICKER_DELETE: {
                                if (clonedJson.getImageStickerJson() != null && clonedJson.getImageStickerJson().size() > 0) {
                                    for (ImageStickerJson entry : clonedJson.getImageStickerJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedImageStickerJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedImageStickerJson().getId())) {
                                                    // Removing inside the for-each is only allowed
                                                    // because the break right after it ends the loop;
                                                    // without it the next iteration would throw
                                                    // ConcurrentModificationException, which the outer
                                                    // catch would swallow after the list was already
                                                    // changed.
                                                    clonedJson.getImageStickerJson().remove(entry);
                                                    break;
                                                }
                                        }
                                    }
                                }
                                break;
                            }

                            case ACTION_STICKER_MOVE: {
                                if (clonedJson.getImageStickerJson() != null && clonedJson.getImageStickerJson().size() > 0) {
                                    for (ImageStickerJson entry : clonedJson.getImageStickerJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedImageStickerJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedImageStickerJson().getId())) {
                                                    entry.setAllValues(changedJson.getChangedImageStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_ADDED_NEW_LOGO: {

                                if (clonedJson.getStickerJson() != null)
                                    clonedJson.getStickerJson().add(changedJson.getChangedStickerJson());
                                break;
                            }

                            case ACTION_LOGO_REPLACE: {
                                if (clonedJson.getStickerJson() != null && clonedJson.getStickerJson().size() > 0) {
                                    for (StickerJson entry : clonedJson.getStickerJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedStickerJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedStickerJson().getId())) {
                                                    entry.setAllValues(changedJson.getChangedStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_LOGO_DELETE: {
                                if (clonedJson.getStickerJson() != null && clonedJson.getStickerJson().size() > 0) {
                                    for (StickerJson entry : clonedJson.getStickerJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedStickerJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedStickerJson().getId())) {
                                                    // Same rule as for image stickers: the break must
                                                    // follow the remove, or the iterator fails on its
                                                    // next step.
                                                    clonedJson.getStickerJson().remove(entry);
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_LOGO_MOVE: {
                                if (clonedJson.getStickerJson() != null && clonedJson.getStickerJson().size() > 0) {
                                    for (StickerJson entry : clonedJson.getStickerJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedStickerJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedStickerJson().getId())) {
                                                    entry.setAllValues(changedJson.getChangedStickerJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_ADDED_NEW_TEXT_STICKER: {
                                if (clonedJson.getTextJson() != null)
                                    clonedJson.getTextJson().add(changedJson.getChangedTextJson());
                                break;
                            }

                            case ACTION_TEXT_STICKER_REPLACE: {
                                if (clonedJson.getTextJson() != null && clonedJson.getTextJson().size() > 0) {
                                    for (TextJson entry : clonedJson.getTextJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedTextJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedTextJson().getId())) {
                                                    entry.setAllValues(changedJson.getChangedTextJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_TEXT_STICKER_DELETE: {
                                if (clonedJson.getTextJson() != null && clonedJson.getTextJson().size() > 0) {
                                    for (TextJson entry : clonedJson.getTextJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedTextJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedTextJson().getId())) {
                                                    // Same rule as for image stickers: the break must
                                                    // follow the remove, or the iterator fails on its
                                                    // next step.
                                                    clonedJson.getTextJson().remove(entry);
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_TEXT_STICKER_MOVE: {
                                if (clonedJson.getTextJson() != null && clonedJson.getTextJson().size() > 0) {
                                    for (TextJson entry : clonedJson.getTextJson()) {
                                        if (entry != null && entry.getId() != null) {
                                            if (changedJson.getChangedTextJson() != null)
                                                if (entry.getId().equals(changedJson.getChangedTextJson().getId())) {
                                                    entry.setAllValues(changedJson.getChangedTextJson());
                                                    break;
                                                }
                                        }
                                    }
                                }

                                break;
                            }

                            case ACTION_BG_CHANGE: {
                                if (clonedJson.getBackgroundJson() != null)
                                    clonedJson.getBackgroundJson().setAllValues(changedJson.getChangedBackgroundJson());
                                break;

                            }

                            case ACTION_LOGO_LAYER_UPDATE: {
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

    private void loadStickerImage(final String url, final StickerView stickerView) {
        // The sticker is captured now. If the selection changes before the image arrives, the
        // sticker that was current at the call still gets the new image.
        final Sticker sticker = stickerView.getCurrentSticker();

        if (sticker instanceof DrawableSticker) {


            imageLoader.loadImage(url, new ImageLoadCallback() {
                @Override
                public boolean onLoadFailed() {
                    // Load failures are not retried, and the empty error listener leaves the
                    // sticker unchanged.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object loadedImage) {
                    return applyDrawable((Drawable) loadedImage);
                }

                private boolean applyDrawable(Drawable drawable) {
                    try {
                        sticker.imagePath = url;
                        sticker.setOpacity(100);
                        // Reusing the old width and height keeps the sticker the same size when
                        // its image is swapped.
                        sticker.setDrawable(drawable, sticker.getWidth(), sticker.getHeight());
                        stickerView.replace(sticker);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return false;
                }
            }, new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition result) {
                }
            }, Priority.IMMEDIATE);



        }

    }

    // Deep copy through a JSON round trip
    private static CardJson cloneJson(CardJson card) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(card);
            gson = new Gson();
            return gson.fromJson(json, CardJson.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Undo is enabled only with two or more snapshots, and redo with one or more.
     */
    private void updateUndoRedoButtons() {
        if (undoStack != null && undoStack.size() > 1) {
            undoButton.setEnabled(true);
            undoButton.setImageResource(R.drawable.ic_editor_undo_arrow);
        } else {
            undoButton.setEnabled(false);
            undoButton.setImageResource(R.drawable.ic_editor_undo_arrow_disable);
        }

        if (redoStack != null && redoStack.size() > 0) {
            redoButton.setEnabled(true);
            redoButton.setImageResource(R.drawable.ic_editor_redo_arrow);
        } else {
            redoButton.setEnabled(false);
            redoButton.setImageResource(R.drawable.ic_editor_redo_arrow_disable);
        }
    }

    // Stores a copy of the master JSON, updating the saved row when it still exists. The export
    // (main thread) and queued changes (executor) store one at a time, so both see savedId.
    private synchronized void saveMasterJson(String imagePath) {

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
            if (cardDatabase != null && designDAO != null) {

                // -1 means this design has not been stored yet. If the stored row has since been
                // deleted, a new row is added and its id is used from then on.
                if (savedId != -1) {
                    if (cardDatabase.isRowExists(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id", Long.valueOf(savedId))) {
                        Gson gson = new Gson();
                        designDAO.updateDesign(gson.toJson(clonedJson), savedId);
                    } else {
                        savedId = Integer.valueOf(designDAO.addDesign(new Gson().toJson(clonedJson)));
                    }
                } else {
                    savedId = Integer.valueOf(designDAO.addDesign(new Gson().toJson(clonedJson)));
                }
            }
        }
    }

    private void exportCardImage() {
        waterMarkCloseButton.setVisibility(View.GONE);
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
                imageStickerView.setCaptureMode(true);
                stickerView.setCaptureMode(true);
                textStickerView.setCaptureMode(true);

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
                        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                        canvas.scale(1.0F, 1.0F);
                        view.draw(canvas);
                        new ExportImageTask().execute(bitmap);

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
        fragment.sampleImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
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
                    fragment.hideProgressBar();

                    if (ActivityUtils.isValidActivity(fragment.activity)) {

                        Intent intent = new Intent(fragment.activity, ShareImgActivity.class);
                        intent.putExtra("img_path", imgPath);
                        intent.putExtra("orientation", fragment.getResources().getConfiguration().orientation);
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
                            fragment.startActivity(intent, options.toBundle());
                            // The return stops the plain startActivity below from launching a
                            // second share screen.
                            return;
                        }
                        fragment.startActivity(intent);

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
                    s.locked = sticker.locked;
                }
            }
        }
    }

    static void syncStickerVisibility(EditorFragment fragment, Sticker sticker) {
        if (fragment.stickerView != null) {
            for (Sticker s : fragment.stickerView.getAllSticker()) {
                if (s.id == sticker.id) {
                    s.visible = sticker.visible;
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
        String path = ImageUtils.saveBitmap(fragment.activity, bitmap, BusinessCardApplication.IMAGE_FOLDER,
                fileName, Bitmap.CompressFormat.PNG);
        fragment.saveTemplateJson(fragment.saveBitmapToFile(bitmap));
        return path;
    }

    static void openCamera(EditorFragment fragment) {
        if (ActivityUtils.isValidActivity(fragment.activity)) {
            if (!CameraUtils.hasCamera(fragment.activity)) {
                Snackbar.make(fragment.snackbarAnchor, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
                return;
            }
            fragment.pickerOpened = true;
            fragment.cameraPicker = new CameraPicker(fragment.activity);
            fragment.cameraPicker.setCallback(fragment.imagePickerListener);
            fragment.cameraPicker.generateMetadata = true;
            fragment.cameraPicker.generateThumbnails = true;
            fragment.cameraFilePath = fragment.cameraPicker.pickImage();
        }
    }

    static void openGallery(EditorFragment fragment) {
        fragment.galleryRequested = true;
        fragment.pickerOpened = true;
        if (ActivityUtils.isValidActivity(fragment.activity)) {
            fragment.galleryPicker = new GalleryPicker(fragment.activity);
            fragment.galleryPicker.setCallback(fragment.imagePickerListener);
            fragment.galleryPicker.generateMetadata = true;
            fragment.galleryPicker.generateThumbnails = true;
            fragment.galleryPicker.pickImage();
        }
    }

    static String saveSampleImage(EditorFragment fragment, Bitmap bitmap, String fileName) {
        String path = ImageUtils.saveBitmap(fragment.activity, bitmap, BusinessCardApplication.IMAGE_FOLDER,
                fileName, Bitmap.CompressFormat.PNG);
        fragment.saveTemplateJson(fragment.saveBitmapToFile(bitmap));
        return path;
    }

}
