package unnamed;

import com.bumptech.glide.Priority;

/**
 * The order in which queued loads run.
 */
public enum LoadPriority {
    IMMEDIATE(Priority.IMMEDIATE),
    NORMAL(Priority.NORMAL),
    LOW(Priority.LOW);

    final Priority glidePriority;

    LoadPriority(Priority glidePriority) {
        this.glidePriority = glidePriority;
    }
}
