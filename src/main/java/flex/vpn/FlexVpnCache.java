/*
 * Sends the app's Retrofit requests for servers, ad settings, a VPN config, user info, points,
 * invite codes and level changes. It writes each successful result into shared preferences and
 * reports through a ConnectionCallback. Each loader cancels its previous in-flight call of the
 * same kind, kept in a static field, and enqueues a new one. After a failed response, an exception
 * or a network failure, it asks canRetry or canRetryIfForced whether to call itself again. Those
 * methods count attempts in App.retryCount, which all loaders share. Past the first attempt, a
 * retry is granted only by rotating App to its next reserve url and rebuilding the API.
 */
package flex.vpn;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import de.blinkt.openvpn.core.OpenVPNService;

import flex.vpn.entity.AdSettings;
import flex.vpn.entity.ChangeLevelResponse;
import flex.vpn.entity.ChangePointsResponse;
import flex.vpn.entity.EnterCodeResponse;
import flex.vpn.entity.Server;
import flex.vpn.entity.ServerConfig;
import flex.vpn.entity.UserBaseInfo;
import flex.vpn.entity.UserResponse;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.config.ConfigFiles;
import flex.vpn.config.ConfigPaths;
import flex.vpn.util.PrefsUtils;

import java.util.List;

import retrofit2.Response;

public class FlexVpnCache {
    /**
     * Each field holds the latest call of its kind so the next request can cancel it. They start
     * null, so the first cancel throws NullPointerException, which the empty catch swallows.
     */
    static retrofit2.Call<UserResponse> userInfoCall;
    static retrofit2.Call<List<Server>> serversCall;
    static retrofit2.Call<AdSettings> adSettingsCall;
    static retrofit2.Call<ServerConfig> serverConfigCall;
    static retrofit2.Call<ChangePointsResponse> changePointsCall;
    static retrofit2.Call<EnterCodeResponse> enterCodeCall;
    static retrofit2.Call<ChangeLevelResponse> changeLevelCall;

