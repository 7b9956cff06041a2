package com.ui.fragment.my_art;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.funnymemecreator.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.BackgroundListAdapter;
import unnamed.ConfirmDialog;
import unnamed.DialogCallback;
import unnamed.GlideImageLoader;
import unnamed.ImageUtils;
import unnamed.RecyclerItemClickListener;

/**
 * The user's own art, kept in the app's art folder, newest first after the add-new card. The
 * add-new card copies an image from the gallery into the folder, a tap returns the art's file://
 * path as "img_path", a long press offers to delete it. MyArtActivityLandscape is the same screen
 * locked to landscape.
 */
public class MyArtActivityPortrait extends AppCompatActivity {

    private static final String MY_ART_FOLDER = "MyArt";
    private static final int REQUEST_PICK_ART = 1;

    /** Index 0 holds null, the add-new card. */
    private final ArrayList<File> files = new ArrayList<>();
    private BackgroundListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        loadFiles();
        RecyclerView listView = (RecyclerView) findViewById(R.id.listAllSticker);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new BackgroundListAdapter(this, new GlideImageLoader(this), files);
        adapter.itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
            }

            @Override
            public void onItemClick(int position, String path) {
                setResult(RESULT_OK, new Intent().putExtra("img_path", path));
                finish();
            }

            @Override
            public void onItemClick(View view, int position) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_ART);
            }

            @Override
            public void onItemChecked(final int position, Boolean isChecked) {
                ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm),
                        getString(R.string.delete_art), getString(R.string.yes), getString(R.string.no));
                dialog.setCallback(new DialogCallback() {
                    @Override
                    public void onDialogClick(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE && files.get(position).delete()) {
                            files.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }
                });
                ConfirmDialog.showDialog(dialog, MyArtActivityPortrait.this);
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadFiles() {
        files.clear();
        files.add(null);
        File[] art = new File(getFilesDir(), MY_ART_FOLDER).listFiles();
        if (art != null) {
            // Names carry the time they were added, so the reverse order is newest first.
            Arrays.sort(art, Collections.reverseOrder());
            files.addAll(Arrays.asList(art));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_ART || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null || ImageUtils.saveBitmap(this, bitmap, MY_ART_FOLDER, "art_" + System.currentTimeMillis(), Bitmap.CompressFormat.PNG) == null) {
            Toast.makeText(this, R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
            return;
        }
        loadFiles();
        adapter.notifyDataSetChanged();
    }
}
