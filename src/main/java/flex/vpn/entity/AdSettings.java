/*
 * Holds the advertising and start-server settings that ApiService.settings() declares as its
 * response body. Gson fills each annotated field from the JSON key named in its annotation, so a
 * Java field can be renamed freely but its annotation string must keep matching the server's key.
 * Every field has a plain getter and setter with no checks, so the object carries whatever the
 * response or the caller put in it.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

/**
 * startTime is the only field without a @SerializedName annotation. The no-argument constructor leaves it at 0,
 * the ints at 0 and the strings null.
 */
public class AdSettings {

    @SerializedName("connect_ads") private int connectAds;
    @SerializedName("connect_ads_day") private int connectAdsDay;
    /**
     * The JSON key "try_pro_always_on_startup" lands in showBannerAlways, so code reading this
     * flag looks for getShowBannerAlways, not a name that echoes the key.
     */
    @SerializedName("try_pro_always_on_startup") private int showBannerAlways;
    @SerializedName("start_server_pro") private String startProServer;
    @SerializedName("start_server_free") private String startFreeServer;
    @SerializedName("method") private String method;
    @SerializedName("key") private String key;
    /**
     * These four ad counters are package-private rather than private; Gson fills them the same
     * way, and the getters and setters below remain the public path to them.
     */
    @SerializedName("video_ads_hits") int videoAdsHits;
    @SerializedName("video_ads_timer") int videoAdsTimer;
    @SerializedName("banner_ads_hits") int bannerAdsHits;
    @SerializedName("banner_ads_timer") int bannerAdsTimer;
    @SerializedName("fip") private String fip;
    /**
     * The key "reset_level" fills resetTime, so the value the server sends as a level reset
     * arrives through getResetTime.
     */
    @SerializedName("reset_level") private int resetTime;
    /**
     * Parsed as a float, so a JSON value of 1.5 becomes 1.5f, and any comparison against an app
     * version is done in float precision.
     */
    @SerializedName("min_version") private float minVersion;
    /**
     * With no annotation, Gson maps this field by its own name, so it would only be filled from a
     * JSON key spelled exactly "startTime"; otherwise it changes only through the constructor or
     * setStartTime.
     */
    private long startTime;


    public AdSettings() {
    }

    /**
     * The parameter order does not follow the field order: minVersion comes first and startTime
     * fourth, so callers must pass arguments in this order, because swapping two ints or two
     * strings still compiles.
     */
    public AdSettings(float minVersion, int connectAds, int connectAdsDay, long startTime,
                      int showBannerAlways, String startProServer, String startFreeServer,
                      String method, String key, int videoAdsHits, int videoAdsTimer,
                      int bannerAdsHits, int bannerAdsTimer, String fip, int resetTime) {
        this.minVersion = minVersion;
        this.connectAds = connectAds;
        this.connectAdsDay = connectAdsDay;
        this.startTime = startTime;
        this.showBannerAlways = showBannerAlways;
        this.startProServer = startProServer;
        this.startFreeServer = startFreeServer;
        this.method = method;
        this.key = key;
        this.videoAdsHits = videoAdsHits;
        this.videoAdsTimer = videoAdsTimer;
        this.bannerAdsHits = bannerAdsHits;
        this.bannerAdsTimer = bannerAdsTimer;
        this.fip = fip;
        this.resetTime = resetTime;
    }

    public int getBannerAdsHits() {
        return bannerAdsHits;
    }

    public int getBannerAdsTimer() {
        return bannerAdsTimer;
    }

    public int getConnectAds() {
        return connectAds;
    }

    public int getConnectAdsDay() {
        return connectAdsDay;
    }

    public String getFip() {
        return fip;
    }

    public String getKey() {
        return key;
    }

    public String getMethod() {
        return method;
    }

    public float getMinVersion() {
        return minVersion;
    }

    public int getResetTime() {
        return resetTime;
    }

    public int getShowBannerAlways() {
        return showBannerAlways;
    }

    public String getStartFreeServer() {
        return startFreeServer;
    }

    public String getStartProServer() {
        return startProServer;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getVideoAdsHits() {
        return videoAdsHits;
    }

    public int getVideoAdsTimer() {
        return videoAdsTimer;
    }

    public void setBannerAdsHits(int bannerAdsHits) {
        this.bannerAdsHits = bannerAdsHits;
    }

    public void setBannerAdsTimer(int bannerAdsTimer) {
        this.bannerAdsTimer = bannerAdsTimer;
    }

    public void setConnectAds(int connectAds) {
        this.connectAds = connectAds;
    }

    public void setConnectAdsDay(int connectAdsDay) {
        this.connectAdsDay = connectAdsDay;
    }

    public void setFip(String fip) {
        this.fip = fip;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMinVersion(float minVersion) {
        this.minVersion = minVersion;
    }

    public void setResetTime(int resetTime) {
        this.resetTime = resetTime;
    }

    public void setShowBannerAlways(int showBannerAlways) {
        this.showBannerAlways = showBannerAlways;
    }

    public void setStartFreeServer(String startFreeServer) {
        this.startFreeServer = startFreeServer;
    }

    public void setStartProServer(String startProServer) {
        this.startProServer = startProServer;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVideoAdsHits(int videoAdsHits) {
        this.videoAdsHits = videoAdsHits;
    }

    public void setVideoAdsTimer(int videoAdsTimer) {
        this.videoAdsTimer = videoAdsTimer;
    }
}
