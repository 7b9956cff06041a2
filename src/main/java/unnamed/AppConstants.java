/*
 * Gathers fixed values used across the app together with the mutable server URLs. ApiUrls fills
 * those URLs when this class is first touched.
 */
package unnamed;

/**
 * App-wide constants. The server URLs here are built by ApiUrls from the base-URL setting.
 */
public final class AppConstants {
    public static String GUEST_LOGIN_URL;
    public static String GET_ALL_SAMPLES_URL;
    public static String SAMPLE_JSON_URL;
    /** Prefix of the relative image paths in a card's JSON; ends with "/". */
    public static String IMAGE_BASE_URL;

    static {
        // Guarantees the URL fields are non-null even when AppConstants is read before ApiUrls was
        // ever used.
        ApiUrls.load();
    }

    /** The api_name sent with the card JSON request. */
    public static final String SAMPLE_JSON_API_NAME = "sample-json";
    /** Request timeout in milliseconds. */
    public static final int REQUEST_TIMEOUT = 30000;
    /** The portrait orientation, the default of every screen and card. */
    public static final int DEFAULT_ORIENTATION = 1;
    public static final int GALLERY_ROW_COUNT = 3;
    /** Purchase id and token of a user without a purchase. */
    public static final String NO_PURCHASE = "";
    /** The editor's tool mode when no tool is chosen. */
    public static final int Nothing = 0;

    private AppConstants() {
    }
}
