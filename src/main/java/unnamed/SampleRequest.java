/*
 * Gson request body with setters only, each setting one optional key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the sample-list, category and card requests. Fields left null are not sent.
 */
public class SampleRequest {
    @SerializedName("json_id")
    private Integer jsonId;
    /**
     * Has no SerializedName, so its key is the field name, page.
     */
    private Integer page;
    @SerializedName("catalog_id")
    private Integer catalogId;
    @SerializedName("item_count")
    private Integer itemCount;
    @SerializedName("sub_category_id")
    private Integer subCategoryId;
    /**
     * Passed on as the string it was given; no date parsing happens here.
     */
    @SerializedName("last_sync_time")
    private String lastSyncTime;

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
