/*
 * A Gson model for the category list answer: data wraps the catalogs and the server's last sync
 * time, and each is null if its key is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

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
        @SerializedName("category_list")
        private List<Category> categoryList;
        @SerializedName("last_sync_time")
        private String lastSyncTime;

        public List<Category> getCategoryList() {
            return categoryList;
        }

        /**
         * Kept as the text the server sends; nothing here parses it as a date.
         */
        public String getLastSyncTime() {
            return lastSyncTime;
        }
    }
}
