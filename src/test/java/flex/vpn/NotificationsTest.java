/*
 * Tests the notification that free points are available again when a long ad window ends.
 * capReached writes preferences as if banner or video ads reached their cap in a 60-minute window
 * begun 59 minutes ago, so that window ends one minute from now. Each test then takes one of three
 * paths. It starts App's banner or video timer, or fires the scheduled alarm directly, or opens
 * the free points screen so that the countdown service starts. It then checks the alarm, the
 * notification posted with id 13 and the service's foreground notification with id 12.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.dashboard.ClaimFreePointsFragment;
import flex.vpn.util.NotificationBigIntervalService;
import flex.vpn.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The interstitial's long window: "free points available again" when it ends (App's timers, AlarmReceiver, the countdown service). */
public class NotificationsTest extends PointsTestSupport {
    private static final String TEXT = "Free points are available again";

    private ShadowAlarmManager alarms() {
        return shadowOf(App.getInstance().getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(App.getInstance().getSystemService(NotificationManager.class));
    }

    /** Ads of this kind ("Banner" or "Video") reached the cap of a 60-minute window begun 59 minutes ago; returns its end. */
    private long capReached(String ads) {
        // The end is first + 3600000 ms, one minute from now. The count of 10 equals the hits
        // setting, so the cap is reached.
        long first = minutesAgo(59);
        prefs("key" + ads + "AdsHits", 10);
        prefs("key" + ads + "AdsTimer", 60);
        prefs("key" + ads + "AdsCountBigInterval", 10);
        prefs("key" + ads + "AdsBigIntervalFirstTime", first);
        return first + 60 * 60000;
    }

    @Test
    public void windowEndNotifiesOnlyWhenTheSettingIsOn() {
        // There are four rounds: each setting with each ad kind. Each round writes its preferences
        // afresh, and the previous round has already set the count back to 0.
        for (boolean on : new boolean[]{true, false}) {
            PrefsUtils.putBooleanPref("keyNotifyNewPointsAvailable", on, App.getInstance());
            for (String ads : new String[]{"Banner", "Video"}) {
                long end = capReached(ads);
                // A 60000 ms timer matches the one minute left, and the alarm is expected at the
                // window's end.
                if (ads.equals("Banner")) App.startBannerTimer(60000); else App.startVideoTimer(60000);
                assertEquals(end, alarms().peekNextScheduledAlarm().triggerAtTime);
                // Idling 61 seconds runs past that minute. The timer ends, its flag clears, the
                // alarm is cancelled, the count is set back to 0, and notification 13 is posted
                // only when the setting is on.
                ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
                assertFalse(ads.equals("Banner") ? App.bannerActive : App.videoActive);
                assertNull(alarms().peekNextScheduledAlarm());
                assertEquals(0, intPref("key" + ads + "AdsCountBigInterval"));
                Notification notification = notifications().getNotification(13);
                assertEquals(on ? TEXT : null, notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT));
                // All notifications are cancelled so the next round's lookup of id 13 cannot find
                // this round's notification.
                App.getInstance().getSystemService(NotificationManager.class).cancelAll();
            }
        }
    }

    @Test
    public void alarmNotificationOpensFreePoints() {
        capReached("Video");
        App.startVideoTimer(60000);
        // The app is gone when the alarm comes.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Notification notification = notifications().getNotification(13);
        assertEquals(TEXT, notification.extras.getString(Notification.EXTRA_TEXT));

        // The intent held in the notification's PendingIntent is replayed into a new activity to
        // check that the notification leads to the free points screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
        controller = Robolectric.buildActivity(NavigationActivity.class, open).setup();
        waitFor(() -> screen() instanceof ClaimFreePointsFragment && screen().getView() != null);
        settle();
        // Five more seconds pass to check that the free points screen is not replaced after it
        // appears.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(screen() instanceof ClaimFreePointsFragment);
    }

    @Test
    public void interstitialCapStartsTheCountdownService() {
        long end = capReached("Banner");
        // The first interstitial is also set 59 minutes back, the start of the same window.
        prefs("keyFirstInterstitialToday", end - 60 * 60000);
        // The clock is read before the screen opens, so the service's time extra must lie between
        // end - now() and end - before.
        long before = now();
        open(100, R.id.llClaimFreePoints, ClaimFreePointsFragment.class);
        assertEquals(View.VISIBLE, view(R.id.llInterstitialTimer).getVisibility());
        // Less than a minute is left, so the timer reads "0 : ss", or "1 : 00" if it was drawn at
        // once.
        assertTrue(text(R.id.tvInterstitialTimer).matches("0 : \\d\\d|1 : 00"));
        click(R.id.llShowInterstitial);
        assertEquals("Please wait until the timer ends", ShadowToast.getTextOfLatestToast());
        assertEquals(end, alarms().peekNextScheduledAlarm().triggerAtTime);
        Intent started;
        // The loop skips past other services the app started until it reaches the countdown
        // service's intent.
        do {
            started = shadowOf(App.getInstance()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(NotificationBigIntervalService.class.getName()));
        assertEquals("interstitial", started.getStringExtra("type"));
        long time = started.getLongExtra("time", 0);
        assertTrue("" + time, time >= end - now() && time <= end - before);

        // create() posts only the first foreground notification. startCommand then replaces it
        // with the countdown, id 12.
        ServiceController<NotificationBigIntervalService> controller = Robolectric.buildService(NotificationBigIntervalService.class, started).create();
        ShadowService service = shadowOf(controller.get());
        // The notification posted on create has the channel and an icon the system asks for.
        assertEquals("new_points", service.getLastForegroundNotification().getChannelId());
        assertNotNull(App.getInstance().getSystemService(NotificationManager.class).getNotificationChannel("new_points"));
        assertNotNull(service.getLastForegroundNotification().getSmallIcon());
        controller.startCommand(0, 1);
        assertEquals(12, service.getLastForegroundNotificationId());
        Notification countdown = service.getLastForegroundNotification();
        assertEquals(TEXT, countdown.extras.getString(Notification.EXTRA_TEXT));
        // The countdown's when may be up to 30 seconds after the window's end.
        assertTrue(countdown.when >= end && countdown.when < end + 30000);

        // After 61 seconds the countdown's time is no longer in the future, and notification 13
        // has been posted.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(service.getLastForegroundNotification().when <= now());
        assertEquals(TEXT, notifications().getNotification(13).extras.getString(Notification.EXTRA_TEXT));
    }
}
