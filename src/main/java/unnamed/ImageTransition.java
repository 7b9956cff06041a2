package unnamed;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition Glide hands a target together with a loaded picture.
 */
public final class ImageTransition {
    final Transition<?> transition;

    ImageTransition(Transition<?> transition) {
        this.transition = transition;
    }
}
