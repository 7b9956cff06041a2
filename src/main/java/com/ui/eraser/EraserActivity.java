package com.ui.eraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;

import unnamed.GlideImageLoader;
import unnamed.ImageLoadCallback;
import unnamed.ImageUtils;

/**
 * Shows the sticker image at "img_path"; a finger erases it to transparency. Done saves the result
 * as a PNG in the sticker folder and returns its file:// path as "img_path".
 */
public class EraserActivity extends AppCompatActivity {

    private static final float BRUSH_RADIUS_DP = 12f;

    private ImageView eraserView;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] lastPoint = new float[2];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        eraserView = (ImageView) findViewById(R.id.eraserImage);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);

        new GlideImageLoader(this).loadBitmap(getIntent().getStringExtra("img_path"), new ImageLoadCallback<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                Toast.makeText(EraserActivity.this, R.string.err_process_img, Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        }, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(bitmap);
                eraserView.setImageBitmap(bitmap);
            }
        }, Priority.IMMEDIATE);

        eraserView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bitmap == null) {
                    return false;
                }
                erase(event);
                return true;
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    saveAndFinish();
                }
            }
        });
    }

    // Touch points are mapped from the view into the bitmap through the image matrix, so the
    // brush keeps its size on screen whatever the image's scale.
    private void erase(MotionEvent event) {
        Matrix inverse = new Matrix();
        eraserView.getImageMatrix().invert(inverse);
        float[] point = {event.getX() - eraserView.getPaddingLeft(), event.getY() - eraserView.getPaddingTop()};
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastPoint[0] = point[0];
            lastPoint[1] = point[1];
        }
        erasePaint.setStrokeWidth(2 * inverse.mapRadius(BRUSH_RADIUS_DP * getResources().getDisplayMetrics().density));
        canvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], erasePaint);
        lastPoint[0] = point[0];
        lastPoint[1] = point[1];
        eraserView.invalidate();
    }

    private void saveAndFinish() {
        String path = ImageUtils.saveBitmap(this, bitmap, BusinessCardApplication.STICKER_IMAGES_DIR,
                "eraser_" + System.currentTimeMillis(), Bitmap.CompressFormat.PNG);
        if (path == null) {
            Toast.makeText(this, R.string.err_process_img, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("img_path", ImageUtils.normalizePath(path)));
        finish();
    }
}
