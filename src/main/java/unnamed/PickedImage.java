package unnamed;

/**
 * One image handed back by GalleryPicker or CameraPicker. Each value is a plain file path; the
 * editor uses the first one that is set.
 */
public class PickedImage {
    /**
     * The file a picked file:// URI names, used where it is.
     */
    public String fileUri;
    /**
     * The app's own copy of a picked content:// image, or the camera's output file.
     */
    public String filePath;
    /**
     * The content:// URI that filePath was copied from.
     */
    public String contentUri;
}
