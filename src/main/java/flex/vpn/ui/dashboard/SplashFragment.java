/*
 * Runs the startup sequence behind the splash layout and opens the home screen once it is ready.
 * onCreateView locks the drawer, starts a 30-second timer and fetches remote config; whatever the
 * outcome, fetchServers loads ad settings, reloads a stale or empty server list, then
 * fetchUserInfo loads user info. Each of these steps retries through FlexVpnCache or asks the host
 * for a no-internet dialog. The user-info success and the timer both set a shared flag and call
 * continueIfReady, and openMainScreen uses homeScreenPending so the home screen is requested once.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.Task;
import com.google.gson.reflect.TypeToken;

import flex.vpn.App;
import flex.vpn.FlexVpnCache;
import flex.vpn.PrefsStore;
import flex.vpn.R;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.entity.Server;
import flex.vpn.ui.NavigationCallbacks;
import flex.vpn.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashFragment extends Fragment {

    Activity activity;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set only by the user-info success; once true, continueIfReady opens the main screen without
     * the cache check.
     */
    boolean userInfoLoaded = false;
    /**
     * Set by the timer; lets continueIfReady proceed on cached data.
     */
    boolean timeoutReached = false;

    boolean homeScreenPending = true;
    private Handler handler;

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Called from both the user-info success and the timer; onDestroyView removes the timer. After
     * the timeout it proceeds only if a non-empty server list is cached and a first-run time
     * exists. On a first launch it therefore keeps waiting for the network.
     */
    private void continueIfReady() {
        if (userInfoLoaded) {
            openMainScreen();
        } else if (timeoutReached) {
            try {
                // Gson returns null for the empty-string default when nothing is cached, which the
                // null check below covers.
                ArrayList<Server> list = new com.google.gson.GsonBuilder().create().fromJson(PrefsUtils.getStringPref("keyServers", "", activity), new TypeToken<List<Server>>() {
                }.getType());
                if (list != null && !list.isEmpty() && PrefsUtils.getLongPref("keyFirstRunTime", 0L, activity) != 0) {
                    openMainScreen();
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash, container, false);
        this.activity = getActivity();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // With a one-second minimum interval, fetchAndActivate goes to the server on nearly every
        // launch instead of reusing recently fetched values.
        configSettings.setMinimumFetchIntervalInSeconds(1);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        App.loadFonts();
        NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
        // getActivity returns null when the fragment is detached, and casting null succeeds, hence
        // the null check.
        if (navigationCallbacks != null) {
            navigationCallbacks.lockDrawer();
        }
        // Created on the thread running onCreateView, so the timeout runs on that thread's looper.
        // onDestroyView removes it, so it cannot open the main screen a second time.
        handler = new Handler();
        // Fires after 30,000 ms (30 seconds), marks the timeout and tries to continue on cached
        // data.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutReached = true;
                continueIfReady();
            }
        }, 30000);
        // The complete listener receives the task on success and on failure alike; the failure and
        // cancel handlers each also start fetchServers.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), result -> onConfigFetched(result)).addOnFailureListener(getActivity(), e -> onFetchError(e)).addOnCanceledListener(() -> onFetchCanceled());
        return v;
    }

    private void fetchServers() {
        FlexVpnCache.loadAdSettings(activity, new ConnectionCallback() {
            @Override
            public void onSuccess() {
                // Resets the retry count once ad settings load, before App.initApi and the server
                // step.
                FlexVpnCache.resetRetryCount();
                App.initApi();
                // The check below reloads once 7,200,000 ms have passed: stored 90 minutes ago
                // with a non-empty list, the difference is 5,400,000, so the list is kept and user
                // info loads next; a stored 0 always exceeds two hours.
                long lastServersUpdate = PrefsUtils.getLongPref("keyUpdateServerInterval", 0L, activity);
                ArrayList<Server> list = new com.google.gson.GsonBuilder().create().fromJson(PrefsUtils.getStringPref("keyServers", "", activity), new TypeToken<List<Server>>() {
                }.getType());
                // The version check runs each time ad settings load, and again in openMainScreen.
                checkMinAdsVersion();
                // Reload the server list unless a non-empty one was stored within the last two hours
                if (System.currentTimeMillis() - lastServersUpdate >= 3600000 * 2 || list == null || list.isEmpty()) {
                    FlexVpnCache.loadServers(activity, new ConnectionCallback() {
                        @Override
                        public void onSuccess() {
                            fetchUserInfo();
                        }

                        @Override
                        public void onFailure() {
                            try {
                                // A server-list failure restarts from fetchServers, so ad settings
                                // load again before the next server attempt; when FlexVpnCache
                                // refuses, the host shows the no-internet dialog.
                                if (FlexVpnCache.canRetryIfForced(true)) {
                                    fetchServers();
                                } else {
                                    NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                                    if (navigationCallbacks != null) {
                                        navigationCallbacks.showNoInternetDialog();
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    });
                } else {
                    fetchUserInfo();
                }
            }

            @Override
            public void onFailure() {
                try {
                    // An ad-settings failure follows the same retry-or-dialog path as a
                    // server-list failure.
                    if (FlexVpnCache.canRetryIfForced(true)) {
                        fetchServers();
                    } else {
                        NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                        if (navigationCallbacks != null) {
                            navigationCallbacks.showNoInternetDialog();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    private void fetchUserInfo() {
        FlexVpnCache.loadUserInfo(activity, new ConnectionCallback() {
            @Override
            public void onSuccess() {
                FlexVpnCache.resetRetryCount();
                userInfoLoaded = true;
                continueIfReady();
            }

            @Override
            public void onFailure() {
                try {
                    // User info retries only itself, and asks canRetry rather than
                    // canRetryIfForced.
                    if (FlexVpnCache.canRetry()) {
                        fetchUserInfo();
                    } else {
                        NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                        if (navigationCallbacks != null) {
                            navigationCallbacks.showNoInternetDialog();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * reserve_urls is stored only when result.isSuccessful() holds. fetchServers runs either way.
     */
    private void onConfigFetched(Task<Boolean> result) {
        if (result.isSuccessful()) {
            // The fragment may have detached by the time the fetch completes, so getActivity is
            // checked at this point instead of using the stored field.
            if (getActivity() != null) {
                PrefsUtils.putStringPref("keyReserveUrls", remoteConfig.getString("reserve_urls"), getActivity());
            }
        }
        fetchServers();
    }

    private void onFetchError(Exception e) {
        fetchServers();
    }

    private void onFetchCanceled() {
        fetchServers();
    }

    private void openMainScreen() {
        try {
            // The first launch to get here records the start time, which later lets
            // continueIfReady proceed on timeout, and turns the min-clients option on by default.
            if (PrefsUtils.getLongPref("keyFirstRunTime", 0L, activity) == 0L) {
                PrefsUtils.putLongPref("keyFirstRunTime", System.currentTimeMillis(), activity);
                PrefsUtils.putBooleanPref("keyConnectMinClients", true, activity);
            }
            // True only when the VPN service is not already running.
            PrefsUtils.putBooleanPref("keyShowConnectedNotif", !FlexVpnCache.isVpnServiceRunning(activity), activity);
            NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
            if (navigationCallbacks != null) {
                navigationCallbacks.unlockDrawer();
                // Keeps showHomeScreen to once even if both the timer and the loaded user info reach
                // here.
                if (homeScreenPending) {
                    Log.e("qqqq", "+____");
                    navigationCallbacks.showHomeScreen();
                    homeScreenPending = false;
                }
                checkMinAdsVersion();
            }
        } catch (Exception ignore) {
        }
    }

    private void checkMinAdsVersion() {
        NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // versionName is read as a float, so "2.5" becomes 2.5; a name Float.valueOf cannot
            // parse throws NumberFormatException, which this catch does not cover, so it reaches
            // the caller.
            float currVersion = Float.valueOf(pInfo.versionName);
            // With no stored minimum the default 0 applies, no positive version is below it, and
            // no dialog appears.
            float minVersion = PrefsStore.getFloatPref("keyAdsMinVersion", 0f, activity);
            if (currVersion < minVersion) {
                navigationCallbacks.showUpdateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
