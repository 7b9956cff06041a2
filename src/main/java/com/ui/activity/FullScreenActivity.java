/*
 * Shows one image full screen with pinch and double-tap zoom, a banner ad and a close button. The
 * image path and orientation come from the intent. The path is resolved, loaded as a bitmap and
 * handed to the subsampling view, and the progress bar is hidden only when that load succeeds.
 */
package com.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.funnymemecreator.R;
import com.google.android.gms.ads.AdView;

import unnamed.AdLoader;
import unnamed.AppConstants;
import unnamed.GlideFactory;
import unnamed.GlideImageLoader;
import unnamed.ImageLoader;
import unnamed.ImageUtils;

public class FullScreenActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private SubsamplingScaleImageView finalImageView;
    private ImageView closeButton;
    private ImageLoader imageLoader;
    private String imagePath;
    /**
     * Compared with AppConstants.DEFAULT_ORIENTATION to lock the screen. It keeps its field
     * default 0 when there is no intent.
     */
    private int orientation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        finalImageView = (SubsamplingScaleImageView) findViewById(R.id.finalImg);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        imageLoader = new GlideImageLoader(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("img_path");
            // The default means portrait. Any other value locks landscape.
            orientation = intent.getIntExtra("orientation", AppConstants.DEFAULT_ORIENTATION);
        }

        // Example: an intent without the orientation extra gets the default value and locks to
        // portrait.
        if (orientation == AppConstants.DEFAULT_ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        AdLoader adLoader = new AdLoader(this);
        adLoader.loadBanner(adView);

        //Subscalling Image View Instance
        if (imagePath != null) {
            // A null path skips loading, so the progress bar keeps showing. Zoom goes up to 5x,
            // and a double tap zooms to 2x.
            GlideFactory.with(getApplicationContext()).asBitmap().load(ImageUtils.resolveImagePath(imagePath)).configure().into(new SimpleTarget() {
                @Override
                public void onResourceReady(
                        Object resource, Transition transition) {
                    Bitmap bitmap = (Bitmap) resource;
                    finalImageView.setZoomEnabled(true);
                    finalImageView.setMaxScale(5f);
                    finalImageView.setDoubleTapZoomScale(2f);
                    // A null bitmap throws before setImage runs, so the progress bar stays
                    // visible.
                    if (bitmap == null) {
                        throw new NullPointerException("Bitmap must not be null");
                    }
                    finalImageView.setImage(ImageSource.bitmap(bitmap));
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
