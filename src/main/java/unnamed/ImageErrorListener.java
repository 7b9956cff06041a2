package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The target a loaded picture goes to: a Glide target, so it can also be handed to
 * {@code into(...)} directly. The picture keeps its original size.
 */
public abstract class ImageErrorListener<T> extends SimpleTarget<T> {

    @Override
    public final void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        onResourceReady(resource, transition == null ? null : new ImageTransition(transition));
    }

    public abstract void onResourceReady(@NonNull Object resource, @Nullable ImageTransition transition);
}
