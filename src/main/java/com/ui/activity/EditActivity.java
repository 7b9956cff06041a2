/*
 * Shows a card preview before editing and decides how the card reaches the editor. The card json
 * either comes in the intent (offline or re-edit cards) or is fetched from the server, and the
 * server card's images are then preloaded while editing stays locked. A missing or rejected
 * session token is replaced through a guest login, and then the card request is sent again.
 * Pressing Edit either opens the editor directly or, for a new card with image stickers, first
 * asks for storage permissions and opens the photo picker, whose result goes on to the editor.
 * Cards being re-edited also get a share menu.
 */
package com.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funnymemecreator.R;
import com.google.gson.Gson;
import com.ui.obgallarylib.activity.PhotoPickerActivity;
import com.ui.view.fab.FloatingActionButton;
import com.ui.view.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityUtils;
import unnamed.AdLoader;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.AppConstants;
import unnamed.BillingManager;
import unnamed.CardJson;
import unnamed.CardResponse;
import unnamed.ErrorLogger;
import unnamed.GlideImageLoader;
import unnamed.GuestLoginResponse;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.ImageStickerJson;
import unnamed.ImageUtils;
import unnamed.SampleRequest;
import unnamed.StickerJson;
import unnamed.ThemeHelper;
import unnamed.ThemeProvider;
import unnamed.ToolbarTheme;
import unnamed.VolleyQueue;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Preload counters for a server card: totalImages is the number of image URLs queued and
     * loadedImages counts successful loads. Editing unlocks when the two become equal. Both are
     * reset in each new server response.
     */
    int totalImages = 0;
    int loadedImages = 0;

    ProgressBar progressBar;
    LinearLayout editButton, retryLayout;
    View disableView;
    /**
     * The card being shown. It is null until parsed from the intent or received from the server,
     * and Edit opens nothing while it is null.
     */
    private CardJson cardJson;
    private ImageLoader imageLoader;
    private TextView progressLabel, textShareButton;
    private FloatingActionMenu shareMenu;
    private FloatingActionButton facebookButton, whatsappButton, instaButton, shareButton;
    private ImageView closeImage, frontCardImage;
    /**
     * isOffline 1 means the card json comes in the intent. reEditId -1 marks a new card; any other
     * value marks a re-edit, which shows sharing, skips the photo picker and is passed on to the
     * editor and the picker.
     */
    private int jsonId, orientation, isOffline, reEditId;
    private String jsonObj, sampleImg;
    private AdLoader adLoader;
    /**
     * Path of the image the share buttons send. It stays empty unless a card parsed from the
     * intent has a non-empty sample image.
     */
    private String shareImageUrl = "";
    /** The share menu's endless wobble, stopped in onDestroy. */
    private YoYo.YoYoString shareWobble;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new GlideImageLoader(getApplicationContext());
        adLoader = new AdLoader(this);
        setContentView(R.layout.activity_edit_card);

        disableView = findViewById(R.id.layDisableView);
        editButton = (LinearLayout) findViewById(R.id.btnEdit);
        progressLabel = (TextView) findViewById(R.id.proLabel);
        closeImage = (ImageView) findViewById(R.id.btnClose);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        frontCardImage = (ImageView) findViewById(R.id.frontCard);


        retryLayout = (LinearLayout) findViewById(R.id.btnReTry);

        textShareButton = (TextView) findViewById(R.id.btnTextShare);
        shareMenu = (FloatingActionMenu) findViewById(R.id.btnFabShare);
        facebookButton = (FloatingActionButton) findViewById(R.id.btnFB);
        whatsappButton = (FloatingActionButton) findViewById(R.id.btnWP);
        instaButton = (FloatingActionButton) findViewById(R.id.btnInsta);
        shareButton = (FloatingActionButton) findViewById(R.id.btnShare);

        // Extras read here: json_obj (the card as JSON), orientation, json_id (the server card
        // id), is_offline, sample_img (the preview image) and re_edit_id.
        Intent i = getIntent();
        if (i != null) {
            Gson gson = new Gson();
            jsonObj = i.getStringExtra("json_obj");
            orientation = i.getIntExtra("orientation", AppConstants.DEFAULT_ORIENTATION);
            jsonId = i.getIntExtra("json_id", 0);
            isOffline = i.getIntExtra("is_offline", 0);
            sampleImg = i.getStringExtra("sample_img");
            reEditId = i.getIntExtra("re_edit_id", -1);

            // Sharing is offered only when re-editing. The wobble repeats without end (repeat -1)
            // until onDestroy stops it.
            if (reEditId == -1) {
                shareMenu.setVisibility(View.GONE);
                textShareButton.setVisibility(View.GONE);
            } else {
                shareMenu.setVisibility(View.VISIBLE);
                textShareButton.setVisibility(View.VISIBLE);
                //Do animation
                try {
                    shareWobble = YoYo.with(Techniques.Wobble).duration(700L).repeat(-1).playOn(shareMenu.menuButton);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Offline and re-edit cards are both parsed from json_obj. A null parse leaves
            // cardJson null, so Edit then opens nothing.
            if (isOffline == 1) {// Offline card json.
                CardJson jsonResponse = gson.fromJson(jsonObj, CardJson.class);
                if (jsonResponse != null) {
                    cardJson = jsonResponse;
                }

            } else {// Re Edit offline json.

                if (reEditId != -1) {
                    CardJson jsonResponse = gson.fromJson(jsonObj, CardJson.class);
                    if (jsonResponse != null) {
                        cardJson = jsonResponse;
                    }
                }
            }

            // The preview is loaded only when sample_img is non-empty.
            if (sampleImg != null && !sampleImg.equals("")) {
                imageLoader.loadImage(frontCardImage, sampleImg,
                        new SimpleTarget() {
                            @Override
                            public void onResourceReady(
                                    Object resource, Transition transition) {
                            }
                        });
            }
        }

        BillingManager.getInstance().refresh();

        // A card that is already in hand unlocks editing at once. Otherwise the screen locks, and
        // the server response unlocks it only after every collected image has loaded.
        if (isOffline == 1) {
            if (cardJson != null) {
                progressBar.setVisibility(View.GONE);
                disableView.setVisibility(View.GONE);
                editButton.setEnabled(true);
            }
        } else {
            if (reEditId != -1) {
                if (cardJson != null) {
                    progressBar.setVisibility(View.GONE);
                    disableView.setVisibility(View.GONE);
                    editButton.setEnabled(true);
                }
            } else {

                //disable views till response
                progressBar.setVisibility(View.VISIBLE);
                disableView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                editButton.setEnabled(false);

                loadCardFromServer(jsonId);
            }
        }

        // This runs before any server reply can arrive, so only a card parsed from the intent can
        // set the share path. A card loaded later from the server leaves it unchanged.
        if (cardJson != null && cardJson.getSampleImg() != null && cardJson.getSampleImg().length() > 0)
            shareImageUrl = cardJson.getSampleImg();

        // One listener, onClick, serves every button and switches on the view id.
        editButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        retryLayout.setOnClickListener(this);

        instaButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        textShareButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if (shareWobble != null)
            shareWobble.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
            // A card with at least one non-null image sticker needs storage permissions and the
            // photo picker when it is new (reEditId -1). A re-edit, or a card without such
            // stickers, goes straight to the editor, and a null sticker list opens nothing.
            // Example: a new card with stickers [a, null, b] counts 2 and opens the picker.
            case R.id.btnEdit:
                if (cardJson != null) {

                    if (cardJson.getImageStickerJson() != null) {
                        CardJson finalJson = cardJson;


                        int totalSticker = 0;
                        for (ImageStickerJson s : cardJson.getImageStickerJson()) {
                            if (s != null)
                                totalSticker++;
                        }
                        if (totalSticker > 0 && cardJson.getImageStickerJson() != null && cardJson.getImageStickerJson().size() > 0) {
                            if (reEditId == -1) {

                                final List<String> permissionsList = new ArrayList<>();
                                addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
                                addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (permissionsList.size() > 0) {
                                    // Request code 123 is matched in onRequestPermissionsResult,
                                    // which opens the picker once both permissions are granted.
                                    ActivityCompat.requestPermissions(
                                            EditActivity.this,
                                            permissionsList.toArray(new String[permissionsList.size()]),
                                            123);
                                } else {
                                    // Both permissions are already granted, so the picker opens
                                    // without asking.
                                    openImagePicker(finalJson);

                                }

                            } else {
                                openEditor(finalJson);
                            }

                        } else {
                            openEditor(finalJson);
                        }
                    }
                }

                // Edit is disabled for 1000 ms after every tap, so a second tap within that time
                // cannot launch a second screen.
                editButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editButton.setEnabled(true);
                    }
                }, 1000);
                break;
            case R.id.btnShare:
                // The three app-specific buttons below differ from this one only in the fixed
                // package name passed in place of the empty one.
                ActivityUtils.shareImage(EditActivity.this, ImageUtils.resolveImagePath(shareImageUrl), "");
                break;
            case R.id.btnFB:
                ActivityUtils.shareImage(EditActivity.this, ImageUtils.resolveImagePath(shareImageUrl), "com.facebook.katana");
                break;
            case R.id.btnWP:
                ActivityUtils.shareImage(EditActivity.this, ImageUtils.resolveImagePath(shareImageUrl), "com.whatsapp");
                break;
            case R.id.btnInsta:
                ActivityUtils.shareImage(EditActivity.this, ImageUtils.resolveImagePath(shareImageUrl), "com.instagram.android");
                break;
            // Retry repeats the lock-and-load steps from onCreate, and the new response resets
            // both counters.
            case R.id.btnReTry:
                //disable views till response
                progressBar.setVisibility(View.VISIBLE);
                disableView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                editButton.setEnabled(false);

                loadCardFromServer(jsonId);
                break;
            case R.id.btnTextShare:
                if (shareMenu != null) {
                    // Toggles the menu. The generic share runs only when the menu reads closed
                    // after the toggle.
                    shareMenu.toggle(!shareMenu.opened);
                    if (!shareMenu.opened)
                        ActivityUtils.shareImage(EditActivity.this, ImageUtils.resolveImagePath(shareImageUrl), "");
                }
                break;
        }
    }

    /**
     * Adds the permission to the list only when it is not yet granted. Returns false when it was
     * added and no rationale should be shown, and true otherwise. The caller decides from the
     * list's size, not from this result.
     */
    private boolean addPermissionIfMissing(List<String> permissionList, String permission) {
        if (ContextCompat.checkSelfPermission(EditActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Both permissions start as granted, so one left out of the request because it was
                // already granted does not block. Example: only WRITE was requested and then
                // granted, READ keeps its preset value, and the picker opens.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Both storage permissions granted. Empty results (the request was cancelled) count
                // as denied.
                if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Uses the field cardJson, the same card the Edit tap checked.
                    openImagePicker(cardJson);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // Not a request of this activity
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Width not above height gives type 1, wider gives 0. Example: 1080x1920 gives -840, type 1;
     * 1920x1080 gives 840, type 0. The type picks the editor by comparison with
     * AppConstants.DEFAULT_ORIENTATION.
     */
    private void openEditor(CardJson cardJson) {
        if (cardJson != null) {
            float cmpWxH = cardJson.getWidth() - cardJson.getHeight();
            int orientationType = (cmpWxH <= 0.0f) ? AppConstants.DEFAULT_ORIENTATION : 0;
            if (orientationType == AppConstants.DEFAULT_ORIENTATION) {
                // The args bundle travels as the "bundle" extra, and both editor activities set it
                // as EditorFragment's arguments. finish() removes this screen, so going back from
                // the editor does not return here.
                Intent editorIntent = new Intent(EditActivity.this, EditorActivity.class);
                Bundle args = new Bundle();
                args.putInt("orientation", orientationType);
                args.putInt("re_edit_id", reEditId);
                args.putSerializable("json_obj", cardJson);
                editorIntent.putExtra("bundle", args);
                startActivity(editorIntent);
                finish();
            } else {
                Intent editorIntent = new Intent(EditActivity.this, LandScapEditorActivity.class);
                Bundle args = new Bundle();
                args.putInt("orientation", orientationType);
                args.putInt("re_edit_id", reEditId);
                args.putSerializable("json_obj", cardJson);
                editorIntent.putExtra("bundle", args);
                startActivity(editorIntent);
                finish();
            }
        }
    }


    /**
     * Loads the card json from the server and preloads its images.
     *
     * @param jsonId CardId
     */

    public void loadCardFromServer(final int jsonId) {
        try {
            // A missing or empty token goes to guest login first, which calls this method again
            // once it has stored a token.
            String sessionToken = BillingManager.getInstance().getSessionToken();
            if (sessionToken == null || sessionToken.length() == 0) {
                guestLoginAndRetry(jsonId);
            } else {
                // The request JSON holds only the card id. It is sent both as the body and as the
                // request_json param, with api_name next to it.
                SampleRequest request = new SampleRequest();
                request.setJsonId(jsonId);

                Gson gson = new Gson();
                String requestStr = gson.toJson(request, SampleRequest.class);

                //Create Header
                Map<String, String> headerMap = new HashMap<>();
                // The Bearer header is built from the stored session token. A 401 reply can
                // replace that token below.
                headerMap.put("Authorization", "Bearer " + sessionToken);

                ApiRequest<CardResponse> postRequest =
                        new ApiRequest<>(AppConstants.SAMPLE_JSON_URL, requestStr, CardResponse.class, headerMap, new Response.Listener<CardResponse>() {
                            @Override
                            public void onResponse(CardResponse response) {
                                if (EditActivity.this != null &&
                                        response.getData() != null) {
                                    // The server card is marked online (isOffline 0) and stored at
                                    // once, before its images load. Editing stays locked until the
                                    // counters below are equal.
                                    response.getData().setIsOffline(0);
                                    final CardJson cardJson = response.getData();
                                    if (cardJson != null) {
                                        try {
                                            // URLs are collected in this order: the background
                                            // image, each non-null image sticker's image (added
                                            // without an empty check), each non-empty sticker
                                            // image, the frame image and the sample image, with
                                            // empty ones skipped. Example: a background, two image
                                            // stickers and a sample give 4 URLs.
                                            ArrayList<String> imageUrls = new ArrayList<>();

                                            totalImages = 0;
                                            loadedImages = 0;

                                            EditActivity.this.cardJson = cardJson;


                                            if (cardJson != null) {
                                                if (cardJson.getBackgroundJson() != null &&
                                                        cardJson.getBackgroundJson().getBackgroundImage() != null && !cardJson.getBackgroundJson().getBackgroundImage().equals("")) {
                                                    imageUrls.add(cardJson.getBackgroundJson().getBackgroundImage());
                                                }

                                                if (cardJson.getImageStickerJson() != null) {
                                                    for (ImageStickerJson stickerJson : cardJson.getImageStickerJson()) {
                                                        if (stickerJson != null)
                                                            imageUrls.add(stickerJson.getImageStickerImage());
                                                    }
                                                }

                                                if (cardJson.getStickerJson() != null) {
                                                    for (StickerJson stickerJson : cardJson.getStickerJson()) {
                                                        if (!stickerJson.getStickerImage().equals(""))
                                                            imageUrls.add(stickerJson.getStickerImage());
                                                    }
                                                }

                                                if (cardJson.getFrameJson() != null && cardJson.getFrameJson().getFrameImage() != null && !cardJson.getFrameJson().getFrameImage().equals("")) {
                                                    imageUrls.add(cardJson.getFrameJson().getFrameImage());
                                                }

                                                if (cardJson.getSampleImg() != null) {
                                                    if (cardJson.getSampleImg() != null && !cardJson.getSampleImg().equals("")) {
                                                        imageUrls.add(cardJson.getSampleImg());
                                                    }
                                                }
                                            }

                                            // With zero URLs no load callback runs, so the views
                                            // stay locked.
                                            totalImages = imageUrls.size();

                                            for (String imageUrl : imageUrls) {
                                                try {
                                                    if (imageLoader == null)
                                                        imageLoader = new GlideImageLoader(EditActivity.this);

                                                    // Each relative path is prefixed with IMAGE_BASE_URL
                                                    // and loaded at IMMEDIATE priority. A success
                                                    // advances the shared counter, and a failure shows
                                                    // Retry.
                                                    imageLoader.loadImage(AppConstants.IMAGE_BASE_URL + imageUrl, new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            // A failed image shows Retry and hides the progress
                                                            // bar but keeps the disable view, so editing stays
                                                            // locked until a later attempt succeeds.
                                                            retryLayout.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            // Example: with totalImages 4, the fourth success
                                                            // makes the counts equal and unlocks editing; fewer
                                                            // successes leave it locked.
                                                            loadedImages = loadedImages + 1;
                                                            if (totalImages == loadedImages) {
                                                                progressBar.setVisibility(View.GONE);
                                                                disableView.setVisibility(View.GONE);
                                                                editButton.setEnabled(true);
                                                            }
                                                            return false;
                                                        }
                                                    }, new SimpleTarget() {
                                                        @Override
                                                        public void onResourceReady(Object resource, Transition transition) {

                                                        }
                                                    }, Priority.IMMEDIATE);

                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (EditActivity.this != null) {
                                    // 400 gets a fresh guest token and then retries. 401 takes the
                                    // error cause as the new session token and retries only if the
                                    // cause is non-empty. Other codes just show Retry below.
                                    if (error instanceof ApiError) {
                                        ApiError apiError = (ApiError) error;
                                        switch (apiError.getCode()) {
                                            case 400:
                                                guestLoginAndRetry(jsonId);
                                                break;
                                            case 401:
                                                String cause = apiError.getErrCause();
                                                if (cause != null && !cause.isEmpty()) {
                                                    BillingManager.getInstance().setSessionToken(cause);
                                                    loadCardFromServer(jsonId);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        String errMsg = ErrorLogger.getErrorMessage(error);
                                        Snackbar.make(editButton, errMsg, Snackbar.LENGTH_LONG).show();
                                    }

                                    // Retry is shown for every error, even when a 400 or 401
                                    // branch has just sent a new request.
                                    retryLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                postRequest.addParam("api_name", AppConstants.SAMPLE_JSON_API_NAME);
                postRequest.addParam("request_json", requestStr);
                // Caching is switched off for this request, and any cached entry under its key is
                // invalidated before it is queued.
                postRequest.setShouldCache(false);

                VolleyQueue.getInstance(EditActivity.this).getRequestQueue().getCache().invalidate(postRequest.getCacheKey(), false);

                // With zero retries, a timeout after REQUEST_TIMEOUT ms goes straight to the error
                // listener.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(EditActivity.this).add(postRequest);
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    /**
     * Logs in as guest to get a session token.
     */
    private void guestLoginAndRetry(final int jsonId) {
        //on success the session token is stored and the card is requested again
        try {
            // Sent without an auth header and with an empty JSON body. A failure shows its message
            // and Retry, as a failed card load does.
            String finalURL = AppConstants.GUEST_LOGIN_URL;
            String requestStr = "{}";

            ApiRequest<GuestLoginResponse> postRequest = new ApiRequest<>(finalURL, requestStr, GuestLoginResponse.class, null, new Response.Listener<GuestLoginResponse>() {
                @Override
                public void onResponse(GuestLoginResponse response) {
                    String sessionToken = response.getResponse().getSessionToken();
                    // A non-empty token is stored and the card request is sent again, now with the
                    // Bearer header. An empty token ends the flow here with the progress still
                    // showing.
                    if (sessionToken != null && sessionToken.length() > 0) {
                        BillingManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                        loadCardFromServer(jsonId);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (EditActivity.this != null) {
                        Snackbar.make(editButton, ErrorLogger.getErrorMessage(error), Snackbar.LENGTH_LONG).show();
                        retryLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            postRequest.setShouldCache(false);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(getApplicationContext()).add(postRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void openImagePicker(CardJson cardJson) {
        try {
            // Themes the picker toolbar (white, with the editor back icon) through the static
            // ThemeProvider.theme. PhotoPickerActivity is then started with request code 223,
            // which onActivityResult answers.
            ToolbarTheme.Builder toolbarBuilder = new ToolbarTheme.Builder();
            toolbarBuilder.activity = EditActivity.this;
            toolbarBuilder.imageLoader = new GlideImageLoader(EditActivity.this);
            toolbarBuilder.backIconRes = R.drawable.ic_editor_back_white;
            toolbarBuilder.color = ContextCompat.getColor(EditActivity.this, R.color.white);
            ToolbarTheme toolbarTheme = new ToolbarTheme(toolbarBuilder);
            ThemeProvider.theme = toolbarTheme;
            ThemeHelper.apply(toolbarTheme.config);

            // maxCount allows one photo per non-null image sticker of the field cardJson, and
            // minCount is -1. Example: stickers [a, null, b] allow at most 2 photos.
            int totalSticker = 0;
            for (ImageStickerJson s : this.cardJson.getImageStickerJson()) {
                if (s != null)
                    totalSticker++;
            }
            ThemeProvider t = new ThemeProvider(EditActivity.this);
            t.minCount = -1;
            t.maxCount = totalSticker;
            t.rowCount = AppConstants.GALLERY_ROW_COUNT;
            t.mode = 1;
            t.selectedJson = cardJson;
            t.reEditId = reEditId;

            // Open the photo picker with the chosen settings
            try {
                if (ThemeProvider.theme == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("PARAM_MIN_COUNT", t.minCount);
                intent.putExtra("PARAM_MAX_COUNT", t.maxCount);
                intent.putExtra("PARAM_MODE", t.mode);
                intent.putExtra("PARAM_SELECTED", t.selected);
                intent.putExtra("PARAM_ROW_COUNT", t.rowCount);
                intent.putExtra("PARAM_SHOW_CAMERA", t.showCamera);
                intent.putExtra("PARAM_CUSTOM_PICK_TEXT_RES", t.customPickTextRes);
                intent.putExtra("PARAM_FILE_CHOOSE_INTERCEPTOR", t.fileChooseInterceptor);
                intent.putExtra("selected_json_obj", t.selectedJson);
                intent.putExtra("re_edit_id", t.reEditId);
                // The picker starts from ThemeProvider.activity when that is set, otherwise from
                // t.fragment. If neither is set, no picker opens.
                if (ThemeProvider.activity != null) {
                    intent.setClass(ThemeProvider.activity, PhotoPickerActivity.class);
                    ThemeProvider.activity.startActivityForResult(intent, 223);
                    return;
                }
                if (t.fragment != null) {
                    intent.setClass(t.fragment.getActivity(), PhotoPickerActivity.class);
                    t.fragment.startActivityForResult(intent, 223);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result (code 223) that carries a CardJson under bg_image_res
        // goes on to the editor. A cancelled pick leaves this screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 223) {
                if (data != null && data.hasExtra("bg_image_res")) {
                    CardJson cardJson = (CardJson) data.getSerializableExtra("bg_image_res");
                    openEditor(cardJson);
                }
            }
        }
    }

}
