/*
 * Gson model for the bundled catalog asset: a data object that wraps its list of samples.
 */
package unnamed;

import java.util.List;

/**
 * The catalogs shipped in the asset category.json.
 */
public class OfflineCatalog {
    public Data data;

    public static class Data {
        public List<Sample> samples;
    }
}
