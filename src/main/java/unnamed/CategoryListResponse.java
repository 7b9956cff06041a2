package unnamed;

import java.util.List;

/**
 * The category list's answer.
 */
public class CategoryListResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Category> categoryList;
        private String lastSyncTime;

        public List<Category> getCategoryList() {
            return categoryList;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }
    }
}
