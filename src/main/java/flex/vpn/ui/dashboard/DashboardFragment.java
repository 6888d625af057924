/*
 * Drives the VPN dashboard screen: it shows the selected server, the point balance and the
 * base/pro level, and it starts and stops the VPN connection. Servers are loaded from
 * ServerStorage into baseServers, and showSelectedServer records the chosen one in selectedIndex.
 * A connect click checks the level and points, stores the server JSON under keyActiveServer, and
 * loads its config through FlexVpnCache. After that, prepareVpnPermission and onActivityResult
 * start the VPN. VpnStatus state callbacks, App listener callbacks and the NavigationActivity
 * flags all feed back into the same shared preferences. When keyActiveServer and
 * keyActiveServerConfig are both non-empty, the disconnect controls are shown; otherwise the
 * connect controls are. Views and listeners are wired in onViewCreated, the service is bound in
 * onResume and unbound in onPause, and the listeners are removed in onDestroyView.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import flex.vpn.App;
import flex.vpn.FlexVpnCache;
import flex.vpn.PrefsStore;
import flex.vpn.R;
import flex.vpn.ServerPreferences;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.entity.DashboardServer;
import flex.vpn.entity.DashboardServerLevel;
import flex.vpn.entity.Server;
import flex.vpn.entity.Status;
import flex.vpn.config.ConfigPaths;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.NavigationCallbacks;
import flex.vpn.ui.adapter.DashboardLevelAdapter;
import flex.vpn.ui.dialogs.ServerListDialog;
import flex.vpn.ui.view.CustomSpinner;
import flex.vpn.util.ConnectionListener;
import flex.vpn.util.DashboardLevels;
import flex.vpn.util.DateUtils;
import flex.vpn.util.LatencyMeter;
import flex.vpn.util.PopupCallback;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.RefreshCallback;
import flex.vpn.util.ResultCallback;
import flex.vpn.util.RewardCounter;
import flex.vpn.util.ServerStorage;
import flex.vpn.util.SignalUtils;
import flex.vpn.util.StatusListener;
import flex.vpn.util.UpdateListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DashboardFragment extends Fragment implements UpdateListener, RefreshCallback, StatusListener, ConnectionListener {
    /**
     * The bound VPN service, set and cleared by serviceConnection below. stopVpn checks it for
     * null before touching the management interface.
     */
    private OpenVPNService vpnService;
    /**
     * Holds the server config read from keyActiveServerConfig in connectToServer's success
     * callback. onActivityResult hands it to the VPN start call and treats an empty value as a
     * failed connect.
     */
    private String configJson;
    /**
     * Bound in onResume and unbound in onPause. Its callbacks are the only shown code that writes
     * vpnService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast yields the local binder, which gives direct access to the service object
            // instead of going through an IPC interface.
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };
    ImageView menuButton;
    LinearLayout pointsLayout;
    RelativeLayout claimFreePointsLayout;
    TextView coinCountView;
    TextView checkIpView;
    TextView connectView;
    TextView disconnectView;
    TextView adsCountView;
    TextView coinsDescView;
    TextView dashboard1View;
    TextView dashboard2View;
    TextView dashboard3View;
    TextView dashboard4View;
    TextView dashboard5View;
    LinearLayout selectedServerLayout;
    Activity activity;
    LinearLayout selectNearestLayout;
    LinearLayout selectMinLayout;
    LinearLayout connectContainer;
    LinearLayout disconnectContainer;
    LinearLayout moreAboutProLayout;
    ImageView flagView;
    TextView serverNameView;
    ImageView signalView;
    ImageView statusView;
    ImageView connectButton;
    CustomSpinner levelSpinner;
    /**
     * The list that selectedIndex indexes and that the picker, connect and nearest-server code
     * read. selectDefaultServer replaces it with a freshly loaded list, so any index taken before
     * that call refers to the old contents.
     */
    List<Server> baseServers = new ArrayList<>();
    /**
     * Filled by pingAllServers on a worker thread. selectNearestFromPings later copies its ping
     * values onto matching entries of baseServers on the main thread.
     */
    List<Server> pingedServers = new ArrayList<>();
    AdView adView;
    /**
     * Read by position: index 0 is the base level and index 1 the pro level, matching spinner
     * positions 0 and 1.
     */
    List<DashboardServerLevel> levels = new ArrayList<>();
    DashboardLevelAdapter levelAdapter;
    /**
     * Set from baseServers.indexOf in showSelectedServer. It starts at 0, and is -1 when the shown
     * server is not an element of the current list, in which case a later get on it throws and the
     * caller's catch ends the action.
     */
    int selectedIndex;
    /**
     * The running connecting animation. It is cancelled before a new one starts, when a connection
     * is confirmed and when permission is refused.
     */
    CountDownTimer connectTimer;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance it added.
     */
    VpnStatus.StateListener stateListener;
    /**
     * Total animation length. At one tick per 300 ms it gives about 200 ticks before onFinish.
     */
    long connectTimeoutMs = 60000L;
    /**
     * Counts animation ticks. Its value modulo 4 picks how many dots surround the label.
     */
    int dotsTick = 0;
    /**
     * The localized connecting label. onTick checks that the visible text still contains it before
     * redrawing.
     */
    String connectingText = "";
    /**
     * A server IP chosen explicitly: by arguments, by the nearest or min-clients search, or kept
     * across a level change. In selectDefaultServer, a non-empty value wins over the active and
     * default servers.
     */
    String selectedServerIp = "";
    /**
     * Set true once the connected toast block runs. The disconnect click sets it false; while it
     * is true, the next animation tick stops the timer.
     */
    boolean connectionConfirmed = false;

    /**
     * Posts to the UI thread so ad callbacks on other threads can call it. A count of 0 hides the
     * badge, and any positive count is shown as text.
     */
    private void updateAdsCount() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int availableRewards = RewardCounter.countAvailableRewards(activity);
                    if (availableRewards > 0) {
                        adsCountView.setText("" + availableRewards);
                        adsCountView.setVisibility(View.VISIBLE);
                    } else {
                        adsCountView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Selects the stored min-clients server for the given start action and, for non-premium users,
     * connects right away. If no loaded server has the stored IP, the current selection is kept
     * and the connect uses it.
     */
    private void connectToSavedServer(int startAction) {
        try {
            String serverIp;
            // Action 1 reads the base min-clients IP, and any other value reads the pro one.
            // delayedConnectAt passes the start action here, and action 2 is also what selects the
            // pro spinner position.
            String key = (startAction == 1) ? "keyBaseServerMinClientsIp" : "keyProServerMinClientsIp";
            serverIp = PrefsUtils.getStringPref(key, "", activity);
            // The loop does not break, so if the IP appears more than once the last match is the
            // one left shown and recorded.
            for (int i = 0; i < baseServers.size(); i++) {
                if (baseServers.get(i).getIp().equals(serverIp)) {
                    showSelectedServer(baseServers.get(i));
                    selectedServerIp = App.serverIp = baseServers.get(i).getIp();
                }
            }
            // isPremium users only get the selection; the automatic connect is for everyone else.
            if (!((NavigationActivity) activity).isPremium) {
                onConnectClicked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action is read back in onViewCreated. A non-zero value triggers an automatic connect
     * when nothing is active, and 2 also preselects the pro level.
     */
    public static DashboardFragment newInstanceWithAction(int startAction) {
        Bundle args = new Bundle();
        args.putInt("argument_action", startAction);
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The IP is read back in onViewCreated and takes precedence over App.serverIp when choosing
     * the initial spinner level.
     */
    public static DashboardFragment newInstanceWithServer(String serverIp) {
        Bundle args = new Bundle();
        args.putString("argument_server_ip", serverIp);
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the shared fonts held by App. Any failure, such as a view not yet found, is ignored
     * and leaves the default typeface.
     */
    private void applyTypefaces() {
        try {
            coinCountView.setTypeface(App.fontBold);
            checkIpView.setTypeface(App.fontRegular);
            connectView.setTypeface(App.fontBold);
            disconnectView.setTypeface(App.fontRegular);
            adsCountView.setTypeface(App.fontRegular);
            coinsDescView.setTypeface(App.fontLight);
            dashboard1View.setTypeface(App.fontRegular);
            dashboard2View.setTypeface(App.fontRegular);
            dashboard3View.setTypeface(App.fontRegular);
            dashboard4View.setTypeface(App.fontRegular);
            dashboard5View.setTypeface(App.fontRegular);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the stored point balance, defaulting to 0, on the UI thread so onUpdate can be called
     * from any thread.
     */
    private void updateCoinCount() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int savedCoinCount = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                    coinCountView.setText(savedCoinCount + "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loaded interstitial only after a connect, and only when three things hold: the days
     * since first run meet adsConnectDay minus 1, keyAdsConnect equals 1, and pro is not active.
     * For example, with adsConnectDay 3, the DateUtils check is made against 2 days.
     */
    private void showInterstitialAd() {
        try {
            long firstRunTime = PrefsUtils.getLongPref("keyFirstRunTime", 0L, activity);
            int adsConnectDay = PrefsStore.getIntPref("keyAdsConnectDay", 0, activity);
            boolean isPro = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
            int adsConnect = PrefsStore.getIntPref("keyAdsConnect", 0, activity);
            if (DateUtils.isDaysDifferenceAtLeast(firstRunTime, adsConnectDay - 1) && adsConnect == 1 && !isPro) {
                // If the ad is missing or not yet loaded, nothing is shown and no load is started
                // here; reloading happens in the interstitial listener's onAdClosed.
                if (App.interstitialAd != null) {
                    if (App.interstitialAd.isLoaded()) {
                        App.interstitialAd.show();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called only from the connected-toast path in onVpnStateChanged. It shows the auto-update
     * dialog when auto-renewal is on and the balance cannot cover the next period of the active
     * level.
     */
    private void checkAutoRenewal() {
        Log.w("log", "showNoPointsForRefresh: ");
        // && binds tighter than ||, so each line is its own case. Example: auto-renewal on with
        // base active and fewer than 1000 points, or with pro active and fewer than 4500. These
        // are the same minimums the level switches require.
        if (PrefsUtils.getBooleanPref("keyAutoRenewalSubscription", false, getActivity()) && PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, getActivity()) && PrefsUtils.getIntPref("keyPointsCount", 0, getActivity()) < 1000
                ||
                PrefsUtils.getBooleanPref("keyAutoRenewalSubscription", false, getActivity()) && PrefsUtils.getBooleanPref("keyProLevelIsActive", false, getActivity()) && PrefsUtils.getIntPref("keyPointsCount", 0, getActivity()) < 4500)
            ((NavigationActivity) getActivity()).showNoPointsAutoUpdateDialog();
    }

    /**
     * Opens the server list dialog on a copy of baseServers, together with the last ping time and
     * the sort and grouping preferences. A chosen server goes through selectServer.
     */
    private void showServerPicker() {
        ServerPreferences serverPreferences = new ServerPreferences(getActivity());
        List<Server> serverList = new ArrayList<Server>(baseServers);
        ServerListDialog serverListDialog = new ServerListDialog(getActivity(), serverList, serverPreferences.getPingTime(), PrefsUtils.getBooleanPref("keySortByPing", false, activity), serverPreferences.isGroupByCountry()) {
            @Override
            public void onServerChosen(Server server) {
                selectServer(server);
            }
        };
        serverListDialog.show();
    }

    /**
     * PRO gets the pro icon, and every other status, including FREE, gets the base icon.
     */
    private void setStatusIcon(ImageView imageView, Status status) {
        int icon;
        switch (status) {
            case PRO:
                icon = R.drawable.ic_pro_server;
                break;
            default:
                icon = R.drawable.ic_base_server;
        }
        imageView.setImageResource(icon);
    }

    /**
     * VpnService.prepare returns an Intent when the user still has to grant VPN consent, and null
     * when it is already granted. In the null case, onActivityResult is called directly with
     * RESULT_OK and request code 101, so both paths reach the same start code.
     */
    private void prepareVpnPermission() {
        Intent intent = VpnService.prepare(activity.getApplicationContext());
        if (intent != null) {
            startActivityForResult(intent, 101);
        } else {
            onActivityResult(101, Activity.RESULT_OK, null);
        }
    }

    /**
     * Clears the stored connection and shows the connect button before looking at the service, so
     * the UI resets even when no service is bound.
     */
    private void stopVpn() {
        try {
            PrefsUtils.putStringPref("keyActiveServer", "", activity);
            PrefsUtils.putStringPref("keyActiveServerConfig", "", activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showConnectButton();
        // vpnService is non-null only between onServiceConnected and onServiceDisconnected of the
        // binding made in onResume.
        if (vpnService == null) {
            return;
        }
        // A null management interface means no running OpenVPN process to stop, so only the stored
        // state and buttons were reset.
        if (vpnService.getManagement() != null) {
            // The profile is marked disconnected before stopVPN is called with false, and running
            // is then cleared on the service object.
            de.blinkt.openvpn.core.ProfileManager.setConntectedVpnProfileDisconnected(activity);
            vpnService.getManagement().stopVPN(false);
            vpnService.running = false;
        }
    }

    /**
     * Called from the VpnStatus listener, possibly off the main thread. Connected shows the
     * disconnect controls and may toast. Not connected clears the stored connection and lets
     * restoreConnectionState pick the buttons. Every other state returns without changes.
     */
    private void onVpnStateChanged(VpnStatus.ConnectionStatus levelState) {
        try {
            switch (levelState) {
                case LEVEL_CONNECTED:
                    showDisconnectButton();
                    break;
                case LEVEL_NOTCONNECTED:
                    PrefsUtils.putStringPref("keyActiveServer", "", activity);
                    PrefsUtils.putStringPref("keyActiveServerConfig", "", activity);
                    restoreConnectionState();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The active server is found by a substring test of its stored JSON against
                    // each server's IP. The last server in list order whose IP occurs in the JSON
                    // gives the name.
                    String activeServerJson = PrefsUtils.getStringPref("keyActiveServer", "", activity);
                    List<DashboardServer> servers = ServerStorage.loadDashboardServers(activity);
                    String selectedServerName = "";
                    for (Server server : servers) {
                        if (!activeServerJson.isEmpty() && activeServerJson.contains(server.getIp()))
                            selectedServerName = server.getName();
                    }
                    // The toast block runs once per cycle. connectedToastPending is cleared at the end,
                    // and the disconnect click is the only place shown that sets it to true again.
                    if (!selectedServerName.isEmpty() && ((NavigationActivity) activity).connectedToastPending) {
                        try {
                            // Stops the connecting animation. The disconnect click clears it again.
                            connectionConfirmed = true;
                            // The preference defaults to true. The toast and the auto-renewal
                            // check run only while it is true, and it is written back to true
                            // right after, so a false value suppresses a single toast.
                            if (PrefsUtils.getBooleanPref("keyShowConnectedNotif", true, activity)) {
                                Toast.makeText(activity, activity.getString(R.string.connected_to_, selectedServerName), Toast.LENGTH_SHORT).show();
                                checkAutoRenewal();
                            }
                            PrefsUtils.putBooleanPref("keyShowConnectedNotif", true, activity);
                            showDisconnectButton();
                            disconnectView.setText(R.string.disconnect);
                            // Stops the dots animation once the connection is confirmed, so the
                            // label stays on the disconnect text.
                            if (connectTimer != null) {
                                connectTimer.cancel();
                            }
                        } catch (Exception e) {
                            Log.e("qqqq", e.toString());
                        }
                        try {
                            ((NavigationActivity) activity).connectedToastPending = false;
                        } catch (Exception e) {
                        }
                        // The label is reset again outside the inner try, so it is corrected even
                        // if the toast or the cancel threw.
                        disconnectView.setText(R.string.disconnect);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Clears the stored connection and shows the connect button from the UI thread.
     * onStatusChanged calls it when the active server's level is no longer active, and
     * onActivityResult calls it when the VPN cannot be started.
     */
    private void resetActiveServer() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrefsUtils.putStringPref("keyActiveServer", "", activity);
                    PrefsUtils.putStringPref("keyActiveServerConfig", "", activity);
                    showConnectButton();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Switches to the base level for 1000 points. If base is already active, it toasts and stops;
     * with fewer points it shows the no-points dialog. On success the VPN is stopped, the server
     * list is reloaded, and a reconnect starts.
     */
    private void switchToBaseLevel() {
        try {
            boolean baseLevelIsActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
            if (baseLevelIsActive) {
                Toast.makeText(activity, R.string.base_level_already_active, Toast.LENGTH_SHORT).show();
                return;
            }

            int currentPoint = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
            // 1000 is the same threshold used by checkAutoRenewal and by the free-server gate in
            // onConnectClicked.
            if (currentPoint >= 1000) {
                FlexVpnCache.changeLevel(activity, "basic", new ConnectionCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(activity, R.string.level_changed, Toast.LENGTH_SHORT).show();
                        try {
                            // The stored balance is read again after the level change, so the
                            // header shows the value as it stands after the switch.
                            int savedCoinCount = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                            coinCountView.setText(savedCoinCount + "");
                            // Keeping the current IP in selectedServerIp makes the following
                            // selectDefaultServer show the same server again from the reloaded
                            // list.
                            selectedServerIp = baseServers.get(selectedIndex).getIp();
                            // Index 0 is base and index 1 is pro. Marking base on and pro off
                            // keeps the spinner rows in step with the switch.
                            levels.get(0).setStatus(true);
                            levels.get(1).setStatus(false);
                            levelSpinner.setSelection(0);
                            levelAdapter.notifyDataSetChanged();
                            stopVpn();
                            selectDefaultServer("", false);
                            App.restartLevelTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The reconnect runs outside the inner try, so it happens even when a
                        // refresh step above threw.
                        onConnectClicked();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(activity, R.string.cant_change_level, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                ((NavigationActivity) activity).showNoPointsBasicDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as switchToBaseLevel but for 4500 points and spinner position 1. There is no
     * already-active check here, so the level change is requested whenever the balance allows it.
     */
    private void switchToProLevel() {
        try {
            int currentPoint = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
            if (currentPoint >= 4500) {
                FlexVpnCache.changeLevel(activity, "pro", new ConnectionCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(activity, R.string.level_changed, Toast.LENGTH_SHORT).show();
                        try {
                            int savedCoinCount = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                            coinCountView.setText(savedCoinCount + "");
                            selectedServerIp = baseServers.get(selectedIndex).getIp();
                            levels.get(0).setStatus(false);
                            levels.get(1).setStatus(true);
                            levelSpinner.setSelection(1);
                            levelAdapter.notifyDataSetChanged();
                            stopVpn();
                            selectDefaultServer("", false);
                            App.restartLevelTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onConnectClicked();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(activity, R.string.cant_change_level, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                ((NavigationActivity) activity).showNoPointsPro2Dialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the two-level list and its adapter, and flags each level row as opened or closed when
     * the popup opens or closes so the adapter can redraw them. Choosing a level reloads the
     * server list.
     */
    void setupLevelSpinner() {
        try {
            levels = DashboardLevels.buildDashboardLevels(activity);
            levelAdapter = new DashboardLevelAdapter(activity, levels);
            levelSpinner.setAdapter(levelAdapter);
            levelSpinner.setPopupBackgroundResource(R.drawable.bkg_light_gray_border_corner);
            levelSpinner.setSpinnerEventsListener(new CustomSpinner.SpinnerEventsListener() {
                @Override
                public void onSpinnerDismissed() {
                    try {
                        for (int i = 0; i < levels.size(); i++) {
                            levels.get(i).setSpinnerOpened(false);
                        }
                    } catch (Exception e) {
                    }
                    levelAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSpinnerOpened() {
                    try {
                        for (int i = 0; i < levels.size(); i++) {
                            levels.get(i).setSpinnerOpened(true);
                        }
                    } catch (Exception e) {
                    }
                    levelAdapter.notifyDataSetChanged();
                }
            });
            levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Passes whether position 1, the pro level, was chosen.
                    selectDefaultServer("", position == 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Starts on the pro position when pro is active. Otherwise the spinner keeps its first
            // position, base.
            if (PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity)) {
                levelSpinner.setSelection(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloads baseServers and shows one server, chosen in this order: first the server equal to
     * selectedServerIp when that is set, then the server whose IP occurs in the active server
     * JSON, then the one whose IP occurs in the default server stored for the default level. If
     * none matches, the display and selectedIndex keep their previous values.
     */
    void selectDefaultServer(String selectServerIp, boolean isPro) {
        try {
            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
            baseServers = ServerStorage.loadServersByStatus(true, activity);
            // Gson returns null for an empty string, so with no active server currConnectServerIp
            // stays empty and the default-server branch is used.
            Server activeServer = gson.fromJson(PrefsUtils.getStringPref("keyActiveServer", "", activity), new com.google.gson.reflect.TypeToken<Server>() {
            }.getType());
            String currConnectServerIp = "";
            if (activeServer != null) {
                currConnectServerIp = activeServer.getIp();
            }
            String defaultBaseServer = PrefsUtils.getStringPref("keyDefaultBaseServer", "", activity);
            String defaultProServer = PrefsUtils.getStringPref("keyDefaultProServer", "", activity);
            for (int i = 0; i < baseServers.size(); i++) {
                // This uses exact equality, while the active and default server checks below use
                // substring tests on the stored text.
                if (!selectedServerIp.isEmpty()) {
                    if (baseServers.get(i).getIp().equals(selectedServerIp)) {
                        showSelectedServer(baseServers.get(i));
                    }
                } else {
                    if (!currConnectServerIp.isEmpty()) {
                        if (currConnectServerIp.contains(baseServers.get(i).getIp())) {
                            showSelectedServer(baseServers.get(i));
                        }
                    } else {
                        // A missing preference counts as the base level, so keyDefaultProServer is
                        // consulted only when the pro setting was saved explicitly.
                        String defaultLevel = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity);
                        if (defaultLevel.equals("settingsBaseServerLevel")) {
                            if (!defaultBaseServer.isEmpty() && defaultBaseServer.contains(baseServers.get(i).getIp())) {
                                showSelectedServer(baseServers.get(i));
                            }
                        } else {
                            if (!defaultProServer.isEmpty() && defaultProServer.contains(baseServers.get(i).getIp())) {
                                showSelectedServer(baseServers.get(i));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the config for the selected server. On success, FlexVpnCache has stored it under
     * keyActiveServerConfig, where it is read into configJson before the permission step. A load
     * failure or an exception in these steps goes to onConnectError.
     */
    void connectToServer() {
        // An out-of-range selectedIndex throws here, before any request is made. onConnectClicked
        // catches that exception.
        String serverIp = baseServers.get(selectedIndex).getIp();
        FlexVpnCache.loadConfig(activity, serverIp, new ConnectionCallback() {
            @Override
            public void onSuccess() {
                try {
                    configJson = PrefsUtils.getStringPref("keyActiveServerConfig", "", activity);
                    prepareVpnPermission();
                    // The level timer is restarted and the interstitial is offered right after the
                    // permission request is issued, without waiting for the user's answer.
                    App.restartLevelTimer();
                    showInterstitialAd();
                } catch (Exception e1) {
                    onConnectError("json config problem");
                }
            }

            @Override
            public void onFailure() {
                onConnectError("json config problem");
            }
        });
    }

    /**
     * Toasts a fixed failure message, clears both stored connection keys and returns to the
     * connect button. Exceptions, such as a null activity, are ignored.
     */
    void onConnectError(String error) {
        try {
            Toast.makeText(activity, R.string.fail_connect_to_server, Toast.LENGTH_LONG).show();
            PrefsUtils.putStringPref("keyActiveServer", "", activity);
            PrefsUtils.putStringPref("keyActiveServerConfig", "", activity);
            showConnectButton();
        } catch (Exception e) {
        }
    }

    /**
     * Selects by position in baseServers and updates App.serverIp. A bad position throws before
     * the display changes and is only logged.
     */
    void selectServerAt(int position) {
        try {
            App.serverIp = baseServers.get(position).getIp();
            showSelectedServer(baseServers.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the host activity for all later calls and resets the banner flag. Views are looked up
     * afterwards in onViewCreated, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        PrefsUtils.putBooleanPref("bannerReloaded", false, activity);
        App.addAdListener(this);
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return rootView;
    }

    /**
     * Used by the server picker. It updates App.serverIp and the display, while selectedServerIp
     * keeps its previous value.
     */
    void selectServer(Server server) {
        try {
            App.serverIp = server.getIp();
            showSelectedServer(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 100 ms delay posts the connect to the main thread after onViewCreated has finished
     * wiring the views.
     */
    void delayedConnectAt(int startAction) {
        new Handler().postDelayed(() -> connectToSavedServer(startAction), 100);
    }

    /**
     * Saves the latest ping results as the server list and stamps the current time as the ping
     * time, which the server picker later receives.
     */
    void saveServerList() {
        List<Server> servers = new ArrayList<>();
        for (Server server : pingedServers) {
            servers.add(server);
        }
        FlexVpnCache.saveServers(servers, getActivity());
        ServerPreferences preferences = new ServerPreferences(getActivity());
        preferences.setPingTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Removes the state listener added in onViewCreated so VPN callbacks no longer reach views
     * that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        App.removeListener(this);
        VpnStatus.removeStateListener(stateListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * After 100 ms, selects the stored min-clients server for the level the spinner shows:
     * position 1 uses the pro key and any other position the base key. Non-premium users get a
     * toast and, if requested, an immediate connect.
     */
    void selectMinClientsServer(boolean connectAfterSelect) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String serverIp;
                    String key = "keyBaseServerMinClientsIp";
                    serverIp = PrefsUtils.getStringPref(key, "", activity);
                    if (levelSpinner.getSelectedItemPosition() == 1) {
                        key = "keyProServerMinClientsIp";
                        serverIp = PrefsUtils.getStringPref(key, "", activity);
                    }
                    for (int i = 0; i < baseServers.size(); i++) {
                        if (baseServers.get(i).getIp().equals(serverIp)) {
                            showSelectedServer(baseServers.get(i));
                            App.serverIp = baseServers.get(i).getIp();
                            // Recording the IP in selectedServerIp makes later selectDefaultServer
                            // calls keep this server.
                            selectedServerIp = App.serverIp;
                        }
                    }
                    if (!((NavigationActivity) activity).isPremium) {
                        Toast.makeText(activity, R.string.selected_minimum_client_server, Toast.LENGTH_SHORT).show();
                        if (connectAfterSelect) {
                            onConnectClicked();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /** The pings run on a thread of their own; the choice is then made on the main thread. */
    void selectNearestServer(boolean connectAfterSelect) {
        // The pings run on a new thread, and all view and list updates are posted back to the UI
        // thread once every server has been measured.
        new Thread(() -> {
            pingAllServers();
            activity.runOnUiThread(() -> {
                try {
                    selectNearestFromPings();
                    // This repeats the lowest-ping search from selectNearestFromPings to find the
                    // position. The strict less-than keeps the first of equal pings; for example,
                    // pings 120, 80, 80 give position 1.
                    float minPing = Float.MAX_VALUE;
                    int pos = 0;
                    for (int i = 0; i < baseServers.size(); i++) {
                        if (baseServers.get(i).getPing() < minPing) {
                            minPing = baseServers.get(i).getPing();
                            pos = i;
                        }
                    }
                    if (!((NavigationActivity) activity).isPremium) {
                        Toast.makeText(activity, R.string.selected_nearest_server, Toast.LENGTH_SHORT).show();
                    }
                    // With an empty list get(0) throws, so nothing is selected or saved and the
                    // exception is only logged.
                    selectedServerIp = App.serverIp = baseServers.get(pos).getIp();
                    selectServerAt(pos);
                    // Saving comes after the selection so the stored list and ping time include
                    // the values just measured.
                    saveServerList();
                    if (connectAfterSelect) {
                        onConnectClicked();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }).start();
    }

    /**
     * Shows the connect controls and hides the disconnect ones on the UI thread, so VPN and ad
     * callbacks can call it.
     */
    void showConnectButton() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectContainer.setVisibility(View.VISIBLE);
                    disconnectContainer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When neither level is active, any stored connection is cleared first. The buttons then
     * follow the stored keys: both non-empty means disconnect, anything else means connect,
     * whatever the live VPN state is.
     */
    void restoreConnectionState() {
        boolean isProActive = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
        boolean isBaseActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
        if (!isProActive && !isBaseActive) {
            PrefsUtils.putStringPref("keyActiveServer", "", activity);
            PrefsUtils.putStringPref("keyActiveServerConfig", "", activity);
        }
        String activeServerJson = PrefsUtils.getStringPref("keyActiveServer", "", activity);
        String currConfig = PrefsUtils.getStringPref("keyActiveServerConfig", "", activity);
        if (!activeServerJson.isEmpty() && !currConfig.isEmpty()) {
            showDisconnectButton();
        } else {
            showConnectButton();
        }
    }

    /**
     * Switches to the disconnect controls and requests a new banner ad each time it is called. The
     * ad listener set here only forwards to the default handlers.
     */
    void showDisconnectButton() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectContainer.setVisibility(View.GONE);
                    disconnectContainer.setVisibility(View.VISIBLE);
                    adView.loadAd(App.buildAdRequest());
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts calls for users who have not rated and whose default level is not pro. It asks the
     * activity to schedule the rate dialog when the stored count is a non-zero multiple of 10. For
     * example, a stored 10 schedules the dialog and stores 11, while a stored 0 only stores 1.
     */
    void maybeShowRateDialog() {
        String defaultServerLevel = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity); // pro or base specified default server
        boolean isProLevel = defaultServerLevel.equals("settingsProServerLevel");
        if (getActivity() != null && !PrefsUtils.getBooleanPref("keyIsRated", false, getActivity()) && !isProLevel) {
            long rateUsCount = PrefsUtils.getLongPref("keyRateUsCounter", 0L, getActivity());
            if (rateUsCount % 10 == 0 && rateUsCount != 0) { // every tenth counted connection
                if (getActivity() != null && getActivity() instanceof NavigationActivity) {
                    NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                    navigationActivity.scheduleRateDialog();
                }
            }
            // The counter grows on each call that passes the outer check, whether or not the
            // dialog was scheduled.
            PrefsUtils.putLongPref("keyRateUsCounter", rateUsCount + 1, getActivity());
        }
    }

    /**
     * Records the position with indexOf, which relies on the server's equals, and fills the name,
     * flag, signal and status views. The flag image loads asynchronously. An exception stops the
     * remaining updates and is ignored.
     */
    public void showSelectedServer(Server server) {
        try {
            selectedIndex = baseServers.indexOf(server);
            serverNameView.setText(server.getName());
            com.squareup.picasso.Picasso.get().load(server.getFlagUrl()).into(flagView);
            // The signal icon is picked from the server's ping, so a server never pinged shows the
            // icon for its stored value.
            signalView.setImageResource(SignalUtils.signalIconFor(server.getPing()));
            setStatusIcon(statusView, server.getStatus());
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            // Unbinding drops the service reference through onServiceDisconnected only if the
            // system reports it, so vpnService can still hold the old object after this call.
            activity.unbindService(serviceConnection);
        } catch (Exception e) {
        }
        if (adView != null) {
            // Pauses the banner together with the fragment; onResume resumes it.
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Runs the dots animation on the disconnect label for up to connectTimeoutMs, with one tick
     * every 300 ms. Any earlier timer is cancelled first so only one animation drives the label.
     */
    void startConnectingAnimation() {
        try {
            if (connectTimer != null) connectTimer.cancel();
        } catch (Exception e) {
        }
        try {
            // getActivity is null once the fragment is detached. The NullPointerException then
            // lands in the outer catch, which cancels the timer held in the field.
            connectingText = getActivity().getString(R.string.connecting);
            dotsTick = 0;
            connectTimer = new CountDownTimer(connectTimeoutMs, 300) {
                public void onTick(long millisUntilFinished) {
                    try {
                        String dots = "";
                        // Tick residues 0, 1 and 2 give one, two and three dots. Residue 3 has no
                        // case, so that frame has none. For example, tick 5 gives two dots on each
                        // side.
                        switch (dotsTick % 4) {
                            case 0:
                                dots = ".";
                                break;
                            case 1:
                                dots = "..";
                                break;
                            case 2:
                                dots = "...";
                        }
                        dotsTick++;
                        // The animation continues only while the view still shows the connecting
                        // text and no connection has been confirmed. Otherwise it
                        // resets the label and stops the timer itself.
                        if (connectingText != null && !connectingText.isEmpty() && disconnectView.getText().toString().contains(connectingText) && !connectionConfirmed) {
                            // The dots appear on both sides, so the label's width changes evenly
                            // from frame to frame.
                            String finalText = dots + connectingText + dots;
                            int dotsLen = dots.length();
                            SpannableString spannable = new SpannableString(finalText);
                            // leading dots are transparent so the text stays centered
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), 0, dotsLen, 0);
                            disconnectView.setText(spannable);
                        } else {
                            disconnectView.setText(R.string.disconnect);
                            if (connectTimer != null) connectTimer.cancel();
                            // The timer is cancelled and onFinish is called directly to restore
                            // the label, since cancel alone does not call onFinish.
                            onFinish();
                        }
                    } catch (Exception e) {
                        Log.e("qqqqqqq", e.toString());
                    }
                }

                // Reached when the full timeout elapses without a confirmed connection. Only the
                // label is reset; the connection attempt is not stopped.
                public void onFinish() {
                    disconnectView.setText(R.string.disconnect);
                }
            };
            connectTimer.start();
        } catch (Exception e) {
            try {
                connectTimer.cancel();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * RefreshCallback hook from App; it only refreshes the reward badge.
     */
    @Override
    public void onRefresh() {
        updateAdsCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The START_SERVICE action tells OpenVPNService the bind is a local one, and
            // BIND_AUTO_CREATE creates the service if it is not yet running.
            Intent intent = new Intent(activity, OpenVPNService.class);
            // The bind is paired with the unbind in onPause. The exception there is swallowed for the
            // case where no bind happened.
            intent.setAction(OpenVPNService.START_SERVICE);
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        if (adView != null) {
            // Resumes the banner paused in onPause.
            adView.resume();
        }
    }

    /**
     * Stops the VPN and shows the connect button when neither the base nor the pro level is
     * active. Exceptions are ignored.
     */
    void disconnectIfInactive() {
        try {
            boolean isProActive = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
            boolean isBaseActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
            if (!isBaseActive && !isProActive) {
                stopVpn();
                showConnectButton();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a connect request. It first checks the install, then stops to show a level or points
     * dialog when the chosen server needs a level that is not active. Only after both checks does
     * it store the server and start the config load and connecting animation.
     */
    void onConnectClicked() {
        try { // check if reinstall app
            ServerPreferences preferences = new ServerPreferences(getActivity());
            // The check applies only once at least 2 days have passed since first launch. The
            // dialog does not end the method, so the connect steps below still run while it is
            // shown.
            if (DateUtils.isDaysDifferenceAtLeast(preferences.getFirstLaunch(), 2) && !ConfigPaths.isValidInstall(getActivity())) {
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setMessage(R.string.app_error);
                alertBuilder.setPositiveButton(R.string.reinstall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The store app's details page is tried first. If no activity can
                            // handle that URI, the same page is opened in a browser instead.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                    }
                });
                alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.show();
            }
        } catch (Exception e) {
        }
        try {
            // A null entry goes to onConnectError, while an out-of-range selectedIndex throws and
            // is only logged by the outer catch.
            Server server = baseServers.get(selectedIndex);
            if (server == null) {
                onConnectError("");
                return;
            }

            boolean isBaseActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
            boolean isProActive = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);


            // A pro server, or the pro spinner position, needs the pro level. Without it, the
            // balance picks the dialog: 4500 or more offers pro, 1000 to 4499 offers base, and
            // less shows the no-points dialog. For example, 3000 points lands in the middle
            // branch, whose onYes switches to base.
            if ((server.getStatus() == Status.PRO || levelSpinner.getSelectedItemPosition() == 1) && !isProActive) {
                if (PrefsUtils.getIntPref("keyPointsCount", 0, activity) >= 4500) {
                    ((NavigationActivity) activity).showProLevelNotActiveDialog(new ResultCallback() {
                        @Override
                        public void onSuccessResult() {
                            try {
                                ((NavigationActivity) getActivity()).dismissDialogs();
                                NavigationCallbacks navCallbacks = (NavigationCallbacks) activity;
                                if (navCallbacks != null) {
                                    navCallbacks.showFreePointsScreen();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailureResult() {
                            try {
                                ((NavigationActivity) getActivity()).dismissDialogs();
                                switchToProLevel();
                            } catch (Exception e) {
                            }
                        }
                    });

                } else if (PrefsUtils.getIntPref("keyPointsCount", 0, activity) >= 1000) {
                    ((NavigationActivity) activity).showNoPointsProDialog(new PopupCallback() {
                        @Override
                        public void onClaim() {
                            try {
                                NavigationCallbacks navCallbacks = (NavigationCallbacks) activity;
                                if (navCallbacks != null) {
                                    navCallbacks.showFreePointsScreen();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onYes() {
                            try {
                                switchToBaseLevel();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                } else {
                    ((NavigationActivity) activity).showNoPointsPro2Dialog();
                }
                // Whatever dialog was shown, this attempt ends here; a connect after a successful
                // switch comes from the switch method's own onConnectClicked call.
                return;
            }

            // A free server needs the base or pro level, so an active pro level also lets free
            // servers through without a dialog.
            if (server.getStatus() == Status.FREE && !isBaseActive && !isProActive) {
                if (PrefsUtils.getIntPref("keyPointsCount", 0, activity) >= 1000) {
                    ((NavigationActivity) activity).showBaseLevelNotActiveDialog(new PopupCallback() {
                        @Override
                        public void onClaim() {
                            try {
                                ((NavigationActivity) getActivity()).dismissDialogs();
                                NavigationCallbacks navCallbacks = (NavigationCallbacks) activity;
                                if (navCallbacks != null) {
                                    navCallbacks.showFreePointsScreen();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onYes() {
                            try {
                                ((NavigationActivity) getActivity()).dismissDialogs();
                                switchToBaseLevel();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNo() {
                            try {
                                ((NavigationActivity) getActivity()).dismissDialogs();
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    ((NavigationActivity) activity).showNoPointsBasicDialog();
                }
                return;
            }

            // The label must contain the connecting text before the animation starts, because each
            // tick checks for it and stops the timer if it is missing.
            disconnectView.setText(R.string.connecting);
            startConnectingAnimation();
            // The server is stored before its config loads. onVpnStateChanged and
            // selectDefaultServer identify the active server from this JSON, and onConnectError
            // clears it again on failure.
            PrefsUtils.putStringPref("keyActiveServer", new com.google.gson.GsonBuilder().create().toJson(server), activity);
            connectToServer();
            Toast.makeText(activity, R.string.connecting_please_wait, Toast.LENGTH_SHORT).show();
            // The disconnect controls appear at once, so the animated label is also the control
            // that cancels a pending connect.
            showDisconnectButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UpdateListener hook from App; it refreshes the point balance.
     */
    @Override
    public void onUpdate() {
        updateCoinCount();
    }

    /**
     * Wires the whole screen. The steps run in this order: register with App, find views and set
     * click handlers, select the initial server and spinner level, hook the ad and VPN state
     * listeners, then either auto-connect for a start action or run the one-time startup
     * selection. At the end, the level timer is restarted and the buttons are set from the stored
     * connection.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        App.addNetworkListener(this);
        App.addTaskListener(this);
        App.addBannerListener(this);
        menuButton = view.findViewById(R.id.ivTopMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((NavigationActivity) getActivity()).openDrawer();
                } catch (Exception e) {
                }
            }
        });

        pointsLayout = view.findViewById(R.id.llPoints);
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The points screen is opened in its pro or base form depending on whether pro
                    // is active now.
                    boolean isPro = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
                    NavigationCallbacks navCallbacks = (NavigationCallbacks) activity;
                    if (navCallbacks != null) {
                        navCallbacks.showPointsScreen(isPro);
                    }
                } catch (Exception e) {
                }
            }
        });

        claimFreePointsLayout = view.findViewById(R.id.llClaimFreePoints);
        claimFreePointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NavigationCallbacks navCallbacks = (NavigationCallbacks) activity;
                    if (navCallbacks != null) {
                        navCallbacks.showFreePointsScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        coinCountView = view.findViewById(R.id.tvCoinCount);
        checkIpView = view.findViewById(R.id.tvCheckIp);
        connectView = view.findViewById(R.id.tvConnect);
        disconnectView = view.findViewById(R.id.tvDisconnect);
        adsCountView = view.findViewById(R.id.tvAdsCount);
        coinsDescView = view.findViewById(R.id.tvCoinsCountDesc);
        dashboard1View = view.findViewById(R.id.tvDashboard1);
        dashboard2View = view.findViewById(R.id.tvDashboard2);
        dashboard3View = view.findViewById(R.id.tvDashboard3);
        dashboard4View = view.findViewById(R.id.tvDashboard4);
        dashboard5View = view.findViewById(R.id.tvDashboard5);
        selectedServerLayout = view.findViewById(R.id.llSelectedServer);
        flagView = view.findViewById(R.id.ivFlag);
        serverNameView = view.findViewById(R.id.tvName);
        signalView = view.findViewById(R.id.ivSignal);
        statusView = view.findViewById(R.id.ivStatus);
        applyTypefaces();
        updateCoinCount();

        checkIpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((NavigationActivity) activity).openIpCheckPage();
                } catch (Exception e) {
                }
            }
        });

        moreAboutProLayout = view.findViewById(R.id.llMoreAboutPro);
        moreAboutProLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NavigationCallbacks navCallbacks = (NavigationCallbacks) activity;
                    if (navCallbacks != null) {
                        navCallbacks.showPointsScreen(true);
                    }
                } catch (Exception e) {
                }
            }
        });

        String defaultServerLevel = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity);
        boolean isProLevel = defaultServerLevel.equals("settingsProServerLevel");
        // The server list is loaded here, before the spinner is set up, so the startup and
        // argument code below can search baseServers.
        selectDefaultServer("", isProLevel);
        selectedServerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the disconnect controls are shown, the server cannot be changed.
                if (disconnectContainer.getVisibility() == View.VISIBLE) {
                    Toast.makeText(activity, R.string.please_disconnect_before_select, Toast.LENGTH_SHORT).show();
                    return;
                }
                showServerPicker();
            }
        });

        levelSpinner = view.findViewById(R.id.spLevels);
        levelSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (disconnectContainer.getVisibility() == View.VISIBLE) {
                        Toast.makeText(activity, R.string.please_disconnect_before_select, Toast.LENGTH_SHORT).show();
                        // Returning true consumes the touch, so the spinner cannot open and the
                        // level cannot change while a connection is shown.
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        setupLevelSpinner();

        selectNearestLayout = view.findViewById(R.id.llSelNearest);
        selectNearestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (disconnectContainer.getVisibility() == View.VISIBLE) {
                        Toast.makeText(activity, R.string.please_disconnect_before_ping, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(activity, R.string.ping_toast, Toast.LENGTH_SHORT).show();
                    // The 200 ms delay gives the toast a moment to appear before the ping work
                    // starts.
                    new Handler().postDelayed(() -> selectNearest(), 200);
                } catch (Exception e) {
                }
            }

            private void selectNearest() {
                selectNearestServer(false);
            }
        });

        selectMinLayout = view.findViewById(R.id.llSelMin);
        selectMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (disconnectContainer.getVisibility() == View.VISIBLE) {
                        Toast.makeText(activity, R.string.please_disconnect_before_search, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Selection only; false means no connect is started afterwards.
                    selectMinClientsServer(false);
                } catch (Exception e) {
                }

            }
        });

        connectButton = view.findViewById(R.id.ivConnect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClicked();
            }
        });

        updateAdsCount();
        // Each interstitial event refreshes the reward badge. After the ad closes a new one is
        // requested, so showInterstitialAd finds a loaded ad next time.
        App.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    updateAdsCount();
                    App.interstitialAd.loadAd(App.buildAdRequest());
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    updateAdsCount();
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    updateAdsCount();
                } catch (Exception e) {
                }
            }
        });

        // Of these rewarded video callbacks, only opened and loaded do anything, and both refresh
        // the reward badge.
        App.rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdFailedToLoad(int flag) {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
                try {
                    updateAdsCount();
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {
                try {
                    updateAdsCount();
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {

            }
        });

        // These must be found before the state listener below is added, since its callbacks switch
        // their visibility.
        connectContainer = view.findViewById(R.id.llConnectContainer);
        disconnectContainer = view.findViewById(R.id.llDisconnectContainer);

        // Every state goes to onVpnStateChanged. On connected, if an animation was started, the
        // timer is also stopped on the UI thread and the rate counter advances, so the counter
        // counts only connects that this fragment started.
        VpnStatus.addStateListener(stateListener = new VpnStatus.StateListener() {
            @Override
            public void updateState(String stateName, String logMessage, int localizedResId, VpnStatus.ConnectionStatus state) {
                onVpnStateChanged(state);
                if (state == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    if (connectTimer != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectTimer.cancel();
                                    disconnectView.setText(R.string.disconnect);
                                    maybeShowRateDialog();
                                }
                            });
                        } catch (Exception e) {
                            Log.e("qqqqqq qqq", e.toString());
                        }
                    }
                }
            }
        });

        disconnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flags here means the next connected callback shows the connected
                // toast and the next animation can run.
                connectionConfirmed = false;
                try {
                    ((NavigationActivity) activity).connectedToastPending = true;
                    PrefsUtils.putStringPref("keyActiveServerConfig", "", activity);
                    PrefsUtils.putStringPref("keyActiveServer", "", activity);
                } catch (Exception e) {
                }

                try {
                    // If the label still shows the connecting text, the connect never completed.
                    // App.debugMode is set and the connect controls come back right away.
                    if (disconnectView.getText().toString().contains(getActivity().getResources().getString(R.string.connecting))) {
                        App.debugMode = true;
                        showConnectButton();
                    }
                } catch (Exception e) {
                }

                // stopVpn also clears the stored connection and shows the connect button, whether
                // or not a service is bound.
                stopVpn();
            }
        });

        // With a stored connection, the spinner shows pro if that server is PRO or the pro level
        // is active, and base otherwise.
        try {
            String activeServerJson = PrefsUtils.getStringPref("keyActiveServer", "", activity);
            String currConfig = PrefsUtils.getStringPref("keyActiveServerConfig", "", activity);
            if (!activeServerJson.isEmpty() && !currConfig.isEmpty()) {
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                Server activeServer = gson.fromJson(activeServerJson, new com.google.gson.reflect.TypeToken<Server>() {
                }.getType());
                boolean pro = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
                levelSpinner.setSelection(activeServer.getStatus() == Status.PRO || pro ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adView = view.findViewById(R.id.adView);

        // A start action of 0 means none was given.
        int action = 0;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("argument_action")) {
            action = bundle.getInt("argument_action");
        }

        // The IP comes from the arguments when present, otherwise from App.serverIp. If no stored
        // server has that IP, a new empty DashboardServer is used, and the pro flag alone decides
        // the spinner.
        try {
            Bundle bundleArguments = getArguments();
            if (bundleArguments != null && bundleArguments.containsKey("argument_server_ip")) {
                selectedServerIp = bundleArguments.getString("argument_server_ip");
            } else selectedServerIp = App.serverIp;
            if (selectedServerIp != null && !selectedServerIp.isEmpty()) {
                List<DashboardServer> servers = ServerStorage.loadDashboardServers(activity);
                Server selectedServer = new DashboardServer();
                for (int i = 0; i < servers.size(); i++) {
                    if (servers.get(i).getIp().equals(selectedServerIp)) {
                        selectedServer = servers.get(i);
                    }
                }
                boolean pro = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
                if (selectedServer.getStatus() == Status.PRO || pro) {
                    levelSpinner.setSelection(1);
                } else {
                    levelSpinner.setSelection(0);
                }
            } else {
                boolean pro = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
                String defaultLevel = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity);
                // Pro is chosen when pro is active, when pro is the default level, or when the
                // start action is 2.
                if (pro || defaultLevel.equals("settingsProServerLevel") || action == 2) {
                    levelSpinner.setSelection(1);
                } else {
                    levelSpinner.setSelection(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String activeServerJson = PrefsUtils.getStringPref("keyActiveServer", "", activity);
        // A start action with nothing active leads to a delayed connect to the saved min-clients
        // server. Otherwise, the startup selection below may run.
        if (action != 0 && (activeServerJson == null || activeServerJson.isEmpty())) {
            delayedConnectAt(action);
        } else {
            try {
                // The startup selection runs only while startupSelectionPending is true. It is
                // cleared right after, so this block runs on the first view creation after the flag is
                // set.
                if (((NavigationActivity) activity).startupSelectionPending) {
                    // The order is: min-clients first, then nearest, then the stored default
                    // server. keyConnectOnStartup decides whether a connect follows the selection.
                    if (PrefsUtils.getBooleanPref("keyConnectMinClients", false, activity)) {
                        if (activeServerJson == null || activeServerJson.isEmpty()) {
                            // The 250 ms delay is added to selectMinClientsServer's own 100 ms
                            // delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectMinClientsServer(PrefsUtils.getBooleanPref("keyConnectOnStartup", false, activity));
                                }
                            }, 250);
                        }
                    } else if (PrefsUtils.getBooleanPref("keyConnectNearest", false, activity)) {
                        if (activeServerJson == null || activeServerJson.isEmpty()) {
                            // This toast is shown at once, before the pings start, because
                            // measuring every server can take a while.
                            Toast.makeText(activity, R.string.ping_toast, Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectNearestServer(PrefsUtils.getBooleanPref("keyConnectOnStartup", false, activity));
                                }
                            }, 250);
                        }
                    } else {
                        String key = "keyDefaultBaseServer";
                        String defaultLevel = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity);
                        if (defaultLevel.equals("settingsProServerLevel")) {
                            key = "keyDefaultProServer";
                        }
                        // This local variable hides the field of the same name, so the default
                        // server chosen here is not stored in selectedServerIp.
                        String selectedServerIp = PrefsUtils.getStringPref(key, "", activity);
                        // On the pro spinner position, the pro min-clients IP replaces the default
                        // server key read above.
                        if (levelSpinner.getSelectedItemPosition() == 1) {
                            selectedServerIp = PrefsUtils.getStringPref("keyProServerMinClientsIp", "", activity);
                        }
                        for (int i = 0; i < baseServers.size(); i++) {
                            if (baseServers.get(i).getIp().equals(selectedServerIp)) {
                                selectServerAt(i);
                            }
                        }

                        if (PrefsUtils.getBooleanPref("keyConnectOnStartup", false, activity)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onConnectClicked();
                                }
                            }, 250);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // The flag is cleared on every path, including the start-action path, so later view
        // creations skip the startup selection.
        try {
            ((NavigationActivity) activity).startupSelectionPending = false;
        } catch (Exception e) {
        }

        // Runs after all selection code. disconnectIfInactive stops the VPN if no level is active,
        // and restoreConnectionState then sets the buttons from the stored keys.
        App.restartLevelTimer();
        disconnectIfInactive();
        restoreConnectionState();
    }

    /**
     * Called when level status changes. It refreshes the badge and balance, and clears the stored
     * connection if the level no longer covers the active server, then updates the two level rows.
     * For example, an active FREE server whose base level ended, with pro inactive, is reset.
     */
    @Override
    public void onStatusChanged() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdsCount();
                    updateCoinCount();
                    boolean isBaseActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
                    boolean isProActive = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
                    String activeServerJson = PrefsUtils.getStringPref("keyActiveServer", "", activity);
                    if (!activeServerJson.isEmpty()) {
                        List<DashboardServer> servers = ServerStorage.loadDashboardServers(activity);
                        for (Server server : servers) {
                            // && binds tighter than ||: a PRO server without pro, or a FREE server
                            // with neither level active.
                            if (activeServerJson.contains(server.getIp()) && (server.getStatus() == Status.PRO && !isProActive || server.getStatus() == Status.FREE && !isBaseActive && !isProActive)) {
                                resetActiveServer();
                            }
                        }
                    }
                    levels.get(0).setStatus(isBaseActive);
                    levels.get(1).setStatus(isProActive);
                    levelAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            Log.e("sasas", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Stops the VPN, shows the connect button and refreshes both level rows from the stored flags.
     */
    @Override
    public void onConnectionChanged() {
        stopVpn();
        showConnectButton();
        try {
            boolean isProActive = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
            boolean isBaseActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
            levels.get(0).setStatus(isBaseActive);
            levels.get(1).setStatus(isProActive);
            levelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // configJson is only filled in connectToServer after the config loads. A denied
        // permission, another request code, or an empty config cancels the animation, clears the
        // stored connection and reverts to the connect button.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && !TextUtils.isEmpty(configJson)) {
            try {
                // The stored config is handed to the OpenVPN API together with two nulls. A
                // RemoteException is reported through onConnectError, which clears the stored
                // connection.
                de.blinkt.openvpn.core.OpenVpnApi.startVpn(activity, configJson, null, null);
            } catch (RemoteException e) {
                Log.e("onActivityResult", e.toString());
                onConnectError(e.toString());
            }
        } else {
            try {
                // connectTimer can be null if no animation was started. The resulting exception is
                // ignored so the label and stored state are still reset.
                connectTimer.cancel();
            } catch (Exception e) {
            }
            try {
                disconnectView.setText(R.string.disconnect);
                resetActiveServer();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Blocking network work that must run off the main thread; selectNearestServer calls it from a
     * worker thread. A fresh list is loaded and measured one server at a time, and a host that
     * cannot be resolved keeps its loaded ping value.
     */
    void pingAllServers() {
        LatencyMeter latencyMeter = new LatencyMeter();
        pingedServers = ServerStorage.loadServersByStatus(true, activity);
        for (int i = 0; i < pingedServers.size(); i++) {
            try {
                pingedServers.get(i).setPing(latencyMeter.measureLatency(pingedServers.get(i).getIp()));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < pingedServers.size(); i++) {
            // A ping of 0 means no usable result, so it is set to 999 to rank behind any real
            // measurement under 999 ms.
            if (pingedServers.get(i).getPing() == 0) {
                pingedServers.get(i).setPing(999.0F);
            }
        }
    }

    /**
     * Copies each measured ping onto the entry in baseServers with the same IP, then shows the
     * lowest-ping server. Entries with no measured counterpart keep their old ping, and on equal
     * pings the first in list order is chosen.
     */
    void selectNearestFromPings() {
        try {
            for (int j = 0; j < pingedServers.size(); j++) {
                for (int i = 0; i < baseServers.size(); i++) {
                    if (pingedServers.get(j).getIp().equals(baseServers.get(i).getIp())) {
                        baseServers.get(i).setPing(pingedServers.get(j).getPing());
                    }
                }
            }
            float minPing = Float.MAX_VALUE;
            int pos = 0;
            for (int i = 0; i < baseServers.size(); i++) {
                if (baseServers.get(i).getPing() < minPing) {
                    minPing = baseServers.get(i).getPing();
                    pos = i;
                }
            }
            // An empty list makes get(0) throw, so nothing is shown and the exception is only
            // logged.
            showSelectedServer(baseServers.get(pos));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
