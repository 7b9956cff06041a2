package com.ui.fragment.sticker.new_ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ImageUtils;

/**
 * A grid of the stickers of one kind, read from the app's assets: "logo_sticker_type" in the
 * "bundle" extra is 1 for graphics, 2 for shapes and 3 for text art. A tap returns the sticker's
 * file:// path as "img_path". StickerActivityLandscape is the same screen locked to landscape.
 */
public class StickerActivityPortrait extends AppCompatActivity {

    private static final String[] STICKER_FOLDERS = {"stickers/graphics", "stickers/shapes", "stickers/text_art"};

    /** Asset paths, or for the background screen also colours (Integer). */
    protected final ArrayList<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        addItems(getIntent().getBundleExtra("bundle"));
        RecyclerView listView = (RecyclerView) findViewById(R.id.listAllSticker);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        listView.setAdapter(new GridAdapter());
    }

    protected void addItems(Bundle bundle) {
        addAssetImages(STICKER_FOLDERS[bundle.getInt("logo_sticker_type") - 1]);
    }

    protected final void addAssetImages(String folder) {
        try {
            for (String name : getAssets().list(folder)) {
                items.add(folder + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void bindThumb(ImageView thumbView, Object item) {
        try (InputStream in = getAssets().open((String) item)) {
            thumbView.setImageDrawable(Drawable.createFromStream(in, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the chosen sticker as "img_path": a PNG copy in the sticker folder, so the editor's
     * crop and eraser work on a plain file.
     */
    protected void onItemChosen(Object item) {
        String path = null;
        try (InputStream in = getAssets().open((String) item)) {
            String name = new File((String) item).getName();
            path = ImageUtils.saveBitmap(this, BitmapFactory.decodeStream(in), BusinessCardApplication.STICKER_IMAGES_DIR,
                    name.substring(0, name.lastIndexOf('.')), Bitmap.CompressFormat.PNG);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (path == null) {
            Toast.makeText(this, R.string.err_process_img, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("img_path", ImageUtils.normalizePath(path)));
        finish();
    }

    private final class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_my_art, parent, false);
            // The thumbnails are read at once, so the card's spinner is not needed.
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            bindThumb((ImageView) holder.itemView.findViewById(R.id.stickerThumb), items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemChosen(items.get(holder.getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
