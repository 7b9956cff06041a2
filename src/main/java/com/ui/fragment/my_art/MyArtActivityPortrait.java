package com.ui.fragment.my_art;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;

import java.io.File;

/**
 * The user's own art: the images in the app's art folder. A tap returns the image's file:// path
 * as "img_path". MyArtActivityLandscape is the same screen locked to landscape.
 */
public class MyArtActivityPortrait extends StickerActivityPortrait {

    @Override
    protected void addItems(Bundle bundle) {
        File[] files = new File(getFilesDir(), "my_art").listFiles();
        if (files != null) {
            for (File file : files) {
                items.add(file);
            }
        }
    }

    @Override
    protected void bindThumb(ImageView thumbView, Object item) {
        thumbView.setImageBitmap(BitmapFactory.decodeFile(((File) item).getAbsolutePath()));
    }

    @Override
    protected void onItemChosen(Object item) {
        setResult(RESULT_OK, new Intent().putExtra("img_path", "file://" + ((File) item).getAbsolutePath()));
        finish();
    }
}
