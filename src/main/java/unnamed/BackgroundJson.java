/*
 * Holds the background part of a card's JSON; Gson fills it through the SerializedName keys. Being
 * Serializable lets it travel inside a Bundle with the rest of the card.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The card's background: an image, or a colour "#RRGGBB" when the image is empty.
 */
public class BackgroundJson implements Serializable {
    @SerializedName("background_image")
    private String backgroundImage;
    @SerializedName("background_color")
    private String backgroundColor;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Copies both fields by reference; other must be non-null, or a NullPointerException is
     * thrown.
     */
    public void setAllValues(BackgroundJson other) {
        backgroundImage = other.backgroundImage;
        backgroundColor = other.backgroundColor;
    }
}
