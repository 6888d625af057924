package flex.vpn.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import flex.vpn.App;

/**
 * Tells App's network listeners when a network comes or goes.
 */
public class NetworkSetup {

    private static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Registers once; App.initApi calls this again on every API rebuild. The listeners update
     * views, so they are called on the main thread.
     */
    public static void init(Context context) {
        if (networkCallback != null) {
            return;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyListeners();
                }

                @Override
                public void onLost(Network network) {
                    notifyListeners();
                }
            };
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    private static void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                App.notifyNetworkListeners();
            }
        });
    }
}
