/*
 * Drives the points screen against the test server, with balances picked around the level prices.
 * Basic costs 1000 points (2500 to 1500, 4499 to 3499) and pro costs 4500 (5000 to 500). The tests
 * cover the panel toggle and texts, the confirm dialog when pro is chosen while basic is active,
 * the answers given while pro is active, the dialogs for too few points, and the badge. They also
 * cover RewardCounter's count of available rewards, which it reads from preferences and from App's
 * timer flags.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import flex.vpn.ui.dashboard.ClaimFreePointsFragment;
import flex.vpn.ui.dashboard.PointsFragment;
import flex.vpn.ui.dialogs.LevelAlreadyActiveDialog;
import flex.vpn.ui.dialogs.NoPointsBasicDialog;
import flex.vpn.ui.dialogs.NoPointsPro2Dialog;
import flex.vpn.ui.dialogs.NoPointsProDialog;
import flex.vpn.ui.dialogs.ProLevelActiveDialog;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.RewardCounter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The points screen: balance, panels, texts, basic and pro through the API. */
public class PointsScreenTest extends PointsTestSupport {

    /**
     * The level ends 720 minutes ahead, the 12-hour length, so the remaining-seconds toast reads
     * just under 43200.
     */
    private void activeOnServer(String level) {
        user().level = level;
        user().levelEnd = now() + 720 * 60000L;
    }

