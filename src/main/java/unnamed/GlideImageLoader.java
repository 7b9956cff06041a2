/*
 * Implements ImageLoader on Glide. Every request starts from GlideFactory.with(context) and
 * configure(), which keeps both source and decoded data in the disk cache. Each method then adds
 * its own options (memory-cache skip, priority, a size override or bitmap decoding) and ends in
 * into(view) or into(target). Callbacks reach Glide through a shared adapter that returns the
 * callback's answer as Glide's handled flag, so a true from the callback stops Glide from
 * delivering to the target.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * {@link ImageLoader} on Glide, through the app's generated {@link GlideFactory}.
 */
public class GlideImageLoader implements ImageLoader {
    /**
     * Glide ties requests made with an activity context to that activity's lifecycle, and requests
     * made with an application context are not tied to a lifecycle.
     */
    private final Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(ImageView imageView, String url, final SimpleTarget<Drawable> target) {
        // The listener returns false in both cases, so Glide still shows the picture in the view
        // and the target only gets a copy.
        GlideFactory.with(context).load(url).configure().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> viewTarget, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> viewTarget, DataSource dataSource, boolean isFirstResource) {
                // The target receives the drawable with a null transition, and on failure the
                // target is never told.
                target.onResourceReady(resource, null);
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageLoadCallback<Drawable> callback) {
        // The memory cache stays in use here.
        loadImage(imageView, url, callback, false);
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageLoadCallback<Drawable> callback, boolean skipMemoryCache) {
        GlideFactory.with(context).load(url).configure().skipMemoryCache(skipMemoryCache)
                .listener(listener(callback)).into(imageView);
    }

    @Override
    public void loadImage(String url, ImageLoadCallback<Drawable> callback, SimpleTarget<Drawable> target, Priority priority) {
        GlideFactory.with(context).load(url).configure().priority(priority)
                .listener(listener(callback)).into(target);
    }

    @Override
    public void loadScaledDrawable(String url, float width, float height, ImageLoadCallback<Drawable> callback,
                                   SimpleTarget<Drawable> target, Priority priority) {
        // The float sizes are truncated, so 199.7 by 300.2 becomes 199 by 300.
        GlideFactory.with(context).load(url).configure().override((int) width, (int) height)
                .priority(priority).listener(listener(callback)).into(target);
    }

    @Override
    public void loadBitmap(String url, ImageLoadCallback<Bitmap> callback, SimpleTarget<Bitmap> target, Priority priority) {
        // asBitmap must come before load so the picture is decoded to a Bitmap instead of a
        // Drawable.
        GlideFactory.with(context).asBitmap().load(url).configure().priority(priority)
                .listener(listener(callback)).into(target);
    }

    /**
     * The callback is called without a null check, so every method that takes one needs a non-null
     * callback.
     */
    private static <T> RequestListener<T> listener(final ImageLoadCallback<T> callback) {
        return new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                // True means the callback handled the failure, so Glide will not call the target's
                // onLoadFailed.
                return callback.onLoadFailed();
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                return callback.onResourceReady(resource);
            }
        };
    }
}
