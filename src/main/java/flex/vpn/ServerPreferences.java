/*
 * Wraps the servers_preference SharedPreferences file, which holds the first-launch time, whether
 * servers are grouped by country (on by default) and a ping time (0 until set).
 */
package flex.vpn;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerPreferences {
    private final SharedPreferences prefs;

    public ServerPreferences(Context context) {
        prefs = context.getSharedPreferences("servers_preference", Context.MODE_PRIVATE);
    }

    private void saveFirstLaunch(long time) {
        prefs.edit().putLong("key_first_launch", time).apply();

    }

    public long getFirstLaunch() {
        // The first call stores the current time and later calls return that same value; apply
        // writes it asynchronously.
        long time = prefs.getLong("key_first_launch", 0L);
        if (time == 0) {
            time = System.currentTimeMillis();
            saveFirstLaunch(time);
        }
        return time;
    }

    public boolean isGroupByCountry() {
        return prefs.getBoolean("key_group_by_coutry", true);
    }

    public long getPingTime() {
        return prefs.getLong("key_ping_time", 0);
    }

    public void setGroupByCountry(boolean isGroup) {
        prefs.edit().putBoolean("key_group_by_coutry", isGroup).apply();
    }

    public void setPingTime(long ping) {
        prefs.edit().putLong("key_ping_time", ping).apply();
    }
}
