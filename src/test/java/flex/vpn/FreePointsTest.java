/*
 * Tests the free-points screen: open, from PointsTestSupport, shows ClaimFreePointsFragment with a
 * starting balance, then the tests tap the interstitial, video and daily tiles. They check the
 * dialogs, the balance the server records and the counters kept in prefs. The time windows are
 * tested by backdating stored start times with prefs and minutesAgo, then advancing the main
 * looper so the countdowns tick. The points field carries the expected server balance from one
 * claim to the next. The streak test pins the default time zone and restores it in finally.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import flex.vpn.ui.dashboard.ClaimFreePointsFragment;
import flex.vpn.ui.dialogs.CongratulationClaimed1000Dialog;
import flex.vpn.ui.dialogs.CongratulationClaimed500Dialog;
import flex.vpn.ui.dialogs.DailyPointsAlreadyReceivedDialog;
import flex.vpn.ui.dialogs.DailyRewardDialog;
import flex.vpn.ui.dialogs.VideoClosedTooEarlyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;
import java.util.TimeZone;

/** Free points: the interstitial reward, the rewarded video and the daily streak, with their windows. */
public class FreePointsTest extends PointsTestSupport {
    /**
     * The toast shown when a tile is tapped while its countdown is running.
     */
    private static final String WAIT = "Please wait until the timer ends";

    /**
     * Starts at the balance passed to open; claimInterstitial and claimDaily add what each claim
     * pays, and every claim checks the server against it.
     */
    private int points = 100;

    private ClaimFreePointsFragment openFreePoints() {
        return open(points, R.id.llClaimFreePoints, ClaimFreePointsFragment.class);
    }

    /** Taps the ad tile and claims what its dialog offers; returns the points offered. */
    private int claimInterstitial() {
        click(R.id.llShowInterstitial);
        CongratulationClaimed500Dialog dialog = dialog(CongratulationClaimed500Dialog.class);
        // The amount is read from the dialog, since each offer is drawn from a range and not
        // fixed.
        int offered = Integer.parseInt(textIn(dialog, R.id.tvPointsCount));
        clickIn(dialog, R.id.llClaim);
        points += offered;
        assertServerPoints(points);
        return offered;
    }

    private void assertTimer(int layout, int timer, String shows) {
        assertEquals(View.VISIBLE, view(layout).getVisibility());
        // The timer is matched by pattern because its exact second depends on how much clock time
        // has passed.
        assertTrue(text(timer), text(timer).matches(shows));
    }

    @Test
    public void interstitialRewardIsCreditedTwiceAMinute() {
        openFreePoints();
        // Two claims raise the short-window counter to 1 and then 2; the third tap below gets the
        // wait toast and no dialog.
        for (int i = 1; i <= 2; i++) {
            int offered = claimInterstitial();
            assertTrue("" + offered, offered >= 200 && offered < 600);
            assertEquals(i, intPref("keyCountInterstitialToday"));
        }
        assertEquals("" + points, text(R.id.tvCoinCount));
        // The pattern accepts 1 : 00 or 0 : ss, a countdown of at most one minute.
        assertTimer(R.id.llInterstitialTimer, R.id.tvInterstitialTimer, "0 : \\d\\d|1 : 00");
        click(R.id.llShowInterstitial);
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        assertNull(find(CongratulationClaimed500Dialog.class));

        // The minute passes: the countdown ends, the short window restarts, the long one keeps its count.
        prefs("keyFirstInterstitialToday", minutesAgo(1.1));
        // The short window's start is backdated 1.1 minutes and the looper runs 61 s, so the
        // countdown ends. The short counter resets to 0, while the long-window count keeps the 2
        // claims.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, view(R.id.llInterstitialTimer).getVisibility());
        assertEquals(0, intPref("keyCountInterstitialToday"));
        assertEquals(2, intPref("keyBannerAdsCountBigInterval"));
        // With the short counter back at 0, a third claim is credited.
        claimInterstitial();
    }

