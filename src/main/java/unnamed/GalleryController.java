/*
 * Builds the photo grid's adapter and fills it with image paths queried from MediaStore. init must
 * run first, because it stores the content resolver and creates the adapter that loadAlbum later
 * fills. Each loadAlbum call starts an AsyncTask that queries on a worker thread and hands the
 * path list to the adapter on the main thread. destroy cancels the latest of these tasks.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Fills the photo picker's grid from the device's MediaStore. The grid's adapter owns the
 * selection and reports it to the picker.
 */
public class GalleryController {
    /**
     * This field is null until init runs.
     */
    public PhotoListManager adapter;
    private ContentResolver contentResolver;
    /**
     * Only the most recent task is kept, so it is the one destroy cancels.
     */
    private AlbumTask albumTask;

    /**
     * Square cells, rowCount to a row. The photos come from the picker's image loader, or a new
     * one when the picker was opened without a configuration.
     */
    public void init(Activity activity, RecyclerView recyclerView, PhotoListManager.SelectionCallback callback, int maxCount, int rowCount, int mode) {
        contentResolver = activity.getContentResolver();
        ImageLoader imageLoader = ThemeHelper.config != null ? ThemeHelper.config.imageLoader : new GlideImageLoader(activity);
        // Cell size is the screen width divided by rowCount in integer pixels: 1080 px with 4 to a
        // row gives 270, so rowCount must be positive.
        adapter = new PhotoListManager(imageLoader, callback, maxCount, activity.getResources().getDisplayMetrics().widthPixels / rowCount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Lists the album's photos, newest first, off the main thread.
     */
    public void loadAlbum(Album album) {
        // A new task is needed on every call, because an AsyncTask can be executed only once.
        albumTask = new AlbumTask(contentResolver, adapter);
        albumTask.execute(album);
    }

    public void destroy() {
        if (albumTask != null) {
            // cancel(true) interrupts the query thread, and a cancelled task skips onPostExecute,
            // so the adapter is not touched after destroy.
            albumTask.cancel(true);
        }
    }

    private static class AlbumTask extends AsyncTask<Album, Void, ArrayList<String>> {
        private final ContentResolver contentResolver;
        private final PhotoListManager adapter;

        AlbumTask(ContentResolver contentResolver, PhotoListManager adapter) {
            this.contentResolver = contentResolver;
            this.adapter = adapter;
        }

        @Override
        protected ArrayList<String> doInBackground(Album... albums) {
            // ID_RECENT lists every photo; another album only its MediaStore bucket.
            boolean recent = Album.ID_RECENT.equals(albums[0].id);
            ArrayList<String> paths = new ArrayList<>();
            // The projection holds only DATA, so column 0 below is the file path.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    recent ? null : MediaStore.Images.Media.BUCKET_ID + "=?",
                    recent ? null : new String[]{albums[0].id},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor yields an empty list, which still reaches the adapter.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
                cursor.close();
            }
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            // This runs on the main thread, as RecyclerView adapter updates require.
            adapter.setPhotos(paths);
        }
    }
}
