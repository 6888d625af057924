/*
 * Stand-in for OpenVPN for Android (ics-openvpn): remembers which profile is connected, so the
 * engine does not reconnect it on its own.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {
    private static final String LAST_CONNECTED = "lastConnectedProfile";

    static void setConnectedVpnProfile(Context context, String remote) {
        context.getSharedPreferences("openvpn", Context.MODE_PRIVATE).edit().putString(LAST_CONNECTED, remote).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        context.getSharedPreferences("openvpn", Context.MODE_PRIVATE).edit().remove(LAST_CONNECTED).apply();
    }
}
