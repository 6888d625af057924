package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The remote-config value reserve_urls, in the form {"urls": ["https://.../api/", ...]}.
 */
public class ReserveUrls {

    @SerializedName("urls") private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
