/*
 * Records one logo layer for Gson, and as Serializable it can also travel in a Bundle. Boxed types
 * keep absent JSON keys as null. The no-argument constructor lets Gson run the field initializers,
 * so opacity and the four flags keep their defaults when their keys are missing. The drawable is
 * transient, so neither Gson nor Java serialization carries it. setAllValues copies every field,
 * so one instance can be updated in place from another.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A logo layer of the card, placed like an ImageStickerJson, with its tint colour ("#RRGGBB", or
 * empty for none) and its layer-panel flags.
 */
public class StickerJson implements Serializable {
    /**
     * Boxed so that a missing key stays null instead of 0; callers unboxing these must check
     * first.
     */
    private Integer id;
    private Float xPos;
    private Float yPos;
    private Float width;
    private Float height;
    private Double angle;
    /**
     * Stays 100 when the JSON has no opacity key, because the initializer runs before Gson fills
     * fields.
     */
    private Integer opacity = 100;
    private String color;
    @SerializedName("sticker_image")
    private String stickerImage;
    @SerializedName("sticker_color_change")
    private Boolean stickerColorChange = Boolean.FALSE;
    @SerializedName("sticker_visible")
    private Boolean stickerVisible = Boolean.TRUE;
    @SerializedName("sticker_lock")
    private Boolean stickerLock = Boolean.FALSE;
    @SerializedName("re_edited")
    private Boolean reEdited = Boolean.FALSE;
    private Integer status;
    /**
     * Skipped by Gson and by Java serialization, so it is null after any round trip; stickerImage
     * is what persists.
     */
    private transient Drawable drawable;

    /**
     * Used by Gson, so the initializers above run for every parsed object.
     */
    public StickerJson() {
    }

    public StickerJson(Integer id) {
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }

    public Boolean getStickerColorChange() {
        return stickerColorChange;
    }

    public void setStickerColorChange(Boolean stickerColorChange) {
        this.stickerColorChange = stickerColorChange;
    }

    public Boolean getStickerVisible() {
        return stickerVisible;
    }

    public void setStickerVisible(Boolean stickerVisible) {
        this.stickerVisible = stickerVisible;
    }

    public Boolean getStickerLock() {
        return stickerLock;
    }

    public void setStickerLock(Boolean stickerLock) {
        this.stickerLock = stickerLock;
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

    /**
     * Copies every field, the transient drawable too, so a holder can take another's values
     * without swapping objects; the drawable object itself ends up shared, not copied.
     */
    public void setAllValues(StickerJson other) {
        id = other.id;
        xPos = other.xPos;
        yPos = other.yPos;
        width = other.width;
        height = other.height;
        angle = other.angle;
        opacity = other.opacity;
        color = other.color;
        stickerImage = other.stickerImage;
        stickerColorChange = other.stickerColorChange;
        stickerVisible = other.stickerVisible;
        stickerLock = other.stickerLock;
        reEdited = other.reEdited;
        status = other.status;
        drawable = other.drawable;
    }
}
