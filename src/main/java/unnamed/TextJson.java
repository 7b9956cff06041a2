/*
 * Records one text layer for Gson and Java serialization. It is placed either by xPos, yPos and
 * angle, or by values, the nine floats of Matrix.getValues. TextSticker.getTextJson always fills
 * values and the angle and sets reEdited to true. Boxed fields stay null when a key is absent, and
 * the no-argument constructor keeps the reEdited default. setAllValues copies everything for
 * updating in place.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A text layer of the card: its text and style, and either a top-left position and angle in
 * template units or, once edited, the sticker's whole matrix (values, nine floats).
 */
public class TextJson implements Serializable {
    private Integer id;
    private Float xPos;
    private Float yPos;
    private Double angle;
    private String text;
    // Text size in pixels at the screen density it was made on
    private Float size;
    private String color;
    // 1 left, 2 centre, 3 right
    @SerializedName("text_align")
    private Integer textAlign;
    // Asset path of the font
    @SerializedName("font_name")
    private String fontName;
    /**
     * No default here: null when the JSON has no opacity key.
     */
    private Integer opacity;
    @SerializedName("shadow_color")
    private String shadowColor;
    /**
     * TextSticker writes the same radius here as a double and into shadowDistance as a float.
     */
    @SerializedName("shadow_radius")
    private Double shadowRadius;
    @SerializedName("shadow_distance")
    private Float shadowDistance;
    /**
     * Has no SerializedName, so the JSON key is the field name itself, as with line_spacing.
     */
    private Float latter_spacing;
    private Float line_spacing;
    /**
     * In Matrix.getValues order, MSCALE_X first and MPERSP_2 last; null unless set.
     */
    private float[] values;
    @SerializedName("re_edited")
    private Boolean reEdited = Boolean.FALSE;
    private Integer status;

    public TextJson() {
    }

    public TextJson(Integer id) {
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

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Float getSize() {
        return size;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(Double shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public Float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(Float shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public Float getLatter_spacing() {
        return latter_spacing;
    }

    public void setLatter_spacing(Float latter_spacing) {
        this.latter_spacing = latter_spacing;
    }

    public Float getLine_spacing() {
        return line_spacing;
    }

    public void setLine_spacing(Float line_spacing) {
        this.line_spacing = line_spacing;
    }

    public float[] getValues() {
        return values;
    }

    public void setValues(float[] values) {
        this.values = values;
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

    public void setAllValues(TextJson other) {
        id = other.id;
        xPos = other.xPos;
        yPos = other.yPos;
        angle = other.angle;
        text = other.text;
        size = other.size;
        color = other.color;
        textAlign = other.textAlign;
        fontName = other.fontName;
        opacity = other.opacity;
        shadowColor = other.shadowColor;
        shadowRadius = other.shadowRadius;
        shadowDistance = other.shadowDistance;
        latter_spacing = other.latter_spacing;
        line_spacing = other.line_spacing;
        // The array is shared, not copied: writing into it later changes both objects.
        values = other.values;
        reEdited = other.reEdited;
        status = other.status;
    }
}