    @Test
    public void rewardRangesAndAnOfferKeptUntilClaimed() {
        // The first offer is closed without claiming, and the next tap must show the same number.
        ClaimFreePointsFragment screen = openFreePoints();
        click(R.id.llShowInterstitial);
        String kept = textIn(dialog(CongratulationClaimed500Dialog.class), R.id.tvPointsCount);
        clickIn(dialog(CongratulationClaimed500Dialog.class), R.id.ivCloseDialog);
        for (int i = 0; i < 15; i++) {
            click(R.id.llShowInterstitial);
            String offered = textIn(dialog(CongratulationClaimed500Dialog.class), R.id.tvPointsCount);
            // Only the first round must equal the kept offer; later rounds, with
            // interstitialPoints zeroed, only need to fall in the range.
            assertTrue(offered, i > 0 || offered.equals(kept));
            assertTrue(offered, Integer.parseInt(offered) >= 200 && Integer.parseInt(offered) < 600);
            clickIn(dialog(CongratulationClaimed500Dialog.class), R.id.ivCloseDialog);
            App.interstitialPoints = 0;   // as a claim leaves it: the next offer is drawn anew

            screen.onRewarded(null);      // the ad's reward for a watched video
            CongratulationClaimed1000Dialog video = dialog(CongratulationClaimed1000Dialog.class);
            // A watched video pays at least 100 and under 1000 points.
            int points = Integer.parseInt(textIn(video, R.id.tvDialogText1));
            assertTrue("" + points, points >= 100 && points < 1000);
            clickIn(video, R.id.llOk);
        }
        // Offers closed without claiming, 15 of them here, leave the interstitial counter at 0.
        assertEquals(0, intPref("keyCountInterstitialToday"));
    }

    @Test
    public void videoRewardIsCreditedUnlessClosedEarly() {
        openFreePoints();
        click(R.id.llShowVideo);
        CongratulationClaimed1000Dialog dialog = dialog(CongratulationClaimed1000Dialog.class);
        int offered = Integer.parseInt(textIn(dialog, R.id.tvDialogText1));
        assertTrue("" + offered, offered >= 100 && offered < 1000);
        // The video reward is on the server before OK is pressed, so it is credited when the
        // dialog appears.
        assertServerPoints(100 + offered);
        assertEquals("" + (100 + offered), text(R.id.tvCoinCount));
        clickIn(dialog, R.id.llOk);

        // This switch makes the next video end before its reward; the too-early dialog appears,
        // the balance is unchanged, and the video still counts, bringing the count to 2.
        MobileAds.closeVideoBeforeReward = true;
        click(R.id.llShowVideo);
        clickIn(dialog(VideoClosedTooEarlyDialog.class), R.id.llOk);
        assertServerPoints(100 + offered);
        assertEquals(2, intPref("keyCountVideoToday"));
    }

