package com.ui.fragment.background.new_ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;

/**
 * The sticker grid with colours first and then the background images from the app's assets. A
 * colour returns "bg_color", an image returns "img_path". BackgroundActivityLandscape is the same
 * screen locked to landscape.
 */
public class BackgroundActivityPortrait extends StickerActivityPortrait {

    private static final int[] COLORS = {0xFF000000, 0xFF9E9E9E, 0xFFC62828, 0xFFEF6C00, 0xFFF9A825,
            0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFFFFFFFF};

    @Override
    protected void addItems(Bundle bundle) {
        for (int color : COLORS) {
            items.add(color);
        }
        addAssetImages("backgrounds");
    }

    @Override
    protected void bindThumb(ImageView thumbView, Object item) {
        if (item instanceof Integer) {
            thumbView.setImageDrawable(null);
            thumbView.setBackgroundColor((Integer) item);
        } else {
            thumbView.setBackgroundColor(Color.TRANSPARENT);
            super.bindThumb(thumbView, item);
        }
    }

    @Override
    protected void onItemChosen(Object item) {
        if (item instanceof Integer) {
            setResult(RESULT_OK, new Intent().putExtra("bg_color", (int) (Integer) item));
            finish();
        } else {
            super.onItemChosen(item);
        }
    }
}
