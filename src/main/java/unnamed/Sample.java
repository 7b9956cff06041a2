/*
 * Gson model of a catalog card, also filled from provider rows by JsonDataStore, which does not
 * read jsonData or imageList.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A card as the catalog sync stores it: its ids, preview and whole card JSON.
 */
public class Sample {
    @SerializedName("json_id")
    public Integer jsonId;
    @SerializedName("catalog_id")
    public Integer catalogId;
    @SerializedName("catalog_name")
    public String catalogName;
    /**
     * The JSON key is sample_img, while JsonDataStore uses the provider column sample_image.
     */
    @SerializedName("sample_img")
    public String sampleImage;
    /**
     * Kept as an Integer, so JsonDataStore.update can skip it when it is null.
     */
    @SerializedName("is_cache")
    public Integer isCache;
    @SerializedName("is_featured")
    public Integer isFeatured;
    @SerializedName("is_free")
    public Integer isFree;
    /**
     * SampleListResponse overwrites this with the whole card object after deserializing, whatever
     * a json_data key held.
     */
    @SerializedName("json_data")
    public JsonObject jsonData;
    @SerializedName("updated_time")
    public String updatedTime;
    @SerializedName("image_list")
    public List<String> imageList;
}
