package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads pictures (server URLs, file:// paths) into views and targets.
 */
public interface ImageLoader {

    /** Shows the picture in the view and hands it to the target as well. */
    void loadImage(ImageView imageView, String url, SimpleTarget<Drawable> target);

    /** Shows the picture in the view. */
    void loadImage(ImageView imageView, String url, ImageLoadCallback<Drawable> callback);

    /** Shows the picture in the view, read anew from its source when skipMemoryCache is set. */
    void loadImage(ImageView imageView, String url, ImageLoadCallback<Drawable> callback, boolean skipMemoryCache);

    /** Loads the picture as a Drawable for the target; a target that ignores it makes this a preload. */
    void loadImage(String url, ImageLoadCallback<Drawable> callback, SimpleTarget<Drawable> target, Priority priority);

    /** Loads the picture as a Drawable scaled to width x height pixels. */
    void loadScaledDrawable(String url, float width, float height, ImageLoadCallback<Drawable> callback,
                            SimpleTarget<Drawable> target, Priority priority);

    /** Loads the picture as a Bitmap for the target. */
    void loadBitmap(String url, ImageLoadCallback<Bitmap> callback, SimpleTarget<Bitmap> target, Priority priority);
}
