/*
 * Counts how many reward offers are available now, from 0 to 3, adding one for each of three
 * checks: daily points, rewarded video and interstitial. Each check reads counters and timestamps
 * through PrefsUtils and needs the matching App ad object to report isLoaded(). An exception in
 * the daily check returns 0 outright; one in the later checks keeps the count reached so far.
 */
package flex.vpn.util;

import android.content.Context;

import flex.vpn.App;

public class RewardCounter {
    public static int countAvailableRewards(Context context){
        int rewards=0;
        try {
            boolean dailyPointsReceived = PrefsUtils.getBooleanPref("keyDailyPointsReceived", false, context);
            // Needs App.interstitialAd.isLoaded(), plus either points never received or last received on
            // the previous day of year or in another year. The default time 0 is in another year,
            // so it passes.
            if ((!dailyPointsReceived && App.interstitialAd.isLoaded())||(DateUtils.isPreviousDayOrOtherYear(PrefsUtils.getLongPref("keyLastDailyPointsReceivedTime", 0L, context)) && App.interstitialAd.isLoaded())) {
                rewards++;
            }
        }catch (Exception e){
            // e.g. a null App.interstitialAd throws here, so the video and interstitial checks are
            // skipped too.
            return 0;
        }

        try {
            long firstVideoToday = PrefsUtils.getLongPref("keyFirstVideoToday", 0L, context);
            int videoAdsCount = PrefsUtils.getIntPref("keyVideoAdsCountBigInterval", 0, context);
            int bigIntervalMaxVideo = PrefsUtils.getIntPref("keyVideoAdsHits", 0, context);
            int bigIntervalMaxTimer = PrefsUtils.getIntPref("keyVideoAdsTimer", 0, context);
            long bigIntervalVideoFirstTime = PrefsUtils.getLongPref("keyVideoAdsBigIntervalFirstTime", 0L, context);
            // Precedence splits this into two alternatives. First: more than 2 minutes since
            // keyFirstVideoToday, the ad loaded, and either under the hit cap or the timer in
            // minutes elapsed. Second: fewer than 4 videos today, the ad loaded and
            // App.videoActive false. With hits and timer both unset at 0, the cap test fails but 0
            // >= 0 passes. A missing keyCountVideoToday reads as Integer.MAX_VALUE, which fails
            // the second path.
            if (((System.currentTimeMillis() - firstVideoToday) > (2 * 60 * 1000)) && App.rewardedAd.isLoaded() && (videoAdsCount < bigIntervalMaxVideo || (System.currentTimeMillis() - bigIntervalVideoFirstTime) >= (bigIntervalMaxTimer * 60 * 1000))||(PrefsUtils.getIntPref("keyCountVideoToday", Integer.MAX_VALUE, context)<4 && App.rewardedAd.isLoaded() && !App.videoActive)) {
                rewards++;
            }

            long firstInterstitialToday = PrefsUtils.getLongPref("keyFirstInterstitialToday", 0L, context);
            int bannerAdsCount = PrefsUtils.getIntPref("keyBannerAdsCountBigInterval", 0, context);
            int bigIntervalMaxBanner = PrefsUtils.getIntPref("keyBannerAdsHits", 0, context);
            int bigIntervalMaxInterval = PrefsUtils.getIntPref("keyBannerAdsTimer", 0, context);
            long bigIntervalBannerFirstTime = PrefsUtils.getLongPref("keyBannerAdsBigIntervalFirstTime", 0L, context);
            // Same shape with a 1-minute gap, the banner counters, a limit of 2 interstitials
            // today and App.bannerActive as the gate.
            if (((System.currentTimeMillis() - firstInterstitialToday) > 1 * 60 * 1000) && App.interstitialAd.isLoaded() && (bannerAdsCount < bigIntervalMaxBanner || (System.currentTimeMillis() - bigIntervalBannerFirstTime) >= (bigIntervalMaxInterval * 60 * 1000))||(PrefsUtils.getIntPref("keyCountInterstitialToday", Integer.MAX_VALUE, context)<2 && App.interstitialAd.isLoaded() && !App.bannerActive)) {
                rewards++;
            }
        }catch (Exception e){

        }
        return rewards;
    }
}
