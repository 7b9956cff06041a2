/*
 * Lets the user pick photos from a gallery grid while a card template is drawn above it, and each
 * picked photo takes the next free image slot of that template. onCreate reads the launch extras,
 * sets up the gallery, keeps a Gson copy of the template and draws the template with applyTemplate
 * across three sticker layers. The selection callback edits the shared imageStickers list and
 * calls addImageStickers, which rebuilds only the image layer; imageStickerRound lets that rebuild
 * drop downloads started by earlier passes. Next, or the system back key, hands the selected paths
 * and the edited template back to the caller unless a FileChooseInterceptor refuses.
 */
package com.ui.obgallarylib.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funnymemecreator.R;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;

import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.Album;
import unnamed.AdLoader;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.BitmapUtil;
import unnamed.CardJson;
import unnamed.DimenUtil;
import unnamed.DrawableSticker;
import unnamed.FileChooseInterceptor;
import unnamed.GalleryController;
import unnamed.GlideImageLoader;
import unnamed.GridSpacingDecoration;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.ImageStickerJson;
import unnamed.ImageUtils;
import unnamed.PhotoListManager;
import unnamed.StickerJson;
import unnamed.TextJson;
import unnamed.TextSticker;
import unnamed.ThemeProvider;
import unnamed.ToolbarTheme;

