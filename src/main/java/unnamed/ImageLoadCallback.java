/*
 * GlideImageLoader passes each boolean straight back to Glide as its handled flag.
 */
package unnamed;

/**
 * Told how a load through {@link ImageLoader} ended, before the target gets the picture. Each
 * method returns true when it has handled the event, so the target is not told; false lets the
 * target receive it too.
 */
public interface ImageLoadCallback<T> {

    boolean onResourceReady(T resource);

    boolean onLoadFailed();
}
