package unnamed;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate the app's GlideFactory and GlideRequests, with the
 * options of {@link ImageGlideExtension}.
 */
@GlideModule(glideName = "GlideFactory")
public final class ImageGlideModule extends AppGlideModule {
}
