package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A card as the catalog sync stores it: its ids, preview and whole card JSON.
 */
public class Sample {
    public Integer jsonId;
    public Integer catalogId;
    public String catalogName;
    @SerializedName("sampleImg")
    public String sampleImage;
    public Integer isCache;
    public Integer isFeatured;
    public Integer isFree;
    public JsonObject jsonData;
    public String updatedTime;
    public List<String> imageList;
}
