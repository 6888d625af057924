/*
 * Stand-in for OpenVPN for Android (ics-openvpn): starts a connection from an inline config text.
 * The engine is a device here: no tunnel is opened; the connection to the config's "remote" is
 * reported through VpnStatus (connecting, then connected a moment later, as a server's answer
 * takes) and OpenVPNService holds it until stopVPN; a stop while connecting leaves it unmade.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class OpenVpnApi {
    static final long CONNECT_MS = 1000;
    static String remote;
    /** Counts the starts, so a late answer goes only to the connection that is still wanted. */
    private static int starts;

    public static void startVpn(Context context, String inlineConfig, String userName, String password) throws RemoteException {
        String host = null;
        for (String line : inlineConfig.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length > 1 && words[0].equals("remote")) {
                host = words[1];
                break;
            }
        }
        if (host == null) {
            throw new RemoteException("The config has no remote");
        }
        remote = host;
        ProfileManager.setConnectedVpnProfile(context, host);
        context.startService(new Intent(context, OpenVPNService.class));
        VpnStatus.updateStateString("WAIT", "Connecting to " + host, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        final int start = ++starts;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (start == starts && remote != null) {
                VpnStatus.updateStateString("CONNECTED", "Connected to " + remote, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            }
        }, CONNECT_MS);
    }
}
