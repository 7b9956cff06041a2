package unnamed;

import java.util.List;

/**
 * The image paths of an offline catalog, stored as JSON with the catalog.
 */
public class ImageList {
    private List<String> imageList;

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
