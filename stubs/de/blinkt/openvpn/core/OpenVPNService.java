/*
 * Stand-in for OpenVPN for Android (ics-openvpn): the engine's service. Bound with the action
 * START_SERVICE it hands its LocalBinder; getManagement() stops the connection that OpenVpnApi
 * started and reports it as not connected.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    /** The app clears it once it has stopped a connection (the stand-in's connection is OpenVpnApi's). */
    public boolean running;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    /** A new service is a new engine: no connection is up yet. */
    @Override
    public void onCreate() {
        super.onCreate();
        OpenVpnApi.remote = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    public OpenVPNManagement getManagement() {
        if (OpenVpnApi.remote == null) {
            return null;
        }
        return replaceConnection -> {
            String host = OpenVpnApi.remote;
            OpenVpnApi.remote = null;
            VpnStatus.updateStateString("NOPROCESS", "Disconnected from " + host, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        };
    }
}
