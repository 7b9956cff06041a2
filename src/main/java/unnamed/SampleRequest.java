package unnamed;

/**
 * The body of the sample-list, category and card requests. Fields left null are not sent.
 */
public class SampleRequest {
    private Integer jsonId;
    private Integer page;
    private Integer catalogId;
    private Integer itemCount;
    private Integer subCategoryId;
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
