package unnamed;

/**
 * An app advertised on the home slider (by its banner) and in the more-apps list.
 */
public class AdvertiseApp {
    public Integer id;
    public String name;
    public String description;
    public String logoUrl;
    public String bannerUrl;
    public String targetUrl;
}
