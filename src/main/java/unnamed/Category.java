package unnamed;

/**
 * A catalog of cards. Offline catalogs carry their image list as JSON.
 */
public class Category {
    private Integer catalogId;
    private String name;
    private Integer isFeatured;
    private Integer is_offline;
    private String offline_json;

    public Category() {
    }

    public Category(Integer catalogId, String name, Integer isOffline, String offlineJson) {
        this.catalogId = catalogId;
        this.name = name;
        this.is_offline = isOffline;
        this.offline_json = offlineJson;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public String getName() {
        return name;
    }

    public int getIsFeatured() {
        return isFeatured == null ? 0 : isFeatured;
    }

    public Integer getIs_offline() {
        return is_offline;
    }

    public String getOffline_json() {
        return offline_json;
    }

    @Override
    public String toString() {
        return "Category{catalogId=" + catalogId + ", name=" + name + ", isOffline=" + is_offline + "}";
    }
}
