package unnamed;

import java.util.ArrayList;

/**
 * The body of the deleted-json and deleted-catalog requests: the ids stored on the device.
 */
public class SyncRequest {
    private ArrayList<Integer> jsonIdList;
    private ArrayList<Integer> catalogIdList;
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
