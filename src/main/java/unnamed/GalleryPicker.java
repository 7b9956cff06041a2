/*
 * Launches the system content picker for one image and turns its result into a PickedImage.
 * pickImage starts the chooser with request code 3111, and the activity must pass the matching
 * result Intent to handleResult. handleResult works on a background thread and calls the callback
 * there, with a list of one image or an empty list. Content URIs are copied into the picked folder
 * under the app's files directory, so later code gets a real file path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one image from the device for the editor. The result comes back to the activity with
 * request code 3111 and is handed to handleResult, which delivers it to the callback from a
 * background thread.
 */
public class GalleryPicker {
    private final Activity activity;
    /**
     * The callback is read on the worker thread when the result is delivered, so it must be set
     * before handleResult runs.
     */
    private GalleryCallback callback;
    /**
     * Asked for by the editor, which reads only the picked paths, so no metadata or thumbnail is
     * made.
     */
    public boolean generateMetadata;
    public boolean generateThumbnails;

    public GalleryPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(GalleryCallback callback) {
        this.callback = callback;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The activity's onActivityResult must recognise 3111 and forward the returned Intent.
        activity.startActivityForResult(intent, 3111);
    }

    /**
     * A file:// image is used where it is. A content:// image is copied into the app's folder,
     * named with the extension of its MIME type (image/png gives .png), so that the editor's type
     * and size checks see a real file.
     */
    public void handleResult(Intent data) {
        // The URI is read before moving to the worker thread, and data must not be null.
        final Uri uri = data.getData();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<PickedImage> images = new ArrayList<>();
                if (uri != null) {
                    PickedImage image = new PickedImage();
                    // A file URI's path is used directly, and nothing is copied.
                    if ("file".equals(uri.getScheme())) {
                        image.fileUri = uri.getPath();
                    } else {
                        image.filePath = copyToFolder(uri);
                        // The content URI string is kept alongside the copied file's path.
                        image.contentUri = uri.toString();
                    }
                    // A failed copy leaves both paths null, so the image is dropped and the
                    // callback gets an empty list.
                    if (image.fileUri != null || image.filePath != null) {
                        images.add(image);
                    }
                }
                // The callback runs on the worker thread, also for an empty list, so any UI work
                // there must switch to the main thread.
                if (callback != null) {
                    callback.onImagesChosen(images);
                }
            }
        });
    }

    private String copyToFolder(Uri uri) {
        String type = activity.getContentResolver().getType(uri);
        String name = String.valueOf(uri.getLastPathSegment());
        // The MIME type gives the extension, so image/jpeg gives jpeg. Without a type, the text
        // after the last dot of the last path segment is used, so photo.webp gives webp, and a
        // segment without a dot is taken whole.
        String extension = type != null ? type.substring(type.indexOf('/') + 1) : name.substring(name.lastIndexOf('.') + 1);
        // The timestamp keeps successive picks from sharing a file name.
        File file = new File(pickedFolder(activity), "picked_" + System.currentTimeMillis() + "." + extension);
        // try-with-resources closes both streams even when copying fails.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // The partial copy is removed, so no broken file is left behind.
            file.delete();
            return null;
        }
    }

    /**
     * Picked and captured images live here, inside what the app's FileProvider shares, so the
     * camera can write here.
     */
    static File pickedFolder(Context context) {
        File folder = new File(context.getFilesDir(), "picked");
        // mkdirs does nothing when the folder already exists, so calling this each time costs
        // little.
        folder.mkdirs();
        return folder;
    }
}
