/*
 * GalleryPicker always passes a list here, holding at most one image, from a worker thread.
 */
package unnamed;

import java.util.List;

/**
 * Receives what GalleryPicker or CameraPicker picked, on a background thread. An empty list means
 * nothing could be picked.
 */
public interface GalleryCallback {
    void onImagesChosen(List<PickedImage> images);
}
