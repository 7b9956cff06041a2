/*
 * A plain Gson model for a card: each field maps to a server JSON key, and the whole object
 * travels in Bundles and Intents as Serializable. DesignDAO rebuilds saved designs from their
 * stored JSON and then stamps their row id through setReEdit_Id. Nothing here checks or derives
 * values; the getters and setters only pass fields through. Every nested type held here must also
 * be Serializable, or writing a card into a Bundle fails.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One card: a catalogue entry, a full template from the server, a saved design or an undo
 * snapshot. Gson reads and writes it under the server's keys, and it travels in Bundles and
 * Intents, so it is Serializable. Only one of the changed slots is filled in an undo snapshot.
 */
public class CardJson implements Serializable {
    /**
     * This and the other boxed Integer fields stay null when their JSON key is absent, rather than
     * reading as 0. Callers must check for null before unboxing them.
     */
    @SerializedName("json_id")
    private Integer jsonId;
    /**
     * DesignListAdapter loads this value directly as a saved design's thumbnail.
     */
    @SerializedName("sample_img")
    private String sampleImg;
    @SerializedName("is_featured")
    private Integer isFeatured;
    @SerializedName("is_free")
    private Integer isFree;
    // 0: a server card, whose relative image names are joined to the image base URL
    @SerializedName("is_offline")
    private Integer isOffline;
    // Template canvas size; stickers are placed in these units
    private float width;
    /**
     * Neither size has a SerializedName, so Gson uses the keys width and height. As float
     * primitives, they read as 0 when the key is missing, unlike the boxed fields.
     */
    private float height;
    // Database row id of a saved design
    @SerializedName("re_edit_id")
    private Integer reEdit_Id;
    /**
     * The three list fields below stay null, not empty, when their key is absent, so callers must
     * check them before iterating.
     */
    @SerializedName("frame_json")
    private FrameJson frameJson;
    @SerializedName("background_json")
    private BackgroundJson backgroundJson;
    @SerializedName("image_sticker_json")
    private ArrayList<ImageStickerJson> imageStickerJson;
    @SerializedName("sticker_json")
    private ArrayList<StickerJson> stickerJson;
    @SerializedName("text_json")
    private ArrayList<TextJson> textJson;
    /**
     * Since only one slot is filled, the kind of edit a snapshot records is found by which of
     * these five getters returns non-null.
     */
    @SerializedName("changed_image_sticker_json")
    private ImageStickerJson changedImageStickerJson;
    @SerializedName("changed_sticker_json")
    private StickerJson changedStickerJson;
    @SerializedName("changed_text_json")
    private TextJson changedTextJson;
    @SerializedName("changed_background_json")
    private BackgroundJson changedBackgroundJson;
    @SerializedName("changed_layer_json")
    private LayerJson changedLayerJson;

    /**
     * Gson calls this no-argument constructor when parsing, so every field missing from the JSON
     * keeps its Java default.
     */
    public CardJson() {
    }

    /**
     * Builds a stub that knows only its template id. For example, new CardJson(42) gives jsonId
     * 42, and every other field is null or 0.
     */
    public CardJson(int jsonId) {
        this.jsonId = jsonId;
    }

    public Integer getJsonId() {
        return jsonId;
    }

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public String getSampleImg() {
        return sampleImg;
    }

    public void setSampleImg(String sampleImg) {
        this.sampleImg = sampleImg;
    }

    public Integer getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Integer getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(Integer isOffline) {
        this.isOffline = isOffline;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * DesignDAO.getAllDesigns sets this from the my_design row id after parsing. It therefore
     * reflects the row even if the stored JSON carries a different re_edit_id.
     */
    public Integer getReEdit_Id() {
        return reEdit_Id;
    }

    public void setReEdit_Id(Integer reEdit_Id) {
        this.reEdit_Id = reEdit_Id;
    }

    public FrameJson getFrameJson() {
        return frameJson;
    }

    public void setFrameJson(FrameJson frameJson) {
        this.frameJson = frameJson;
    }

    public BackgroundJson getBackgroundJson() {
        return backgroundJson;
    }

    public void setBackgroundJson(BackgroundJson backgroundJson) {
        this.backgroundJson = backgroundJson;
    }

    public ArrayList<ImageStickerJson> getImageStickerJson() {
        return imageStickerJson;
    }

    public void setImageStickerJson(ArrayList<ImageStickerJson> imageStickerJson) {
        this.imageStickerJson = imageStickerJson;
    }

    public ArrayList<StickerJson> getStickerJson() {
        return stickerJson;
    }

    public void setStickerJson(ArrayList<StickerJson> stickerJson) {
        this.stickerJson = stickerJson;
    }

    public ArrayList<TextJson> getTextJson() {
        return textJson;
    }

    public void setTextJson(ArrayList<TextJson> textJson) {
        this.textJson = textJson;
    }

    public ImageStickerJson getChangedImageStickerJson() {
        return changedImageStickerJson;
    }

    public void setChangedImageStickerJson(ImageStickerJson changedImageStickerJson) {
        this.changedImageStickerJson = changedImageStickerJson;
    }

    public StickerJson getChangedStickerJson() {
        return changedStickerJson;
    }

    public void setChangedStickerJson(StickerJson changedStickerJson) {
        this.changedStickerJson = changedStickerJson;
    }

    public TextJson getChangedTextJson() {
        return changedTextJson;
    }

    public void setChangedTextJson(TextJson changedTextJson) {
        this.changedTextJson = changedTextJson;
    }

    public BackgroundJson getChangedBackgroundJson() {
        return changedBackgroundJson;
    }

    public void setChangedBackgroundJson(BackgroundJson changedBackgroundJson) {
        this.changedBackgroundJson = changedBackgroundJson;
    }

    public LayerJson getChangedLayerJson() {
        return changedLayerJson;
    }

    public void setChangedLayerJson(LayerJson changedLayerJson) {
        this.changedLayerJson = changedLayerJson;
    }
}
