/*
 * Builds a Gson request body with setters only. Fields left unset stay null, and Gson omits null
 * fields by default. One class therefore serves both requests when only the fields that request
 * needs are set.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The body of the deleted-json and deleted-catalog requests: the ids stored on the device.
 */
public class SyncRequest {
    @SerializedName("json_id_list")
    private ArrayList<Integer> jsonIdList;
    @SerializedName("catalog_id_list")
    private ArrayList<Integer> catalogIdList;
    @SerializedName("sub_category_id")
    private Integer subCategoryId;

    public void setJsonIdList(ArrayList<Integer> jsonIdList) {
        this.jsonIdList = jsonIdList;
    }

    public void setCatalogIdList(ArrayList<Integer> catalogIdList) {
        this.catalogIdList = catalogIdList;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }
}