    /**
     * Called by several loaders after a handled response so that the next failure again gets its
     * free first retry. changePoints never calls it.
     */
    public static void resetRetryCount() {
        App.retryCount = 0;
    }
    public static boolean canRetry() {
        // the first attempt may always retry, later ones only by switching to the next reserve url
        boolean res = false;
        // Any exception from App makes the method return false without raising the counter.
        try {
            // Trace: with the count at 0 the result is true and the count becomes 1. With the
            // count at 1 or more, the result is true only if another reserve url exists; the url
            // is rotated and the API rebuilt before returning.
            if (App.retryCount < 1) {
                res = true;
            } else {
                if (App.retryCount >= 1) {
                    if (App.getInstance().hasNextUrl()) {
                        Log.w("log", "canRetryRequest: reserveOn");
                        App.getInstance().rotateUrl();
                        // The API is rebuilt before returning true, so the recursive loader call
                        // that follows builds its request against the new url.
                        App.initApi();
                        res = true;
                    }
                }
            }
            // The counter rises even when false is returned. Once the urls run out, every later
            // call keeps returning false until resetRetryCount runs.
            App.retryCount++;
        } catch (Exception e) {

        }
        return res;
    }
    /**
     * Behaves like canRetry, except that on the first attempt it can also rebuild the API on the
     * current url, without rotating, when restartApi is true.
     */
    public static boolean canRetryIfForced(boolean restartApi) {
        // the first attempt may always retry, later ones only by switching to the next reserve url
        boolean res = false;
        try {
            if (App.retryCount >= 1) {
                if (App.getInstance().hasNextUrl()) {
                    Log.w("log", "canRetryRequest: reserveOn");
                    App.getInstance().rotateUrl();
                    App.initApi();
                    res = true;
                }
            } else {
                // This gives the first retry a fresh API instance while keeping the same url.
                // Later retries still need a reserve url.
                if (restartApi) {
                    App.initApi();
                }
                res = true;
            }
            App.retryCount++;
        } catch (Exception e) {

        }
        return res;
    }
    /**
     * Looks for a running service whose fully qualified class name equals OpenVPNService's. It
     * returns false when no entry matches.
     */
    public static boolean isVpnServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list of running services, with no size limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OpenVPNService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
    public static void loadServers(final Context context, final flex.vpn.callback.ConnectionCallback callback) {
        try {
            // Cancelling the older call makes its onFailure see isCanceled, so it neither retries
            // nor reports. Only the newest request drives the callback.
            serversCall.cancel();
        } catch (Exception e) {

        }
        // App.apiService is read anew on each call, so a retry uses whatever API canRetry has just
        // rebuilt.
        serversCall = App.apiService.loadServers();
        serversCall.enqueue(new retrofit2.Callback<List<Server>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Server>> call, Response<List<Server>> response) {
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            loadServers(context, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        // The parsed list is serialized back to JSON with a fresh Gson and stored
                        // as one string under keyServers.
                        String data = new com.google.gson.GsonBuilder().create().toJson(response.body());
                        PrefsUtils.putStringPref("keyServers", data, context);
                        // Records when the server list was last refreshed, in milliseconds since
                        // the epoch.
                        PrefsUtils.putLongPref("keyUpdateServerInterval", System.currentTimeMillis(), context);
                        // onSuccess runs before the counter is reset. If it throws, the catch
                        // below treats that as a failure and may retry the request.
                        callback.onSuccess();
                        resetRetryCount();
                    }
                } catch (Exception ignore) {
                    // Reached when reading the response or running the callback throws. It follows
                    // the same retry-then-fail path as an unsuccessful status.
                    if (canRetry()) {
                        loadServers(context, callback);
                    } else {
                        callback.onFailure();
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<List<Server>> call, Throwable t) {
                try {
                    // A call cancelled by a newer loadServers calls neither callback method.
                    if (!call.isCanceled()) {
                        if (canRetry()) {
                            loadServers(context, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Fetches the ad settings and copies each field into preferences. The values are split between
     * PrefsStore, which uses the "flexVPN" file, and PrefsUtils.
     */
    public static void loadAdSettings(final Context context, final flex.vpn.callback.ConnectionCallback callback) {
        try {
            adSettingsCall.cancel();
        } catch (Exception e) {

        }
        adSettingsCall = App.apiService.settings();
        adSettingsCall.enqueue(new retrofit2.Callback<AdSettings>() {
            @Override
            public void onResponse(retrofit2.Call<AdSettings> call, Response<AdSettings> response) {
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            // Logs the HTTP status of the failed attempt before retrying.
                            Log.e("qqqq", "code " + response.code());
                            loadAdSettings(context, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        // A null body makes the next line throw. The outer catch then retries or
                        // reports failure.
                        AdSettings settings = response.body();
                        Log.w("log", "onResponse: save" + settings.getKey());
                        PrefsStore.putFloatPref("keyAdsMinVersion", settings.getMinVersion(), context);
                        PrefsStore.putIntPref("keyAdsConnect", settings.getConnectAds(), context);
                        PrefsStore.putIntPref("keyAdsConnectDay", settings.getConnectAdsDay(), context);
                        PrefsStore.putStringPref("keyAdsStartProServer", settings.getStartProServer(), context);
                        // The start-server values are stored twice: here through PrefsStore and
                        // again below through PrefsUtils under the MinClientsIp keys.
                        PrefsStore.putStringPref("keyAdsStartBaseServer", settings.getStartFreeServer(), context);
                        PrefsUtils.putIntPref("keyVideoAdsHits", settings.getVideoAdsHits(), context);
                        PrefsUtils.putIntPref("keyVideoAdsTimer", settings.getVideoAdsTimer(), context);
                        PrefsUtils.putIntPref("keyBannerAdsHits", settings.getBannerAdsHits(), context);
                        PrefsUtils.putIntPref("keyBannerAdsTimer", settings.getBannerAdsTimer(), context);
                        PrefsUtils.putIntPref("keyAdsResetTime", settings.getResetTime(), context);
                        PrefsStore.putStringPref("keyAdsMethod", settings.getMethod(), context);
                        PrefsStore.putStringPref("keyAdsKey", settings.getKey(), context);
                        PrefsUtils.putStringPref("keyBaseServerMinClientsIp", settings.getStartFreeServer(), context);
                        PrefsUtils.putStringPref("keyProServerMinClientsIp", settings.getStartProServer(), context);
                        // A null or empty value is stored as an empty string, so the key always
                        // holds a non-null string.
                        PrefsStore.putStringPref("keyAdsFip", settings.getFip()!=null && !settings.getFip().isEmpty() ? settings.getFip() : "", context);
                        // Here the counter is reset before the callback runs, unlike in
                        // loadServers.
                        resetRetryCount();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } catch (Exception e) {
                    if (canRetry()) {
                        loadAdSettings(context, callback);
                    } else {
                        callback.onFailure();
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<AdSettings> call, Throwable t) {
                try {
                    // t.getMessage() may be null; string concatenation then writes "null" into the
                    // log.
                    Log.e("qqqq", t.getMessage()+"___ " + t.getCause());
                    if (!call.isCanceled()) {
                        // Unlike the other loaders, a network failure here uses
                        // canRetryIfForced(true). The first failure rebuilds the API on the same
                        // url before retrying.
                        if (canRetryIfForced(true)) {
                            loadAdSettings(context, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * The config path comes from serverIp and App.appContext, not from the context passed in. That
     * context is used only for storing the result.
     */
    public static void loadConfig(final Context context, final String serverIp, final flex.vpn.callback.ConnectionCallback callback) {
        try {
            serverConfigCall.cancel();
        } catch (Exception e) {

        }
        // The server ip is first mapped to a file name, which is then turned into the path sent in
        // the request.
        String fileName = ConfigPaths.getFileName(App.appContext, serverIp);
        String configPath = ConfigFiles.getConfigPath(App.appContext, fileName);
        // The config is requested by that path through the current API instance.
        serverConfigCall = App.apiService.loadConfig(configPath);
        serverConfigCall.enqueue(new retrofit2.Callback<ServerConfig>() {
            @Override
            public void onResponse(retrofit2.Call<ServerConfig> call, final Response<ServerConfig> response) {
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            loadConfig(context, serverIp, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        // Only the config text from the body is stored, under
                        // keyActiveServerConfig. A null body throws here and goes to the catch.
                        PrefsUtils.putStringPref("keyActiveServerConfig", response.body().getConfig(), context);
                        // The null check exists only on this success path. The failure paths call
                        // onFailure on the callback directly.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        resetRetryCount();
                    }
                } catch (Exception e) {
                    if (canRetry()) {
                        loadConfig(context, serverIp, callback);
                    } else {
                        callback.onFailure();
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ServerConfig> call, final Throwable t) {
                try {
                    if (!call.isCanceled()) {
                        if (canRetry()) {
                            loadConfig(context, serverIp, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Stores a list in the same JSON form that loadServers writes under keyServers. It does not
     * update the keyUpdateServerInterval timestamp.
     */
    public static void saveServers(List<Server> list, Context context) {
        String data = new com.google.gson.GsonBuilder().create().toJson(list);
        PrefsUtils.putStringPref("keyServers", data, context);
    }
    public static void loadUserInfo(final Context context, final flex.vpn.callback.ConnectionCallback callback) {
        try {
            userInfoCall.cancel();
        } catch (Exception e) {

        }
        // Like the other loaders, a retry calls this method again, which cancels this call and
        // builds a fresh one.
        userInfoCall = App.apiService.getUserInfo();
        userInfoCall.enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserResponse> call, final Response<UserResponse> response) {
                // If resp itself or code outside the per-field blocks throws, the outer catch
                // retries as a failed response does, then calls onFailure.
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            loadUserInfo(context, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        UserResponse resp = response.body();
                        // user may be null. Each getter below would then throw inside its own try,
                        // and that block's fallback value is stored instead.
                        UserBaseInfo user = resp.getUser();
                        try {
                            PrefsUtils.putIntPref("keyPointsCount", user.getPoints(), context);
                        } catch (Exception e) {
                            // A missing or failing points value is stored as 0 rather than keeping
                            // the old count.
                            PrefsUtils.putIntPref("keyPointsCount", 0, context);
                        }
                        try {
                            PrefsUtils.putStringPref("keyUserInviteCode", user.getInvite(), context);
                        } catch (Exception e) {
                            // When the invite code cannot be read, this fixed string is stored in
                            // its place.
                            PrefsUtils.putStringPref("keyUserInviteCode", "1234567", context);
                        }
                        try {
                            // Only the exact value "pro" sets this flag. With any other level
                            // value, both the pro and basic flags end up false.
                            PrefsUtils.putBooleanPref("keyProLevelIsActive", user.getLevel() != null && user.getLevel().equals("pro"), context);
                        } catch (Exception e) {
                            PrefsUtils.putBooleanPref("keyProLevelIsActive", false, context);
                        }
                        try {
                            PrefsUtils.putBooleanPref("keyBaseLevelIsActive", user.getLevel() != null && user.getLevel().equals("basic"), context);
                        } catch (Exception e) {
                            PrefsUtils.putBooleanPref("keyBaseLevelIsActive", false, context);
                        }
                        try {
                            // The flag is written only when the value is 1. Any other value leaves
                            // the previously stored flag unchanged, so a true flag stays true;
                            // only an exception writes false.
                            if (user.getInviteActive() == 1) {
                                PrefsUtils.putBooleanPref("keyInviteCodeActive", user.getInviteActive() == 1, context);
                            }
                        } catch (Exception e) {
                            PrefsUtils.putBooleanPref("keyInviteCodeActive", false, context);
                        }
                        try {
                            // The time left is stored next to the start time written below, so it
                            // counts from the moment this response was handled.
                            PrefsUtils.putIntPref("keyActiveLevelTimeLeft", user.getTimeActiveLevelLeft(), context);
                        } catch (Exception e) {
                            PrefsUtils.putIntPref("keyActiveLevelTimeLeft", 0, context);
                        }
                        // This stamp is written even when the time-left value fell back to 0.
                        PrefsUtils.putLongPref("keyActiveLevelTimeStart", System.currentTimeMillis(), context);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        resetRetryCount();
                    }
                } catch (Exception e) {
                    if (canRetry()) {
                        loadUserInfo(context, callback);
                    } else if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<UserResponse> call, final Throwable t) {
                try {
                    // A call cancelled by a newer request calls neither callback method.
                    if (!call.isCanceled()) {
                        if (canRetry()) {
                            loadUserInfo(context, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * The points change is sent again unchanged on every retry; a change the server has answered
     * is not sent again.
     */
    public static void changePoints(final Context context, final int points, final flex.vpn.callback.ConnectionCallback callback) {
        try {
            changePointsCall.cancel();
        } catch (Exception e) {

        }
        // The points value is sent in the request as given; the reply decides what is stored.
        changePointsCall = App.apiService.changeUserPoints(points);
        changePointsCall.enqueue(new retrofit2.Callback<ChangePointsResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ChangePointsResponse> call, Response<ChangePointsResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            changePoints(context, points, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        ChangePointsResponse resp = response.body();
                        // The stored count changes only when the status is 1 and the returned
                        // points are 0 or more. Otherwise the old count stays, yet onSuccess is
                        // still called below.
                        if (resp.getStatus() == 1 && resp.getPoints() >= 0) {
                            PrefsUtils.putIntPref("keyPointsCount", resp.getPoints(), context);
                        }
                        // No resetRetryCount here, so the counter keeps whatever value the retries
                        // left it at.
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    // Because of the short-circuit, an exception while handling a successful
                    // response, such as a null body, goes straight to onFailure without retrying
                    // and without touching the counter.
                    if (!response.isSuccessful() && canRetry()) {
                        changePoints(context, points, callback);
                    } else {
                        callback.onFailure();
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ChangePointsResponse> call, Throwable t) {
                try {
                    if (!call.isCanceled()) {
                        if (canRetry()) {
                            changePoints(context, points, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Submits an invite code. It stores the returned points, sets the invite-active flag when the
     * code was accepted or had already been activated, shows a toast for the known outcomes and
     * reports through the callback.
     */
    public static void enterCode(final String inviteCode, final Context context, final ConnectionCallback callback) {
        try {
            enterCodeCall.cancel();
        } catch (Exception e) {

        }
        enterCodeCall = App.apiService.enterCode(inviteCode);
        enterCodeCall.enqueue(new retrofit2.Callback<EnterCodeResponse>() {
            @Override
            public void onResponse(retrofit2.Call<EnterCodeResponse> call, Response<EnterCodeResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            enterCode(inviteCode, context, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        EnterCodeResponse resp = response.body();
                        try {
                            // The points are stored whatever the status is. A missing or failing
                            // value is stored as 0.
                            PrefsUtils.putIntPref("keyPointsCount", resp.getPoints(), context);
                        } catch (Exception e) {
                            PrefsUtils.putIntPref("keyPointsCount", 0, context);
                        }
                        // Example: status 1 shows the success toast and sets the flag. An error
                        // containing "is already activated" sets the flag too, but reports
                        // failure. An error containing "not found" only shows a toast and reports
                        // failure. Any other result just reports failure.
                        if (resp.getStatus() == 1) {
                            PrefsUtils.putBooleanPref("keyInviteCodeActive", true, context);
                            Toast.makeText(context, R.string.invitation_code_successfully_activated, Toast.LENGTH_SHORT).show();
                        } else if (resp.getError() != null && resp.getError().contains("is already activated")) {
                            // Exceptions from the callback are swallowed here, so the toast and
                            // the flag below still run.
                            try {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            } catch (Exception e) {

                            }
                            Toast.makeText(context, R.string.invite_code_already_activated, Toast.LENGTH_SHORT).show();
                            PrefsUtils.putBooleanPref("keyInviteCodeActive", true, context);
                        } else if (resp.getError() != null && resp.getError().contains("not found")) {
                            Toast.makeText(context, R.string.invite_code_not_found, Toast.LENGTH_SHORT).show();
                            try {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            } catch (Exception e) {

                            }
                        }
                        // Only an accepted code reports success; a rejected one has reported
                        // onFailure above.
                        if (callback != null && resp.getStatus() == 1) {
                            callback.onSuccess();
                        }
                        // The counter is reset once any body has been handled, whether the code
                        // was accepted or rejected.
                        resetRetryCount();
                    }
                } catch (Exception e) {
                    // A null body, or an exception thrown by a toast or the points getter, lands
                    // here and retries the whole request.
                    if (canRetry()) {
                        enterCode(inviteCode, context, callback);
                    } else {
                        callback.onFailure();
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<EnterCodeResponse> call, Throwable t) {
                try {
                    if (!call.isCanceled()) {
                        if (canRetry()) {
                            enterCode(inviteCode, context, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Asks the server to switch the user's level. On status 1 it stores the returned points, level
     * flags and time left.
     */
    public static void changeLevel(final Context context, final String level, final ConnectionCallback callback) {
        try {
            changeLevelCall.cancel();
        } catch (Exception e) {

        }
        // The level string is sent as given, and each retry resends the same value.
        changeLevelCall = App.apiService.changeUserLevel(level);
        changeLevelCall.enqueue(new retrofit2.Callback<ChangeLevelResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ChangeLevelResponse> call, Response<ChangeLevelResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        if (canRetry()) {
                            changeLevel(context, level, callback);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        ChangeLevelResponse resp = response.body();
                        // If the status is not 1, onFailure is called and the retry count is not
                        // reset.
                        if (resp.getStatus() == 1) {
                            PrefsUtils.putIntPref("keyPointsCount", resp.getPoints(), context);
                            // Any level other than "basic" counts as pro, so these two flags are
                            // always opposite. In loadUserInfo, by contrast, an unknown level
                            // clears both.
                            PrefsUtils.putBooleanPref("keyBaseLevelIsActive", resp.getLevel().equals("basic"), context);
                            PrefsUtils.putBooleanPref("keyProLevelIsActive", !resp.getLevel().equals("basic"), context);
                            try {
                                // The start time is stamped before the time left is stored, so
                                // both describe the same moment.
                                PrefsUtils.putLongPref("keyActiveLevelTimeStart", System.currentTimeMillis(), context);
                                try {
                                    PrefsUtils.putIntPref("keyActiveLevelTimeLeft", resp.getTimeLeftMin(), context);
                                } catch (Exception e) {
                                    // A time left that cannot be read is stored as 0 while the
                                    // start stamp stays in place.
                                    PrefsUtils.putIntPref("keyActiveLevelTimeLeft", 0, context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            resetRetryCount();
                        } else if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    // A null body or a null level throws before any flag is written, so this path
                    // retries the request.
                    if (canRetry()) {
                        changeLevel(context, level, callback);
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ChangeLevelResponse> call, Throwable t) {
                try {
                    // Cancelled calls are ignored; only the newest level change reports through
                    // the callback.
                    if (!call.isCanceled()) {
                        if (canRetry()) {
                            changeLevel(context, level, callback);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
