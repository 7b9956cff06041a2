package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paths of the card pictures: server names, file:// paths and the app's own folders.
 */
public final class ImageUtils {
    private static final String FILE_SCHEME = "file://";

    private ImageUtils() {
    }

    /**
     * Where a card picture is read from: a link or file:// path stays as it is, a file path gets
     * file:// and a name from the card is looked up under the server's image base URL.
     */
    public static String resolveImagePath(String path) {
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith(FILE_SCHEME)) {
            return path;
        }
        return path.startsWith("/") ? FILE_SCHEME + path : AppConstants.IMAGE_BASE_URL + path;
    }

    /** The path with one file:// in front, as Glide and the picker compare it. */
    public static String normalizePath(String path) {
        return path.startsWith(FILE_SCHEME) ? path : FILE_SCHEME + path;
    }

    /** The file a name has in one of the app's folders (the folder under its files directory). */
    public static String getLocalPath(Context context, String name, String folder) {
        // Nothing is created on disk, and the folder may not exist yet.
        return new File(new File(context.getFilesDir(), folder), name).getAbsolutePath();
    }

    /** What follows the last dot of the name, as it is written; "" without one. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // "a.b.PNG" gives "PNG" with its case kept, and a name without a dot such as "photo" gives
        // "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Deletes the file at the path (plain or file://), if there is one. */
    public static void deleteFile(String path) {
        if (path != null && !path.isEmpty()) {
            new File(path.replace(FILE_SCHEME, "")).delete();
        }
    }

    /**
     * Writes the bitmap as name.png (or .jpg, .webp) into the app's folder and returns the file's
     * path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String folder, String name, Bitmap.CompressFormat format) {
        // WEBP, and any format other than PNG and JPEG, gets the webp extension.
        String extension = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        File file = new File(getLocalPath(context, name + "." + extension, folder));
        // Creates the folder on the first save.
        file.getParentFile().mkdirs();
        // An existing file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG and WEBP setting, and lossless PNG ignores it.
            bitmap.compress(format, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
