package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.my_art.MyArtActivityLandscape;
import com.ui.fragment.my_art.MyArtActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorFragment extends BaseFragment implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {

    /**
     * Static and shared by every instance. New text sizes are multiplied by it and
     * buildTextSticker divides by it, so a value of 0 gives an infinite or NaN text size.
     */
    public static float caffeine;
    private static final int REQUEST_STICKER = 1712;
    private static final int REQUEST_BG = 3112;
    private ImageView layer_btn;
    private LinearLayoutCompat stickerToolbar;
    private AssetManager assets;
    private ImageView capture_btn;
    private MyCardView cardView;

    private StickerView imageStickerView;
    private Activity activity;

    private FrameLayout bottomPanel;

    private RecyclerView panelList;
    private LinearLayout rootLayout;

    private LayerListAdapter layerAdapter;

    private int editMode = 1;
    private int frameMode = 1;
    private int actionMode = 1;
    int defaultColor = ApiUrls.PORTRAIT;
    private boolean edited = false;
    int idCounter = 0;
    private int currentPanel = -1;

    public int scale = 1;

    List<StickerItem> stickerList = new ArrayList<>();

    StickerView stickerView;

    private LinearLayout bannerView;

    private boolean isPanelOpen = false;

    boolean autoSave = true;

    private StickerView textStickerView;
    CardJson template;

    /**
     * Affects only stickerView's stickers. The text and image sticker views are left as they are.
     */
    private void setStickersEditable(boolean flag) {
        if (stickerView != null) {
            for (StickerItem item : stickerView.getAllSticker()) {
                item.editable = (flag);
            }
        }
        refreshLayerList();
    }

    /**
     * When showing, the view is made visible at the start of the slide so the slide-in can be
     * seen. When hiding, it becomes GONE only at the end. isPanelOpen changes before either
     * animation runs.
     */
    private void setLocked(boolean show) {
        try {
            refreshLayerList();
            isPanelOpen = show;
            if (show) {
                YoYo.with(Techniques.SlideInLeft)
                        .duration(700)
                        .repeat(0)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                rootLayout.setVisibility(View.VISIBLE);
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
                        }).playOn(rootLayout);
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
                                rootLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(rootLayout);
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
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
            new StringBuilder("stickerList Size : ").append(stickerList.size());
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
            layer_btn.setEnabled(true);
            layer_btn.setImageResource(R.drawable.ic_editor_layer);
            return;
        }
        layer_btn.setEnabled(false);
        layer_btn.setImageResource(R.drawable.ic_editor_layer_disable);
    }
    private void updateBannerVisibility() {
        if (SessionManager.getInstance().isPremium() || ApiUrls.isAdFree) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is shown if the activity is no longer valid. The dialog is tagged with its class
     * name and reports back through this fragment as callback.
     */
    private void showProgress(String msg, boolean showKeyboard) {
        if (ActivityUtils.isActivityValid(getActivity())) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null) {
                TextInputDialogFragment progressDialogFragment = TextInputDialogFragment.newInstance(msg, showKeyboard);
                progressDialogFragment.setStyle(0, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                progressDialogFragment.callback = this;
                progressDialogFragment.show(manager, TextInputDialogFragment.class.getName());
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
                StickerItem sticker = textStickerView.getCurrentSticker();
                if (sticker != null && (sticker instanceof TextSticker)) {
                    TextSticker currSticker = (TextSticker) sticker;
                    TextJson objNewTextJson = new TextJson();
                    objNewTextJson.setText(str);
                    objNewTextJson.setSize(currSticker.size);
                    // The mask keeps the low 24 bits and drops alpha, so the result is always six
                    // hex digits. For example, 0x80112233 becomes "#112233".
                    objNewTextJson.setColor(String.format("#%06X", Integer.valueOf(currSticker.paint.getColor() & 16777215)));
                    objNewTextJson.setTextAlign(currSticker.getTextAlign());
                    objNewTextJson.setFontName(currSticker.fontName);
                    // The float opacity is truncated, not rounded. For example, 99.7 becomes 99.
                    objNewTextJson.setOpacity(Integer.valueOf((int) currSticker.getTextOpacity()));
                    objNewTextJson.setShadowColor(String.format("#%06X", Integer.valueOf(currSticker.shadowColor & 16777215)));
                    objNewTextJson.setShadowRadius((double) currSticker.shadowRadius);
                    objNewTextJson.setShadowDistance(currSticker.shadowRadius);
                    Object[] objArr = new Object[1];
                    objArr[0] = Integer.valueOf(0);
                    objNewTextJson.setShadowColor(String.format("#%06X", objArr));
                    ts = buildTextSticker(objNewTextJson);
                    textStickerView.replaceSticker(ts);
                    new StringBuilder("replace Sticker -> Total stickers are: ").append(textStickerView.getChildCount());
                }
            } else {

                //yaha pr default me position bhi chahiye, size bhi chahiye, color bhi chahiye, align bhi chahiye
                TextJson objNewTextJson2 = new TextJson();

                objNewTextJson2.setXPos(20.0f);
                objNewTextJson2.setYPos(20.0f);
                objNewTextJson2.setText(str);
                // The size is stored pre-multiplied by caffeine. buildTextSticker divides it back
                // out, so toTextSize receives 20. For example, caffeine 1.5 stores 30.
                objNewTextJson2.setSize(caffeine * 20);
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
                int i = this.idCounter;
                // template must be set by now. An exception here is swallowed by the catch below,
                // so the sticker is not added and the panel is not opened.
                float width = (float) this.template.getWidth();
                float height = (float) this.template.getHeight();
                textStickerView.addSticker(ts, i, x, y, width, height, angle);
                new StringBuilder("Add new TextSticker -> Total stickers are: ").append(textStickerView.getChildCount());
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
            ts.setTextOpacity(textJson.getOpacity() != null ? textJson.getOpacity() : 100);
            // Below API 21 any letter spacing in the JSON is ignored.
            if (Build.VERSION.SDK_INT >= 21) {
                ts.setLetterSpacing(textJson.getLatter_spacing() != null ? textJson.getLatter_spacing().floatValue() : 0.0f);
            }
            ts.setLineSpacing(textJson.getLine_spacing() != null ? textJson.getLine_spacing().floatValue() : 0);
        } catch (Throwable e) {
            new StringBuilder("Error while parsing color ").append(textJson.getColor());
            e.printStackTrace();
        }
        ts.setTextAlign(textJson.getTextAlign() != null ? textJson.getTextAlign() : 2);
        if (textJson.getFontName() != null && textJson.getFontName().length() > 0) {
            try {
                // Uppercase "TTF" and "OTF" are lowercased anywhere in the name, not only in the
                // extension. For example, "Font.TTF" becomes "Font.ttf". If loading fails, the
                // default typeface stays.
                ts.setTypeface(textJson.getFontName(), Typeface.createFromAsset(assets, textJson.getFontName().replace("TTF", "ttf").replace("OTF", "otf")));
            } catch (Throwable e2) {
                new StringBuilder("Error while parsing font ").append(textJson.getFontName());
                e2.printStackTrace();
            }
        }
        // The size is divided by caffeine to undo the scaling applied when the size was stored.
        float calcSize = DimenUtil.toTextSize(activity, textJson.getSize() / caffeine);
        new StringBuilder("Size: ").append(textJson.getSize()).append("\t calcSize: ").append(calcSize);
        ts.paint.setTextSize(calcSize);
        // This keeps the caffeine-scaled JSON size, not the converted pixel size. applyText copies
        // this field when it rebuilds a sticker, so the scale survives a replace.
        ts.size = textJson.getSize();
        // The first resizeText measures the text so the placeholder drawable can take its width
        // and height. The second runs after the drawable is attached.
        ts.resizeText();
        new StringBuilder("Before resizeText TextSticker width : ").append(ts.getWidth()).append("\theight: ").append(ts.getHeight()).append(" TEXT : ").append(textJson.getText());
        // Transparent placeholder drawable sized to the measured text
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(ts.getWidth());
        shapeDrawable.setIntrinsicHeight(ts.getHeight());
        shapeDrawable.getPaint().setColor(0);
        ts.setDrawable(shapeDrawable);
        ts.resizeText();
        new StringBuilder("After resizeText TextSticker width : ").append(ts.getWidth()).append("\theight: ").append(ts.getHeight()).append(" TEXT : ").append(textJson.getText());
        return ts;
    }

    /**
     * If a text sticker is selected, the input dialog opens prefilled with its text and with the
     * keyboard. If a non-text sticker is selected, nothing happens. With no selection, an empty
     * dialog opens without the keyboard.
     */
    @Override
    public final void clearSelection() {
        StickerItem sticker = this.textStickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof TextSticker) {
                showProgress(sticker.getText(), true);
                return;
            }
            return;
        }

        showProgress("", false);

    }

    final class SaveImageTask extends AsyncTask<Bitmap, Integer, String> {
        private SaveImageTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showMessage(getString(R.string.save_image_msg));
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Timestamps have one-second resolution, so two saves within the same second produce
            // the same name.
            String sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveBitmapToFile(params[0], BusinessCardApplication.fileNamePrefix + sdf);
        }

        /**
         * Runs on the main thread, so the UI calls and field updates here do not race with
         * doInBackground.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgress();
            finishSaving();
            savedImagePath = result;
            onImageSaved(savedImagePath);
        }
    }

    final class ExportImageTask extends AsyncTask<Bitmap, Integer, String> {
        private ExportImageTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showExportProgress();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return exportBitmapToFile(params[0], BusinessCardApplication.fileNamePrefix + sdf);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgress();
            saveMasterJson("file://" + result);
            isSaving = false;
            resetEditor();
        }
    }

    /**
     * The capture work is posted so it runs after the current message. By then the capture button
     * is already hidden.
     */
    final void saveCardImage() {
        capture_btn.setVisibility(View.GONE);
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

                        new StringBuilder("Image Json Height : ").append(template.getHeight()).append(" ***  Width : ").append(template.getWidth());
                        new StringBuilder("Image Window Height : ").append(v.getHeight()).append(" ***  Width : ").append(v.getWidth());
                        new StringBuilder("Image Bitmap Height : ").append(bitmap.getHeight()).append(" ***  Width : ").append(bitmap.getWidth());
                        new SaveImageTask().execute(new Bitmap[]{bitmap});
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
                } else if (ActivityUtils.isActivityValid(getActivity())) {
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
                } else if (ActivityUtils.isActivityValid(getActivity())) {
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
                // The portrait or landscape variant is chosen by comparing defaultColor with
                // ApiUrls.PORTRAIT. The same value is passed on as "orientation".
                if (this.defaultColor == ApiUrls.PORTRAIT) {
                    Intent newIntent = new Intent(this.activity, StickerActivityPortrait.class);
                    Bundle edData = new Bundle();
                    edData.putInt("orientation", this.defaultColor);
                    // "logo_sticker_type" carries scale.
                    edData.putInt("logo_sticker_type", this.scale);
                    newIntent.putExtra("bundle", edData);
                    startActivityForResult(newIntent, REQUEST_STICKER);
                    return;
                }
                Intent newIntent = new Intent(this.activity, StickerActivityLandscape.class);
                Bundle edData = new Bundle();
                edData.putInt("orientation", this.defaultColor);
                edData.putInt("logo_sticker_type", this.scale);
                newIntent.putExtra("bundle", edData);
                startActivityForResult(newIntent, REQUEST_STICKER);
                return;
            }
            // currentPanel stays 7 after the activity starts, until onPanelClosed or
            // hideBottomPanel resets it.
            case 7: {
                currentPanel = panel;
                if (this.defaultColor == ApiUrls.PORTRAIT) {
                    Intent newIntent = new Intent(this.activity, BackgroundActivityPortrait.class);
                    Bundle edData = new Bundle();
                    edData.putInt("orientation", this.defaultColor);
                    newIntent.putExtra("bundle", edData);
                    startActivityForResult(newIntent, REQUEST_BG);
                    return;
                }
                Intent newIntent = new Intent(this.activity, BackgroundActivityLandscape.class);
                Bundle edData = new Bundle();
                edData.putInt("orientation", this.defaultColor);
                newIntent.putExtra("bundle", edData);
                startActivityForResult(newIntent, REQUEST_BG);

                return;
            }
            // Uses the same request code as panel 4, so the result cannot be told apart from a
            // sticker pick by request code.
            case 8: {
                currentPanel = panel;
                if (this.defaultColor == ApiUrls.PORTRAIT) {
                    Intent newIntent = new Intent(this.activity, MyArtActivityPortrait.class);
                    Bundle edData = new Bundle();
                    edData.putInt("orientation", this.defaultColor);
                    edData.putInt("logo_sticker_type", this.scale);
                    newIntent.putExtra("bundle", edData);
                    startActivityForResult(newIntent, REQUEST_STICKER);
                    return;
                }
                Intent newIntent = new Intent(this.activity, MyArtActivityLandscape.class);
                Bundle edData = new Bundle();
                edData.putInt("orientation", this.defaultColor);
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
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. In portrait the panel slides
            // vertically, otherwise horizontally.
            if (getResources().getConfiguration().orientation == 1) {
                animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_enter_anim);
            } else {
                animation = AnimationUtils.loadAnimation(activity, R.anim.right_to_left_enter_anim);
            }
            bottomPanel.setVisibility(View.VISIBLE);
            bottomPanel.startAnimation(animation);
        } catch (Throwable th) {
            th.printStackTrace();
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
                if (getResources().getConfiguration().orientation == 1) {
                    animation = AnimationUtils.loadAnimation(this.activity, R.anim.top_to_bottom_exit_anim);
                } else {
                    animation = AnimationUtils.loadAnimation(this.activity, R.anim.left_to_right_exit_anim);
                }
                bottomPanel.startAnimation(animation);
                // GONE is set right after the exit animation starts. The animation still plays on
                // the view.
                bottomPanel.setVisibility(View.GONE);
            }
        } catch (Throwable th) {

            th.printStackTrace();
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
     * Applies only to a selected ImageSticker whose adjustable flag is already true. The change is
     * recorded with type 7.
     */
    @Override
    public final void onOpacityChanged(int opacity) {
        edited = true;
        StickerItem sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof ImageSticker) {
                if (sticker.adjustable && sticker.adjustable) {
                    sticker.adjustable = true;
                    sticker.opacity = opacity;
                    stickerView.updateStickerOpacity(sticker, opacity);
                    stickerView.postInvalidate();
                    recordChange(7, sticker);
                }
            }
        }
    }

    @Override
    public final void onValueChanged(float v) {
        // Stored even when no sticker is selected.
        TextStyle.lastValue = v;
        edited = true;

        StickerItem sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof ImageSticker) {
                // The float is truncated. For example, 3.9 becomes 3.
                sticker.setValue((int) v);
                stickerView.postInvalidate();
            }
        }
    }

    @Override
    public final void onTextPanelClicked() {
        showColorPicker(2);
    }

    /**
     * Despite deselecting nothing itself, this marks the card edited and records a type-7 change
     * for a selected ImageSticker.
     */
    @Override
    public final void deselectSticker() {
        edited = true;
        StickerItem sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof ImageSticker) {
                recordChange(7, sticker);
            }
        }
    }
}
