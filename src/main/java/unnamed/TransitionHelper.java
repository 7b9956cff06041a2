/*
 * Static helper that appends view and transition-name pairs to a caller's list.
 */
package unnamed;

import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.List;

/**
 * Collects the views that take part in a shared-element transition.
 */
public final class TransitionHelper {

    private TransitionHelper() {
    }

    /**
     * Adds the view under its transition name; a view the window does not have is left out.
     */
    public static void addViewIfNotNull(View view, List<Pair<View, String>> participants) {
        // Null views are skipped, so the list may hold fewer pairs than views passed; a view
        // without a transition name is paired with null.
        if (view != null) {
            participants.add(new Pair<>(view, ViewCompat.getTransitionName(view)));
        }
    }
}
