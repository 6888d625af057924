package flex.vpn.util.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import flex.vpn.R;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.util.PrefsUtils;

/**
 * Posts the "free points available again" notification, from App's timers or from an alarm set
 * for the end of the long ad window, so it also comes when those timers no longer run.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        sendNotification(context);
    }

    /**
     * Sets the alarm at the earliest end of a long window (interstitial "Banner" or "Video")
     * whose cap is reached; nothing is set when no such window is open.
     */
    public void setAlarm(Context context) {
        long triggerAt = Long.MAX_VALUE;
        for (String ads : new String[]{"Banner", "Video"}) {
            int hits = PrefsUtils.getIntPref("key" + ads + "AdsHits", 0, context);
            long end = PrefsUtils.getLongPref("key" + ads + "AdsBigIntervalFirstTime", 0L, context)
                    + PrefsUtils.getIntPref("key" + ads + "AdsTimer", 0, context) * 60 * 1000L;
            if (hits > 0 && PrefsUtils.getIntPref("key" + ads + "AdsCountBigInterval", 0, context) >= hits
                    && end > System.currentTimeMillis() && end < triggerAt) {
                triggerAt = end;
            }
        }
        if (triggerAt != Long.MAX_VALUE) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent(context));
        }
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    /**
     * Only when the settings switch keyNotifyNewPointsAvailable is on (its default). A tap opens
     * the free points screen.
     */
    public void sendNotification(Context context) {
        if (!PrefsUtils.getBooleanPref("keyNotifyNewPointsAvailable", true, context)) {
            return;
        }
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("openClaimFreePoints", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(R.string.free_points_available_again);
        Notification.Builder nBuilder = new Notification.Builder(context);
        nBuilder.setContentTitle(context.getString(R.string.app_name));
        nBuilder.setContentText(text);
        nBuilder.setTicker(text);
        nBuilder.setSmallIcon(R.drawable.ic_notification_logo);
        nBuilder.setAutoCancel(true);
        nBuilder.setContentIntent(pi);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same channel as NotificationBigIntervalService.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("new_points", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            nBuilder.setChannelId("new_points");
        }
        manager.notify(13, nBuilder.build());
    }

    private PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
