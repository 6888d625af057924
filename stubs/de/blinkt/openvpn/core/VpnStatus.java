/*
 * Stand-in for OpenVPN for Android (ics-openvpn): the engine's status hub. The engine is a device
 * here; the stand-in reports the connection states that the app listens for, on the main thread.
 */
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    static void updateStateString(final String state, final String message, final ConnectionStatus level) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StateListener listener : stateListeners) {
                listener.updateState(state, message, 0, level);
            }
        });
    }
}
