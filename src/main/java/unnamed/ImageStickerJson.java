/*
 * Record of one photo slot that Gson maps from JSON and Java can serialize, used both for the
 * saved card and by the editor. Boxed fields stay null when the JSON lacks them. opacity and
 * reEdited are the exception: Gson builds the object through the no-argument constructor, so their
 * defaults survive. setAllValues copies another slot in place, so references already held to this
 * object see the new values.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo slot of the card, in template units: top-left position, size and angle in degrees
 * about its centre. The drawable is a live copy for the editor and is neither saved nor sent.
 */
public class ImageStickerJson implements Serializable {
    /**
     * Boxed types let a missing JSON value stay null, and unboxing such a value throws
     * NullPointerException.
     */
    private Integer id;
    /**
     * These fields have no SerializedName, so their JSON keys are the field names xPos, yPos,
     * width, height and angle.
     */
    private Float xPos;
    private Float yPos;
    private Float width;
    private Float height;
    private Double angle;
    // 0-100
    private Integer opacity = 100;
    @SerializedName("image_sticker_image")
    private String imageStickerImage;
    @SerializedName("re_edited")
    private Boolean reEdited = Boolean.FALSE;
    // Undo state: 1 added, 2 replaced or moved, 3 deleted, 4 reload the image of this id
    private Integer status;
    /**
     * transient keeps the drawable out of both Gson and Java serialization, so a slot read back
     * has no drawable until one is set.
     */
    private transient Drawable drawable;
    // Set while the photo picker has put a photo in this slot
    private boolean modified;

    public ImageStickerJson() {
    }

    public ImageStickerJson(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getXPos() {
        return xPos;
    }

    public void setXPos(Float xPos) {
        this.xPos = xPos;
    }

    public Float getYPos() {
        return yPos;
    }

    public void setYPos(Float yPos) {
        this.yPos = yPos;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public String getImageStickerImage() {
        return imageStickerImage;
    }

    public void setImageStickerImage(String imageStickerImage) {
        this.imageStickerImage = imageStickerImage;
    }

    public Boolean getReEdited() {
        return reEdited;
    }

    public void setReEdited(Boolean reEdited) {
        this.reEdited = reEdited;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Copies every field, including drawable, which is shared by reference rather than duplicated,
     * so both objects then point to the same Drawable.
     */
    public void setAllValues(ImageStickerJson other) {
        id = other.id;
        xPos = other.xPos;
        yPos = other.yPos;
        width = other.width;
        height = other.height;
        angle = other.angle;
        opacity = other.opacity;
        imageStickerImage = other.imageStickerImage;
        reEdited = other.reEdited;
        status = other.status;
        drawable = other.drawable;
        modified = other.modified;
    }
}
