package unnamed;

import java.util.List;

/**
 * The answer to the deleted-json and deleted-catalog requests: the ids to delete on the device.
 */
public class DeleteListResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DeleteListResponse{data=" + data + "}";
    }

    public static class Data {
        public List<Integer> deleteJsonIds;
        public List<Integer> deleteCatalogIds;

        @Override
        public String toString() {
            return "{deleteJsonIds=" + deleteJsonIds + ", deleteCatalogIds=" + deleteCatalogIds + "}";
        }
    }
}