    @Test
    public void showsBalanceAndActivatesBasic() {
        open(2500, R.id.llPoints, PointsFragment.class);
        assertEquals("2500", text(R.id.tvPointsCount));
        assertEquals("12 hours of BASIC", text(R.id.tv5));   // reset_level 720 minutes
        assertEquals("12 hours of PRO", text(R.id.tv10));
        assertEquals("2 servers", text(R.id.tv7));           // the FREE servers of servers.json
        assertEquals(View.VISIBLE, view(R.id.llBaseChildContainer).getVisibility());
        click(R.id.llShowProContainer);
        assertEquals(View.VISIBLE, view(R.id.llProChildContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.llBaseChildContainer).getVisibility());

        click(R.id.tv9);
        // The level call answers later, so the test waits for its toast before reading the server.
        waitFor(() -> "Level changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("basic", user().level);
        assertServerPoints(1500);                            // charged once, by the level call
        assertEquals("1500", text(R.id.tvPointsCount));

        // The screen is kept so the test can check, after it is left, that it removed itself from
        // App's listener lists.
        PointsFragment left = (PointsFragment) screen();
        click(R.id.llClaim);
        waitFor(() -> screen() instanceof ClaimFreePointsFragment);
        assertFalse(App.taskListeners.contains(left) || App.networkListeners.contains(left));
    }

    @Test
    public void proWhileBasicIsActiveAsksFirst() {
        activeOnServer("basic");
        open(5000, R.id.llPoints, PointsFragment.class);
        // The remaining time of the level, in seconds (720 minutes).
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Base level end after (secs) "));
        // The number after the last space is the seconds left. It must fall between 43140 and
        // 43200, allowing for up to a minute between setting the end and reading it.
        float secs = Float.parseFloat(toast.substring(toast.lastIndexOf(' ') + 1));
        assertTrue(toast, secs > 720 * 60 - 60 && secs <= 720 * 60);

        click(R.id.tv9);
        assertEquals("The BASIC level is already active", ShadowToast.getTextOfLatestToast());

        // tv15 is pro. Confirming in the dialog switches to pro and charges 4500: 5000 - 4500 =
        // 500.
        click(R.id.tv15);
        clickIn(dialog(LevelAlreadyActiveDialog.class), R.id.llYes);
        waitFor(() -> "pro".equals(user().level));
        assertServerPoints(500);
        waitFor(() -> "Level changed".equals(ShadowToast.getTextOfLatestToast()));
        // The confirm dialog is gone once the level has changed.
        assertNull(find(LevelAlreadyActiveDialog.class));
    }

    @Test
    public void proActiveAnswersWithoutTheApi() {
        activeOnServer("pro");
        open(5000, R.id.llPoints, PointsFragment.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PRO level end after (secs) "));
        click(R.id.tv9);
        // While pro is active, basic opens a dialog and pro only shows a toast. Neither changes
        // the server's points or level.
        assertNotNull(dialog(ProLevelActiveDialog.class));
        click(R.id.tv15);
        assertEquals("The PRO level is already active", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, user().points);
        assertEquals("pro", user().level);
    }

    @Test
    public void tooFewPointsShowTheTermsAndInfoDialogs() {
        open(999, R.id.llPoints, PointsFragment.class);
        click(R.id.tv9);
        assertNotNull(dialog(NoPointsBasicDialog.class));
        click(R.id.tv15);
        // At 999 the pro tile opens a different dialog from the one at 4499 in the next test,
        // which offers basic instead.
        assertNotNull(dialog(NoPointsPro2Dialog.class));
    }

    @Test
    public void underProPointsOffersBasicInstead() {
        open(4499, R.id.llPoints, PointsFragment.class);
        click(R.id.tv15);
        clickIn(dialog(NoPointsProDialog.class), R.id.llYes);
        waitFor(() -> "basic".equals(user().level));
        assertServerPoints(3499);

        // The other choice leads to the free points screen.
        click(R.id.tv15);
        // The dialog's other button is used here, and it leads to the free points screen.
        clickIn(dialog(NoPointsProDialog.class), R.id.llClaim);
        waitFor(() -> screen() instanceof ClaimFreePointsFragment);
    }

    @Test
    public void badgeShowsTheRewardsAvailable() {
        // Today's daily reward taken, four videos in the last two minutes: the interstitial is left.
        PrefsUtils.putBooleanPref("keyDailyPointsReceived", true, App.getInstance());
        // Four videos started now fill the short video window, and the daily reward is taken, so
        // only the interstitial counts: the badge reads "1".
        prefs("keyLastDailyPointsReceivedTime", now());
        prefs("keyCountVideoToday", 4);
        prefs("keyFirstVideoToday", now());
        open(100, R.id.llPoints, PointsFragment.class);
        assertEquals("1", text(R.id.tvAdsCount));

        prefs("keyCountInterstitialToday", 2);
        prefs("keyFirstInterstitialToday", now());
        // Two interstitials now fill that window too. No reward is left, and the rebuilt screen
        // hides the badge.
        controller.get().showPointsScreen(false);
        assertEquals(View.GONE, view(R.id.tvAdsCount).getVisibility());
    }

    @Test
    public void rewardCounterRules() {
        prefs("keyVideoAdsHits", 8);
        prefs("keyVideoAdsTimer", 60);
        prefs("keyBannerAdsHits", 10);
        prefs("keyBannerAdsTimer", 60);
        // With only the cap settings written, all three rewards are available.
        assertEquals(3, rewards());                       // daily, video, interstitial

        PrefsUtils.putBooleanPref("keyDailyPointsReceived", true, App.getInstance());
        prefs("keyLastDailyPointsReceivedTime", now());
        assertEquals(2, rewards());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // A receipt from yesterday counts as not taken today, even though the received flag is
        // still true.
        prefs("keyLastDailyPointsReceivedTime", yesterday.getTimeInMillis());
        assertEquals(3, rewards());

        // Short window: 4 videos in 2 minutes, 2 interstitials in 1 minute.
        prefs("keyCountVideoToday", 4);
        prefs("keyFirstVideoToday", minutesAgo(1));
        prefs("keyCountInterstitialToday", 2);
        prefs("keyFirstInterstitialToday", now());
        // Four videos begun 1 minute ago and two interstitials begun now are inside their short
        // windows, so only the daily reward is left.
        assertEquals(1, rewards());
        // Beginning 3 and 2 minutes ago puts them outside the 2- and 1-minute windows, so both
        // count again.
        prefs("keyFirstVideoToday", minutesAgo(3));
        prefs("keyFirstInterstitialToday", minutesAgo(2));
        assertEquals(3, rewards());

        // Long window: its cap reached 10 minutes into 60, then over.
        prefs("keyVideoAdsCountBigInterval", 8);
        prefs("keyVideoAdsBigIntervalFirstTime", minutesAgo(10));
        prefs("keyBannerAdsCountBigInterval", 10);
        prefs("keyBannerAdsBigIntervalFirstTime", minutesAgo(10));
        // The counts of 8 and 10 equal the hits settings, 10 minutes into a 60-minute window, so
        // both are capped. At 61 minutes the window is over and both count again.
        assertEquals(1, rewards());
        prefs("keyVideoAdsBigIntervalFirstTime", minutesAgo(61));
        prefs("keyBannerAdsBigIntervalFirstTime", minutesAgo(61));
        assertEquals(3, rewards());

        // Under the short cap, while App's long-window countdown runs.
        prefs("keyCountVideoToday", 1);
        prefs("keyFirstVideoToday", now());
        prefs("keyCountInterstitialToday", 1);
        prefs("keyFirstInterstitialToday", now());
        // Single counts are under the short caps and the long windows are over, so all three
        // rewards count.
        assertEquals(3, rewards());
        App.videoActive = true;
        App.bannerActive = true;
        // App's running countdown flags alone mark video and interstitial as unavailable, leaving
        // only the daily reward.
        assertEquals(1, rewards());
    }

    private static int rewards() {
        return RewardCounter.countAvailableRewards(App.getInstance());
    }
}
