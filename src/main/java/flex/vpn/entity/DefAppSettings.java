/*
 * Holds default start servers and ad counters under the same JSON keys that AdSettings uses, but
 * without its other settings such as method, key, fip, reset_level and min_version. Gson fills
 * each field from its annotated key, and each field has a plain getter and setter. The constructor
 * takes its arguments in field declaration order. This class names the "connect_ads_day" value
 * connectAdsDays, with a trailing s, while AdSettings names the same key connectAdsDay, so code
 * that copies values between the two must pair these accessors by hand.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class DefAppSettings {

    @SerializedName("start_server_pro") String startServerPro;
    @SerializedName("start_server_free") String startServerFree;
    /**
     * connect_ads and connect_ads_day are the same keys AdSettings reads, so one JSON object can
     * be parsed into either class and give equal values for these fields.
     */
    @SerializedName("connect_ads") int connectAds;
    @SerializedName("connect_ads_day") int connectAdsDays;
    /**
     * The hits and timer pairs for video and banner ads come from four separate keys, and any key
     * missing from the JSON leaves its field at 0.
     */
    @SerializedName("video_ads_hits") int videoAdsHits;
    @SerializedName("video_ads_timer") int videoAdsTimer;
    @SerializedName("banner_ads_hits") int bannerAdsHits;
    @SerializedName("banner_ads_timer") int bannerAdsTimer;

    public DefAppSettings() {
    }

    public DefAppSettings(String startServerPro, String startServerFree, int connectAds,
                          int connectAdsDays, int videoAdsHits, int videoAdsTimer, int bannerAdsHits,
                          int bannerAdsTimer) {
        this.startServerPro = startServerPro;
        this.startServerFree = startServerFree;
        this.connectAds = connectAds;
        this.connectAdsDays = connectAdsDays;
        this.videoAdsHits = videoAdsHits;
        this.videoAdsTimer = videoAdsTimer;
        this.bannerAdsHits = bannerAdsHits;
        this.bannerAdsTimer = bannerAdsTimer;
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

    public int getConnectAdsDays() {
        return connectAdsDays;
    }

    public String getStartServerFree() {
        return startServerFree;
    }

    public String getStartServerPro() {
        return startServerPro;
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

    public void setConnectAdsDays(int connectAdsDays) {
        this.connectAdsDays = connectAdsDays;
    }

    public void setStartServerFree(String startServerFree) {
        this.startServerFree = startServerFree;
    }

    public void setStartServerPro(String startServerPro) {
        this.startServerPro = startServerPro;
    }

    public void setVideoAdsHits(int videoAdsHits) {
        this.videoAdsHits = videoAdsHits;
    }

    public void setVideoAdsTimer(int videoAdsTimer) {
        this.videoAdsTimer = videoAdsTimer;
    }
}
