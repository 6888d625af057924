/*
 * Foreground service started with a "time" extra and the type "interstitial". It shows an ongoing
 * notification about free points and runs a countdown for that time. When the countdown ends, it
 * posts the notification again under the same id 12 with its when-time set to that moment.
 * onCreate first calls startForeground with a bare notification on API 26 and up, and
 * onStartCommand then calls it again under id 12. Both paths create the "new_points" channel.
 * Errors are caught and ignored throughout.
 */
package flex.vpn.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import flex.vpn.R;
import flex.vpn.ui.NavigationActivity;

public class NotificationBigIntervalService extends Service {

    /**
     * startCountdown replaces this timer, and onDestroy cancels it; it stays null until a valid
     * start command arrives.
     */
    CountDownTimer countDownTimer;

    /**
     * Returns null if building fails, and callers pass the result straight to startForeground.
     */
    public Notification buildNotification(long timer) {
        Notification nw = null;
        try {
            Intent launchIntent = new Intent(this, NavigationActivity.class);
            PendingIntent pi = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            String text = getResources().getString(R.string.free_points_available_again);
            Notification.Builder nBuilder = new Notification.Builder(this);
            nBuilder.setContentTitle(getString(R.string.app_name));
            nBuilder.setContentText(text);
            nBuilder.setOnlyAlertOnce(true);
            nBuilder.setOngoing(true);
            nBuilder.setContentIntent(pi);
            nBuilder.setSmallIcon(R.drawable.ic_notification_logo);
            // The when-time is now plus the countdown, i.e. when the points become available;
            // buildNotification(0) at finish sets it to that moment.
            nBuilder.setWhen(System.currentTimeMillis() + timer);

            if (Build.VERSION.SDK_INT >= 21) {
                nBuilder.setCategory(Notification.CATEGORY_SERVICE);
                nBuilder.setLocalOnly(true);
            }
            if (text != null && !text.equals("")) {
                nBuilder.setTicker(text);
            }
            // From API 26 a notification needs a channel; re-creating the same channel id is
            // allowed, so this and onCreate can both run it.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                CharSequence name = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("new_points", name, importance);
                manager.createNotificationChannel(channel);
                nBuilder.setChannelId("new_points");
            }
            // getNotification is the older name for build.
            nw = nBuilder.getNotification();

        } catch (Exception e) {
            return null;
        }

        return nw;
    }

    public void startCountdown(long timer) {
        try {
            // On the first call the field is null, so cancel throws and the catch lets a new timer
            // start anyway.
            countDownTimer.cancel();
        } catch (Exception e) {

        }
        try {
            // Ticks each second, but only onFinish acts; e.g. a time of 60000 finishes about a
            // minute after start.
            countDownTimer = new CountDownTimer(timer, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        // Same id 12 as onStartCommand, so this posts over the countdown
                        // notification.
                        startForeground(12, buildNotification(0));
                    } catch (Exception e) {

                    }
                }
            }.start();
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A service started in the foreground from API 26 must call startForeground promptly,
            // so a notification with the channel and icon alone is posted under an id from 0 to
            // 9999 taken from the clock.
            Long tsLong = System.currentTimeMillis() % 10000;
            int ts = tsLong.intValue();
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("new_points", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                Notification notification = new Notification.Builder(this, "new_points")
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .build();
                startForeground(ts, notification);
            }
        } catch (Exception e) {
            Log.e("zzxx", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The default of 0 makes a missing extra fail the check below.
            long time = intent.getLongExtra("time", 0);
            String type = intent.getStringExtra("type");

            // Unless both the positive time and the type match, only the notification from
            // onCreate is shown.
            if (time > 0 && type != null && type.equals("interstitial")) {
                startCountdown(time);
                startForeground(12, buildNotification(time));
            }
        } catch (Exception e) {

        }

        // START_NOT_STICKY: the system does not recreate the service after killing it, so a lost
        // countdown is not resumed.
        return Service.START_NOT_STICKY;
    }
}
