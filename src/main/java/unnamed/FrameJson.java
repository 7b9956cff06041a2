/*
 * Gson holder for the card's frame picture under the JSON key frame_image, and Serializable along
 * with the rest of the card.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The card's frame image: a URL, a file URI, an asset name or a name relative to the server.
 */
public class FrameJson implements Serializable {
    @SerializedName("frame_image")
    private String frameImage;

    public String getFrameImage() {
        return frameImage;
    }

    public void setFrameImage(String frameImage) {
        this.frameImage = frameImage;
    }
}
