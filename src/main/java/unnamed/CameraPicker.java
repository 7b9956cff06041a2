/*
 * Takes one photo with the device camera for the editor. pickImage creates the target path and
 * starts the camera. The activity then passes the result to handleResult, which checks the file on
 * a background thread and hands a list of zero or one PickedImage to the callback. Because
 * outputPath is public, a rebuilt picker can be given the path again before handleResult runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes one photo with the device's camera for the editor. The camera writes into outputPath; the
 * result comes back to the activity with request code 4222 and is handed to handleResult, which
 * delivers the photo to the callback from a background thread.
 */
public class CameraPicker {
    private final Activity activity;
    /**
     * Without a callback, a finished photo is silently dropped.
     */
    private GalleryCallback callback;
    /**
     * The file the camera writes; the editor sets it again when it rebuilds the picker.
     */
    public String outputPath;
    /**
     * Asked for by the editor, which reads only the picked path, so no metadata or thumbnail is
     * made.
     */
    public boolean generateMetadata;
    public boolean generateThumbnails;

    public CameraPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(GalleryCallback callback) {
        this.callback = callback;
    }

    /**
     * @return the path the photo will be written to
     */
    public String pickImage() {
        // The millisecond timestamp keeps each shot in its own file inside
        // GalleryPicker.pickedFolder.
        File file = new File(GalleryPicker.pickedFolder(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        outputPath = file.getAbsolutePath();
        // From Android 7 a file:// URI may not leave the app, so the camera gets a content URI.
        Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write to, and read back, the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 4222);
        return outputPath;
    }

    /**
     * Delivers the photo the camera wrote to outputPath; when it wrote nothing, the list is empty.
     */
    public void handleResult(Intent data) {
        // Runs off the main thread, so the callback must post any UI work back to the main thread
        // itself.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<PickedImage> images = new ArrayList<>();
                // String.valueOf turns a null outputPath into "null", a file of length 0. A lost
                // path therefore gives an empty list rather than a crash, and so does a cancelled
                // shot or an empty file.
                if (new File(String.valueOf(outputPath)).length() > 0) {
                    PickedImage image = new PickedImage();
                    image.filePath = outputPath;
                    images.add(image);
                }
                if (callback != null) {
                    callback.onImagesChosen(images);
                }
            }
        });
    }
}