/**
 * Handles clicks for the Back and Next buttons only; the toolbar arrow has its own listener set in
 * onCreate.
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from PARAM_MODE with default 1 and passed to the gallery controller unchanged.
     */
    private int mode;
    private int minCount = -1;
    /**
     * Selection limit from PARAM_MAX_COUNT, default 1, handed to the gallery controller.
     */
    private int maxCount;
    /**
     * Span count of the photo grid, from PARAM_ROW_COUNT with default 4; it is also passed to the
     * controller.
     */
    private int rowCount;
    /**
     * When PARAM_SHOW_CAMERA is true the gallery controller is not initialised, though the recent
     * album is still loaded.
     */
    private boolean showCamera = false;
    /**
     * Template received in selected_json_obj. When it has an image-sticker list, that same list
     * becomes imageStickers, so picked photos are written into this object, and it is returned as
     * bg_image_res.
     */
    private CardJson selectedJson;
    Toolbar toolbar;
    private LinearLayout emptyView;
    private Button backButton;
    private TextView nextButton;
    RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private final GalleryController galleryController = new GalleryController();

    private int pendingIndex = 0;
    /**
     * Value of the re_edit_id extra; -1 means a fresh template. Any other value adds no image
     * slots or logo stickers and places texts from their saved matrices instead.
     */
    private int reEditId = -1;

    // --------------------- Region Layout Variables -------------------
    private MyCardView hostFrontLayout;
    /**
     * Show the template's background and frame images, loaded by path in applyTemplate.
     */
    private ImageView bgImageView, frameImageView;
    /**
     * Layer that holds the template's StickerJson entries.
     */
    private StickerView logoContainer;

    private AssetManager assets;
    /**
     * Layer that holds the image slots; it is the only layer cleared and rebuilt when the
     * selection changes.
     */
    private StickerView stickerContainer;

    ArrayList<StickerJson> stickers = new ArrayList<>();
    /**
     * Layer that holds the template's TextJson entries.
     */
    private StickerView textContainer;
    /**
     * Gson deep copy of selectedJson, taken before any slot is edited; onDeselect reads each
     * slot's original image from it. It is null when the copy failed.
     */
    private CardJson originalTemplate;
    /**
     * Display density from the window's metrics, used when placing stickers and when scaling
     * stored text sizes.
     */
    public float density;
    private ImageLoader imageLoader;
    /**
     * From PARAM_FILE_CHOOSE_INTERCEPTOR; when present it can stop confirmSelection from returning
     * a result.
     */
    private FileChooseInterceptor fileChooseInterceptor;
    /**
     * Editable image slots. When the template has an image-sticker list, applyTemplate replaces
     * this with that same list rather than a copy, so each slot edit also changes selectedJson.
     */
    ArrayList<ImageStickerJson> imageStickers = new ArrayList<>();
    /**
     * Rises on each rebuild of the image-sticker layer. A download that completes after a later
     * rebuild adds nothing, so a cleared layer gets no stale sticker.
     */
    private int imageStickerRound = 0;


    /**
     * Passed to the gallery controller in onCreate; keeps the empty view and the image slots in
     * step with the grid selection.
     */
    private final PhotoListManager.SelectionCallback selectionListener = new PhotoListManager.SelectionCallback() {
        @Override
        public void onCountChanged(int count) {
            // Any positive count hides the empty hint, and a count of zero shows it.
            if (count > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onSelect(final String path) {
            if (imageStickers != null) {
                // The selected photo fills the first image slot that is still unmodified
                for (final ImageStickerJson json : imageStickers) {
                    if (json != null && !json.isModified()) {
                        // The path is stored normalized, the same form onDeselect compares
                        // against, so the slot can be found again later.
                        json.setImageStickerImage(ImageUtils.normalizePath(path));
                        // A modified slot is skipped by later selections until onDeselect frees
                        // it.
                        json.setModified(true);
                        break;
                    }

                }
                // The image layer is rebuilt even when no free slot was found and nothing changed.
                addImageStickers(selectedJson);
            }
        }

        @Override
        public final void onDeselect(final String path) {
            // Restore the slot holding this photo to the image of the original template
            for (int i = 0; i < imageStickers.size(); i++) {
                // Matching on the normalized path finds the slot onSelect filled. For example,
                // deselecting the photo in slot 1 frees slot 1 while slot 0 keeps its photo.
                if (imageStickers.get(i) != null && imageStickers.get(i).isModified() && imageStickers.get(i).getImageStickerImage().equals(ImageUtils.normalizePath(path))) {
                    // The original image comes from the same index in originalTemplate. If the
                    // copy or that entry is missing, the slot gets an empty string, which
                    // addImageStickers skips.
                    imageStickers.get(i).setImageStickerImage(originalTemplate != null && originalTemplate.getImageStickerJson() != null && originalTemplate.getImageStickerJson().get(i) != null && originalTemplate.getImageStickerJson().get(i).getImageStickerImage() != null ? originalTemplate.getImageStickerJson().get(i).getImageStickerImage() : "");
                    imageStickers.get(i).setModified(false);
                    // The layer is rebuilt only when a matching slot was found; otherwise nothing
                    // is redrawn.
                    addImageStickers(selectedJson);
                    // Only the first matching slot is freed.
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch extras with their defaults: mode 1, no minimum (-1), one photo at most, four
        // columns, no camera.
        mode = getIntent().getIntExtra("PARAM_MODE", 1);
        minCount = getIntent().getIntExtra("PARAM_MIN_COUNT", -1);
        maxCount = getIntent().getIntExtra("PARAM_MAX_COUNT", 1);
        rowCount = getIntent().getIntExtra("PARAM_ROW_COUNT", 4);
        showCamera = getIntent().getBooleanExtra("PARAM_SHOW_CAMERA", false);
        // May be null, in which case applyTemplate only clears and locks the layers.
        selectedJson = (CardJson) getIntent().getSerializableExtra("selected_json_obj");
        reEditId = getIntent().getIntExtra("re_edit_id", -1);
        imageLoader = new GlideImageLoader(getApplicationContext());
        assets = getApplicationContext().getAssets();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density comes from the default display metrics, for example 3.0 on a 480 dpi screen.
        density = metrics.density;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Theme values of 0 count as unset and leave the layout defaults in place; any exception
        // while reading the theme falls back to a white title and the white back icon.
        try {
            if (ThemeProvider.getToolbarTheme() != null) {
                final ToolbarTheme theme = ThemeProvider.getToolbarTheme();
                if (theme.titleTextColor != 0) {
                    toolbar.setTitleTextColor(theme.titleTextColor);
                }
                if (theme.navigationIcon != 0) {
                    toolbar.setNavigationIcon(theme.navigationIcon);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_editor_back_white);
        }
        // The toolbar arrow finishes without setting a result, unlike the system back key, which
        // goes through confirmSelection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        backButton = (Button) findViewById(R.id.btnBack);
        nextButton = (TextView) findViewById(R.id.btnNext);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // BACKGROUND VARIABLES
        hostFrontLayout = (MyCardView) findViewById(R.id.layoutFHostFront);
        stickerContainer = (StickerView) findViewById(R.id.stickerContainer);
        logoContainer = (StickerView) findViewById(R.id.logoContainer);
        textContainer = (StickerView) findViewById(R.id.textContainer);
        bgImageView = (ImageView) findViewById(R.id.bgImageView);
        frameImageView = (ImageView) findViewById(R.id.frameImageView);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // rowCount is the span count, so each grid row holds rowCount photos.
        gridLayoutManager = new GridLayoutManager(this, rowCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        if (!showCamera)
            galleryController.init(this, recyclerView, selectionListener, maxCount, rowCount, mode);
        // The recent-photos album is loaded whether or not init ran.
        galleryController.loadAlbum(new Album(Album.ID_RECENT, getString(R.string.obgallerylib_album_recent), ""));
        fileChooseInterceptor = getIntent().getParcelableExtra("PARAM_FILE_CHOOSE_INTERCEPTOR");
        final ArrayList<String> selected = getIntent().getStringArrayListExtra("PARAM_SELECTED");
        // Paths passed in PARAM_SELECTED start out selected; a missing or empty list leaves the
        // selection as it is.
        if (selected != null && selected.size() > 0) {
            galleryController.adapter.setSelectedPaths(selected);
        }
        // Hidden here without a condition; after this point only onCountChanged changes it.
        emptyView.setVisibility(View.GONE);

        // The copy has to be taken before any selection edits the shared slot list, because those
        // edits write into selectedJson itself.
        originalTemplate = copyTemplate(selectedJson);
        applyTemplate(selectedJson);

        final AdView adView = (AdView) findViewById(R.id.adView);
        final AdLoader adLoader = new AdLoader(this);
        // Loads a banner into the layout's AdView.
        adLoader.loadBanner(adView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears and locks all three sticker layers, then draws the template: frame and background
     * images, image slots, logo stickers and texts, each positioned against the template's canvas
     * size.
     */
    private void applyTemplate(final CardJson template) {
        logoContainer.reset();
        logoContainer.clearSelection(true);
        logoContainer.setLocked(true);
        logoContainer.removeAllStickers();
        stickerContainer.reset();
        stickerContainer.clearSelection(true);
        stickerContainer.setLocked(true);
        stickerContainer.removeAllStickers();
        textContainer.reset();
        textContainer.setBackgroundColor(Color.TRANSPARENT);
        textContainer.clearSelection(true);
        textContainer.setLocked(true);
        textContainer.removeAllStickers();
        if (template != null) {
            try {
                if (template.getFrameJson() != null && template.getFrameJson().getFrameImage() != null && template.getFrameJson().getFrameImage().length() > 0) {
                    // An isOffline value of 0 means the path is relative to IMAGE_BASE_URL. Any other
                    // value uses the path as given.
                    if (template.getIsOffline() == 0) {
                        // The frame is loaded into its ImageView through loadImage, which ignores
                        // empty paths.
                        loadImage(frameImageView, AppConstants.IMAGE_BASE_URL + template.getFrameJson().getFrameImage());
                    } else {

                        loadImage(frameImageView, template.getFrameJson().getFrameImage());
                    }
                }
                // The background follows the same isOffline rule as the frame.
                if (template.getBackgroundJson() != null && template.getBackgroundJson().getBackgroundImage() != null && template.getBackgroundJson().getBackgroundImage().length() > 0) {
                    if (template.getIsOffline() == 0) {
                        loadImage(bgImageView, AppConstants.IMAGE_BASE_URL + template.getBackgroundJson().getBackgroundImage());
                    } else {
                        loadImage(bgImageView, template.getBackgroundJson().getBackgroundImage());
                    }
                }
                // Canvas size in template units; every sticker position below is placed relative
                // to it.
                final float canvasWidth = template.getWidth();
                final float canvasHeight = template.getHeight();
                if (canvasWidth != 0 && canvasHeight != 0) {
                    stickerContainer.setTemplateSize(canvasWidth, canvasHeight);
                    logoContainer.setTemplateSize(canvasWidth, canvasHeight);
                    textContainer.setTemplateSize(canvasWidth, canvasHeight);
                    // For example, a 1080 by 1920 template gives a ratio of 0.5625.
                    hostFrontLayout.setCollageViewRatio(canvasWidth / canvasHeight);
                    // Captured without incrementing, so these downloads add nothing if
                    // addImageStickers starts a new round before they finish.
                    final int round = imageStickerRound;
                    // Empties the previous list; the template's own list then takes its place
                    // instead of being copied.
                    imageStickers.clear();
                    if (template.getImageStickerJson() != null) {
                        imageStickers = template.getImageStickerJson();
                        if (imageStickers != null && imageStickers.size() > 0) {
                            for (final ImageStickerJson json : imageStickers) {
                                if (json != null && json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                                    final float width = json.getWidth();
                                    final float height = json.getHeight();
                                    // Slots are placed only for a fresh template; with a re-edit
                                    // id none is added here.
                                    if (reEditId == -1) {
                                        final float xPos = json.getXPos();
                                        final float yPos = json.getYPos();
                                        final double angle = json.getAngle();
                                        if (json.getImageStickerImage().startsWith("file://")) {
                                            imageLoader.loadScaledDrawable(ImageUtils.normalizePath(json.getImageStickerImage()), width, height, new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(final Object resource) {
                                                    return onDrawableReady((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean onDrawableReady(Drawable drawable) {
                                                    try {
                                                        final DrawableSticker imageSticker = new DrawableSticker(drawable, width, height);
                                                        // A failure while building or adding the sticker is
                                                        // only logged, so one bad image leaves its slot
                                                        // empty without stopping the others.
                                                        stickerContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, false);
                                                    } catch (final Throwable throwable) {
                                                        throwable.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public final void onResourceReady(final Object resource, final Transition imageTransition) {
                                                }
                                            }, Priority.IMMEDIATE);
                                        } else {
                                            // Other paths with isOffline 0 are downloaded relative
                                            // to IMAGE_BASE_URL; otherwise they name an asset and
                                            // are read at once on this thread.
                                            if (template.getIsOffline() == 0) {
                                                imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + json.getImageStickerImage(), new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onResourceReady(final Object resource) {
                                                        // A later addImageStickers call has raised the
                                                        // round, so adding this result would put a stale
                                                        // sticker on the rebuilt layer.
                                                        if (round != imageStickerRound)
                                                            return false;
                                                        try {
                                                            final DrawableSticker imageSticker = new DrawableSticker((Drawable) resource, width, height);
                                                            stickerContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, false);
                                                        } catch (final Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new SimpleTarget() {
                                                    @Override
                                                    public final void onResourceReady(final Object resource, final Transition imageTransition) {
                                                    }
                                                }, Priority.IMMEDIATE);
                                            } else {
                                                // An IOException from opening the asset reaches the
                                                // outer catch, which skips the remaining stickers
                                                // and texts and shows the error snackbar.
                                                try (InputStream in = getAssets().open(json.getImageStickerImage())) {
                                                    final DrawableSticker imageSticker = new DrawableSticker(Drawable.createFromStream(in, null), width, height);
                                                    stickerContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, true);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Logo stickers follow the same three loading paths as image slots but go to
                    // logoContainer and carry no round check, since addImageStickers never clears
                    // that layer.
                    if (template.getStickerJson() != null) {
                        final ArrayList<StickerJson> stickerList = template.getStickerJson();
                        if (stickerList != null && stickerList.size() > 0) {
                            for (final StickerJson json : stickerList) {
                                if (json != null && json.getStickerImage() != null && json.getStickerImage().length() > 0) {
                                    final float width = json.getWidth();
                                    final float height = json.getHeight();
                                    if (reEditId == -1) {
                                        final float xPos = json.getXPos();
                                        final float yPos = json.getYPos();
                                        final double angle = json.getAngle();
                                        if (json.getStickerImage().startsWith("file://")) {
                                            imageLoader.loadScaledDrawable(ImageUtils.normalizePath(json.getStickerImage()), width, height, new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(final Object resource) {
                                                    return onDrawableReady((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean onDrawableReady(Drawable drawable) {
                                                    try {
                                                        final DrawableSticker imageSticker = new DrawableSticker(drawable, width, height);
                                                        logoContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, false);
                                                    } catch (final Throwable throwable) {
                                                        throwable.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            }, new SimpleTarget() {
                                                @Override
                                                public final void onResourceReady(final Object resource, final Transition imageTransition) {
                                                }
                                            }, Priority.IMMEDIATE);
                                        } else {
                                            if (template.getIsOffline() == 0) {
                                                imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + json.getStickerImage(), new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onResourceReady(final Object resource) {

                                                        try {
                                                            final DrawableSticker imageSticker = new DrawableSticker((Drawable) resource, width, height);
                                                            logoContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, false);
                                                        } catch (final Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }
                                                }, new SimpleTarget() {
                                                    @Override
                                                    public final void onResourceReady(final Object resource, final Transition imageTransition) {
                                                    }
                                                }, Priority.IMMEDIATE);
                                            } else {
                                                // As with image slots, a missing asset ends the
                                                // whole template pass through the outer catch.
                                                try (InputStream in = getAssets().open(json.getStickerImage())) {
                                                    final DrawableSticker imageSticker = new DrawableSticker(Drawable.createFromStream(in, null), width, height);
                                                    logoContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, true);
                                                }
                                            }

                                        }


                                    }
                                }
                            }
                        }
                    }
                    // Texts are built at once on this thread; entries with null or empty text are
                    // skipped.
                    if (template.getTextJson() != null) {
                        final ArrayList<TextJson> textList = template.getTextJson();
                        for (final TextJson json : textList) {
                            if (json != null && json.getText() != null && json.getText().length() > 0) {
                                if (reEditId == -1) {
                                    final TextSticker textSticker = createTextSticker(json);
                                    final float xPos = json.getXPos();
                                    final float yPos = json.getYPos();
                                    final double angle = json.getAngle();
                                    // Fresh templates place each text by its x, y and angle
                                    // against the canvas size.
                                    textContainer.addTextSticker(textSticker, 0, xPos, yPos, canvasWidth, canvasHeight, angle);
                                } else {
                                    // Re-edit: restore the saved transformation matrix
                                    final TextSticker textSticker = createTextSticker(json);
                                    final Matrix matrix = new Matrix();
                                    final float[] values = json.getValues();
                                    // Matrix.setValues needs at least nine values; a shorter or
                                    // null array throws and ends the pass through the outer catch.
                                    matrix.setValues(values);
                                    textSticker.setMatrix(matrix);
                                    textContainer.addTextSticker(textSticker, 0);
                                }
                            }
                        }
                    }
                } else {
                    // A zero width or height would leave the aspect ratio undefined, so the user
                    // is told and the method returns before the flash and the delayed background
                    // reset.
                    Snackbar.make(hostFrontLayout, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                // Stickers added before the failure stay on their layers.
                Snackbar.make(hostFrontLayout, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }
            try {
                // Flashes the image layer; a failure of the animation is only logged.
                YoYo.with(Techniques.Flash).duration(700).repeat(2).playOn(stickerContainer);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
        // Clears the image layer's background 1400 ms later, twice the 700 ms flash duration; this
        // also runs when the template is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1400);
    }

    /**
     * Rebuilds only the image-slot layer from the imageStickers field after a selection change.
     * The template supplies the canvas size and the isOffline rule, while the slots come from the
     * field.
     */
    private void addImageStickers(final CardJson template) {

        stickerContainer.removeAllStickers();
        // Incrementing before any download starts means every pending download from applyTemplate
        // or an older rebuild sees a different round and adds nothing.
        final int round = ++imageStickerRound;
        if (template != null) {
            try {
                final float canvasWidth = template.getWidth();
                final float canvasHeight = template.getHeight();
                if (canvasWidth != 0 && canvasHeight != 0) {
                    for (final ImageStickerJson json : imageStickers) {
                        if (json != null && json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                            final float width = json.getWidth();
                            final float height = json.getHeight();
                            // With a re-edit id no slot is drawn, so the layer stays empty after a
                            // rebuild.
                            if (reEditId == -1) {
                                final float xPos = json.getXPos();
                                final float yPos = json.getYPos();
                                final double angle = json.getAngle();
                                if (json.getImageStickerImage().startsWith("file://")) {
                                    String path = json.getImageStickerImage().replace("file://", "");
                                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    // The bitmap is scaled to the slot's width and height; when
                                    // the scaled result is null the slot is skipped.
                                    final Bitmap fitBitmap = BitmapUtil.scaleBitmap(bitmap, width, height);
                                    if (fitBitmap != null) {
                                        final BitmapDrawable drawable = new BitmapDrawable(getResources(), fitBitmap);
                                        // Built without width and height, since the bitmap was
                                        // already scaled by scaleBitmap.
                                        final DrawableSticker imageSticker = new DrawableSticker(drawable);
                                        stickerContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, false);
                                    }
                                } else {
                                    if (template.getIsOffline() == 0) {
                                        // The layer was just cleared, but this sticker only
                                        // reappears when the download completes, and only if no
                                        // later rebuild has started by then.
                                        imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + json.getImageStickerImage(), new ImageLoadCallback() {
                                            @Override
                                            public boolean onResourceReady(final Object resource) {
                                                if (round != imageStickerRound)
                                                    return false;
                                                try {
                                                    final DrawableSticker imageSticker = new DrawableSticker((Drawable) resource, width, height);
                                                    stickerContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, false);
                                                } catch (final Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new SimpleTarget() {
                                            @Override
                                            public final void onResourceReady(final Object resource, final Transition imageTransition) {
                                            }
                                        }, Priority.IMMEDIATE);
                                    } else {
                                        // Asset slots are added at once, so they reappear in the
                                        // same rebuild, unlike downloaded ones.
                                        try (InputStream in = getAssets().open(json.getImageStickerImage())) {
                                            final DrawableSticker imageSticker = new DrawableSticker(Drawable.createFromStream(in, null), width, height);
                                            stickerContainer.addSticker(imageSticker, 0, xPos, yPos, canvasWidth, canvasHeight, density, angle, true);
                                        }
                                    }

                                }
                            }
                        }
                    }
                } else {
                    // A zero canvas size leaves the image layer empty after the removal above.
                    Snackbar.make(hostFrontLayout, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                // Slots added before the failure stay on the layer.
                Snackbar.make(hostFrontLayout, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads a frame or background image into its view; null or empty paths are ignored and both
     * callbacks do nothing.
     */
    private void loadImage(final ImageView myImageView, final String path) {
        if (path != null && path.length() != 0) {
            imageLoader.loadImage(myImageView, path, new ImageLoadCallback() {
                @Override
                public boolean onResourceReady(final Object resource) {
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
     * Builds a text sticker from a TextJson: colors, shadow and opacity, alignment, font and size,
     * then a transparent drawable that gives the sticker its bounds.
     */
    private TextSticker createTextSticker(final TextJson textJson) {
        final TextSticker textSticker = new TextSticker(this);
        textSticker.text = textJson.getText();
        try {
            // A bad color string throws out of this block, so the shadow and opacity after it are
            // skipped as well, but the sticker is still built.
            textSticker.setTextColor(Color.parseColor(ActivityUtils.formatColor(textJson.getColor())));
            textSticker.setShadow(textJson.getShadowDistance(), Color.parseColor(ActivityUtils.formatColor(textJson.getShadowColor())));
            textSticker.setOpacity(textJson.getOpacity());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A missing alignment defaults to 2.
        textSticker.setTextAlign(textJson.getTextAlign() != null ? textJson.getTextAlign() : 2);
        if (textJson.getFontName() != null && textJson.getFontName().length() > 0) {
            try {
                // The asset file name uses lower-case extensions, for example Font.TTF becomes
                // Font.ttf, while the sticker also gets the unchanged name. A failure keeps the
                // default typeface.
                textSticker.setTypeface(textJson.getFontName(), Typeface.createFromAsset(assets, textJson.getFontName().replace("TTF", "ttf").replace("OTF", "otf")));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The stored size is divided by density before the dp conversion. If dpToPx multiplies by
        // the same density, the paint size comes out equal to the stored value, for example 48 / 3
        // = 16 dp giving 48 px. size keeps the raw stored value.
        final float size = DimenUtil.dpToPx(this, textJson.getSize() / density);
        textSticker.paint.setTextSize(size);
        textSticker.size = textJson.getSize();
        // The first resizeText measures the bounds used for the drawable below; the second runs
        // after the drawable is set.
        textSticker.resizeText();
        // Transparent drawable sized to the text bounds
        final ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicWidth(textSticker.getWidth());
        drawable.setIntrinsicHeight(textSticker.getHeight());
        // The drawable only supplies intrinsic width and height and is painted transparent.
        drawable.getPaint().setColor(Color.TRANSPARENT);
        textSticker.setDrawable(drawable);
        textSticker.resizeText();
        return textSticker;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // The Back button finishes without setting a result.
                finish();
                break;

            case R.id.btnNext:
                // Next returns the current selection with RESULT_OK, unless the interceptor
                // refuses.
                final ArrayList<String> paths = galleryController.adapter.getSelectedPaths();
                confirmSelection(paths, RESULT_OK);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onDestroy() {
        // The controller is released before the base class tears the activity down.
        galleryController.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key still returns the current selection and the edited template, but
        // with RESULT_CANCELED.
        final ArrayList<String> paths = galleryController.adapter.getSelectedPaths();
        confirmSelection(paths, RESULT_CANCELED);
    }


    private void confirmSelection(final ArrayList<String> paths, final int resultCode) {
        // A non-null interceptor whose canProceed is false keeps the activity open and sends
        // nothing; otherwise the result is sent.
        if (fileChooseInterceptor != null && !fileChooseInterceptor.canProceed()) {
            return;
        }
        returnResult(paths, resultCode);
    }


    private void returnResult(final ArrayList<String> paths, final int resultCode) {
        Intent intent = new Intent();
        // The caller reads the selected paths under EXTRA_RESULT_SELECTION.
        intent.putStringArrayListExtra("EXTRA_RESULT_SELECTION", paths);
        // The template goes back with the slot paths filled in by selections, because
        // imageStickers shares its list.
        intent.putExtra("bg_image_res", selectedJson);
        intent.putExtra("EXTRA_RESULT_ORIGINAL", false);
        setResult(resultCode, intent);
        // finishAfterTransition needs API 21; older devices simply finish.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition();
        } else finish();
    }

    // /----------------------------------Region Utility METHODS------///

    // Deep copy through a Gson round trip
    private static CardJson copyTemplate(final CardJson selectedJson) {
        // Any serialisation failure yields null, which onDeselect treats as having no original
        // images.
        try {
            final String json = new Gson().toJson(selectedJson);
            return new Gson().fromJson(json, CardJson.class);
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