    @Test
    public void fourVideosPerTwoMinutes() {
        // Four videos closed early fill the short window, since early closes count too.
        MobileAds.closeVideoBeforeReward = true;
        openFreePoints();
        for (int i = 0; i < 4; i++) {
            click(R.id.llShowVideo);
            clickIn(dialog(VideoClosedTooEarlyDialog.class), R.id.llOk);
        }
        // The pattern accepts 2 : 00, 1 : ss or 0 : ss, a countdown of at most two minutes.
        assertTimer(R.id.llVideoTimer, R.id.tvVideoTimer, "[01] : \\d\\d|2 : 00");
        click(R.id.llShowVideo);
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        assertEquals(4, intPref("keyCountVideoToday"));

        // Backdating 2.1 minutes and running 121 s ends the short window: its counter resets while
        // the long window keeps 4, and the next video counts as 1.
        prefs("keyFirstVideoToday", minutesAgo(2.1));
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, view(R.id.llVideoTimer).getVisibility());
        assertEquals(0, intPref("keyCountVideoToday"));
        assertEquals(4, intPref("keyVideoAdsCountBigInterval"));
        click(R.id.llShowVideo);
        clickIn(dialog(VideoClosedTooEarlyDialog.class), R.id.llOk);
        assertEquals(1, intPref("keyCountVideoToday"));
    }

    @Test
    public void videoLongWindowWaitsForItsEnd() {
        // 8 videos (video_ads_hits) in the 60-minute window that began 10 minutes ago.
        prefs("keyFirstVideoToday", minutesAgo(10));
        // The long window began 10 minutes ago, so 50 of its 60 minutes remain: the timer reads 50
        // : 00 or 4x : xx, and the tap gets the limit toast instead of a video.
        prefs("keyVideoAdsBigIntervalFirstTime", minutesAgo(10));
        prefs("keyVideoAdsCountBigInterval", 8);
        openFreePoints();
        assertTimer(R.id.llVideoTimer, R.id.tvVideoTimer, "4\\d : \\d\\d|50 : 00");
        click(R.id.llShowVideo);
        assertEquals("Only 8 ads per 60 minutes", ShadowToast.getTextOfLatestToast());
        assertNull(find(VideoClosedTooEarlyDialog.class));
    }

    /** Claims the daily reward: its dialog, then the interstitial, then the points. */
    private void claimDaily(int expected) {
        click(R.id.llDailyOpen);
        DailyRewardDialog dialog = dialog(DailyRewardDialog.class);
        // The dialog text shows the amount the streak day pays, which claimDaily receives as
        // expected.
        assertEquals("Get " + expected + " points today!", textIn(dialog, R.id.tvDialogText1));
        clickIn(dialog, R.id.llOk);
        points += expected;
        assertServerPoints(points);
    }

    @Test
    public void dailyRewardOncePerDay() {
        openFreePoints();
        assertEquals("Today is day 1: get 100 pts", text(R.id.dailyText1));
        assertEquals("Tomorrow: 200 pts", text(R.id.dailyText2));
        claimDaily(100);
        // A second tap on the same day gets the already-received dialog, and the balance stays at
        // 100 + 100 = 200.
        click(R.id.llDailyOpen);
        clickIn(dialog(DailyPointsAlreadyReceivedDialog.class), R.id.llOk);
        assertServerPoints(200);
    }

    @Test
    public void dailyRewardWaitsForAnInterstitial() {
        openFreePoints();
        // A new InterstitialAd that has not loaded replaces the shared one, so the daily tile
        // shows the no-ads toast and opens no dialog.
        App.interstitialAd = new InterstitialAd(App.getInstance()); // none loaded
        click(R.id.llDailyOpen);
        assertEquals(App.getInstance().getString(R.string.no_available_ads), ShadowToast.getTextOfLatestToast());
        assertNull(find(DailyRewardDialog.class));
    }

    @Test
    public void dailyStreakDaysAndPayout() {
        // The streak compares days of the year: a fixed zone where today is not 1 January.
        TimeZone zone = TimeZone.getDefault();
        // GMT-12 is 26 hours behind GMT+14; when it is 1 January in GMT+14, GMT-12 is still on 30
        // or 31 December, so today is never day 1 in the chosen zone.
        boolean newYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+14:00")).get(Calendar.DAY_OF_YEAR) == 1;
        // The default zone is set before the screen opens, so the test's calendars and the screen
        // count days in the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone(newYear ? "GMT-12:00" : "GMT+14:00"));
        try {
            openFreePoints();
            // {days since the last claim, its streak day, the day and payout now}
            int[][] cases = {{1, 3, 4}, {2, 5, 1}, {1, 6, 7}, {1, 7, 1}};
            for (int[] c : cases) {
                Calendar last = Calendar.getInstance();
                // Moves the last claim back whole days of the year from now.
                last.add(Calendar.DAY_OF_YEAR, -c[0]);
                prefs("keyLastDailyPointsReceivedTime", last.getTimeInMillis());
                prefs("keyDailyPointsDaysCount", c[1]);
                // The screen is reopened so it reads the stored claim time and streak day just
                // written.
                reopenFreePoints();
                claimDaily(c[2] * 100);
                assertEquals(c[2], intPref("keyDailyPointsDaysCount"));
            }
        } finally {
            // Restores the original zone even after a failure, so later tests keep the default
            // zone.
            TimeZone.setDefault(zone);
        }
    }
}
