/*
 * Builds every server URL from one base URL, writing them into its own static fields and into
 * AppConstants. load runs when the class is first used and picks the base from system properties.
 * setBaseUrl can be called later to re-point all the URLs at once. Each URL is the base with a
 * fixed path appended.
 */
package unnamed;

/**
 * The template server's URLs, all built from one base URL. The base URL is a setting of the
 * host: the system property {@link #BASE_URL_SETTING}; without it the server on this
 * machine, http://localhost:PORT/, with PORT from the system property {@link #PORT_SETTING}
 * (default {@link #DEFAULT_PORT}).
 */
public final class ApiUrls {
    public static final String BASE_URL_SETTING = "businesscard.server.url";
    public static final String PORT_SETTING = "businesscard.server.port";
    public static final int DEFAULT_PORT = 8080;

    public static String CATEGORY_LIST_URL;
    public static String DELETE_JSON_URL;
    public static String DELETE_CATALOG_URL;
    public static String ADVERTISE_LIST_URL;

    static {
        // Runs on first use, so the URL fields are filled before any code can read them.
        load();
    }

    /** Timeout in milliseconds of the sync's requests, which are not retried. */
    public static final int REQUEST_TIMEOUT = 30000;
    public static final int ORIENTATION_LANDSCAPE = 0;

    private ApiUrls() {
    }

    /** Reads the base-URL setting and points every server URL at it. */
    public static void load() {
        String url = System.getProperty(BASE_URL_SETTING);
        if (url == null || url.length() == 0) {
            url = "http://localhost:" + Integer.getInteger(PORT_SETTING, DEFAULT_PORT) + "/";
        }
        setBaseUrl(url);
    }

    /** Points every server URL of the app at the server with the given base URL. */
    public static void setBaseUrl(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // Writes into AppConstants, whose own static block calls load, so whichever class is
        // touched first, both end up filled.
        AppConstants.IMAGE_BASE_URL = baseUrl + "images/";
        AppConstants.GUEST_LOGIN_URL = baseUrl + "api/guest-login";
        AppConstants.GET_ALL_SAMPLES_URL = baseUrl + "api/samples";
        AppConstants.SAMPLE_JSON_URL = baseUrl + "api/sample-json";
        CATEGORY_LIST_URL = baseUrl + "api/categories";
        DELETE_JSON_URL = baseUrl + "api/deleted-jsons";
        DELETE_CATALOG_URL = baseUrl + "api/deleted-catalogs";
        ADVERTISE_LIST_URL = baseUrl + "api/advertise-apps";
    }
}
