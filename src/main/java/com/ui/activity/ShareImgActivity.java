package com.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.funnymemecreator.R;

import unnamed.ActivityUtils;
import unnamed.GlideFactory;

/**
 * Shows the card the editor just saved ("img_path", locked to the editor's "orientation") and
 * shares it to Facebook, WhatsApp, Instagram or any app. The image is the target of the editor's
 * shared-element transition (R.string.touch_view_transition).
 */
public class ShareImgActivity extends AppCompatActivity implements View.OnClickListener {

    private String imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any orientation other than portrait locks landscape.
        setRequestedOrientation(getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_share_img);
        imagePath = getIntent().getStringExtra("img_path");
        ImageView shareImage = (ImageView) findViewById(R.id.shareImg);
        ViewCompat.setTransitionName(shareImage, getString(R.string.touch_view_transition));
        GlideFactory.with(this).load(imagePath).into(shareImage);
        findViewById(R.id.btnFB).setOnClickListener(this);
        findViewById(R.id.btnWP).setOnClickListener(this);
        findViewById(R.id.btnInsta).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFB:
                ActivityUtils.shareImage(this, imagePath, "com.facebook.katana");
                break;
            case R.id.btnWP:
                ActivityUtils.shareImage(this, imagePath, "com.whatsapp");
                break;
            case R.id.btnInsta:
                ActivityUtils.shareImage(this, imagePath, "com.instagram.android");
                break;
            default:
                ActivityUtils.shareImage(this, imagePath, "");
                break;
        }
    }
}
