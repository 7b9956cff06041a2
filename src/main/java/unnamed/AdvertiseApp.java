/*
 * One advertised app, as Gson parses it from the server and as AdvertiseDAO stores and reads it;
 * the annotations map the snake_case keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * An app advertised on the home slider (by its banner) and in the more-apps list.
 */
public class AdvertiseApp {
    public Integer id;
    public String name;
    public String description;
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("banner_url")
    public String bannerUrl;
    @SerializedName("target_url")
    public String targetUrl;
}
