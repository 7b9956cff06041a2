/*
 * Supplies the configure() option that Glide's generator adds to the app's requests. Every
 * GlideImageLoader call uses it, so a change here changes caching for all of them.
 */
package unnamed;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options, generated into GlideRequest as configure().
 */
@GlideExtension
public final class ImageGlideExtension {

    private ImageGlideExtension() {
    }

    /** Keeps both the downloaded and the decoded picture on disk, so a preloaded card opens offline. */
    @GlideOption
    public static RequestOptions configure(RequestOptions options) {
        return options.diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
