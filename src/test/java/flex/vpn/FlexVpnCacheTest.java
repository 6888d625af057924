/*
 * Calls each FlexVpnCache loader against the test server held by AppTestBase and checks what it
 * stores through PrefsUtils and PrefsStore. A recorder callback writes "ok " or "fail " into
 * calls, which the tests clear between calls. The failure paths come from re-pointing the API at
 * an address with no server behind it, or from asking for data the server refuses; each shows what
 * a failed call leaves stored. The retry tests step canRetry and canRetryIfForced through the
 * reserve URLs and watch App.apiService being rebuilt. The retry count is static and shared, so
 * setUp resets it before each test.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import flex.vpn.callback.ConnectionCallback;
import flex.vpn.data.api.ApiService;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.ServerStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each FlexVpnCache call against the server, what it stores, its error path; the retry rules. */
public class FlexVpnCacheTest extends AppTestBase {
    /**
     * A localhost address on port 1, where nothing is expected to listen, so calls sent there take
     * their failure path.
     */
    static final String DEAD = "https://localhost:1/api/";
    final Context context = App.appContext;
    /** The callbacks one call made, in order: "ok" and "fail". */
    final StringBuilder calls = new StringBuilder();
    /**
     * One shared recorder per test; tests call setLength(0) before the next call so each assertion
     * sees only that call's answers.
     */
    final ConnectionCallback callback = recorder(calls);

    /** A callback that writes each answer into the given record. */
    private static ConnectionCallback recorder(StringBuilder record) {
        // Each answer is appended with a trailing space, so two answers would read "ok ok " and
        // break the exact comparisons.
        return new ConnectionCallback() {
            @Override
            public void onSuccess() {
                record.append("ok ");
            }

            @Override
            public void onFailure() {
                record.append("fail ");
            }
        };
    }

    @Before
    public void setUp() {
        // The retry count persists across tests because it is static; resetting it starts every
        // test at the first attempt.
        FlexVpnCache.resetRetryCount();
    }

    private void pointAtDeadServer() {
        // After these two steps the loaders' calls fail, as the failure checks below show.
        App.getInstance().setLastUrl(DEAD);
        App.initApi();
    }

    private void waitForCallback() {
        // This returns on the first answer and does not check for a second; settle is used where
        // the lack of an answer matters.
        waitFor(() -> calls.length() > 0);
    }

    /** Lets a call that makes no callback answer (real time, network answers arrive on the main looper). */
    private static void settle() throws InterruptedException {
        // 150 rounds of 10 ms give about 1.5 s of real time, idling the main looper each round so
        // any late answer is delivered before the test asserts.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String pref(String key) {
        return PrefsUtils.getStringPref(key, "", context);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void canRetryFirstOnTheSameUrlThenOnlyBySwitchingToTheNextReserveUrl() {
        // The reserve list is stored as JSON with a "urls" array; the current URL starts as the
        // first entry.
        String a = "https://a.test/api/", b = "https://b.test/api/";
        PrefsUtils.putStringPref("keyReserveUrls", "{\"urls\":[\"" + a + "\",\"" + b + "\"]}", context);
        App.getInstance().setLastUrl(a);
        ApiService api = App.apiService;
        // The first retry stays on the current URL and keeps the same ApiService object.
        assertTrue(FlexVpnCache.canRetry());
        assertEquals(a, App.getInstance().getLastUrl());
        assertSame(api, App.apiService);
        // The second retry moves on to the next reserve URL and builds a new ApiService.
        assertTrue(FlexVpnCache.canRetry());
        assertEquals(b, App.getInstance().getLastUrl());
        assertNotSame(api, App.apiService);
        // The app's own url is always added last.
        assertTrue(FlexVpnCache.canRetryIfForced(false));
        assertEquals(ApiService.BASE_URL, App.getInstance().getLastUrl());
        // After the app's own URL nothing is left: both checks refuse and the last URL stays
        // unchanged.
        assertFalse(FlexVpnCache.canRetry());
        assertFalse(FlexVpnCache.canRetryIfForced(true));
        assertEquals(ApiService.BASE_URL, App.getInstance().getLastUrl());
    }

    @Test
    public void canRetryIfForcedRebuildsTheApiOnTheFirstAttemptOnlyWhenAsked() {
        // No reserve list is stored here, so only the first attempt is allowed; the flag decides
        // whether that attempt rebuilds the API.
        ApiService api = App.apiService;
        assertTrue(FlexVpnCache.canRetryIfForced(false));
        assertSame(api, App.apiService);
        FlexVpnCache.resetRetryCount();
        assertTrue(FlexVpnCache.canRetryIfForced(true));
        assertNotSame(api, App.apiService);
        // The rebuilt API is still on the test server's address, so forcing rebuilds the client
        // without changing the URL.
        assertEquals(server.baseUrl(), App.getInstance().getLastUrl());
        // No reserve url left.
        assertFalse(FlexVpnCache.canRetryIfForced(true));
    }

    @Test
    public void loadServersStoresTheListAndItsTime() {
        // The time is taken before the call so the stored update time can be checked as not
        // earlier than it.
        long before = System.currentTimeMillis();
        FlexVpnCache.loadServers(context, callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertTrue(pref("keyServers").contains("\"name\":\"France, Paris\""));
        // Each stored server carries its flag URL under the test server's base address, as the
        // server answered it.
        assertTrue(pref("keyServers").contains("\"flag_url\":\"" + server.baseUrl() + "flags/fr.png\""));
        assertTrue(PrefsUtils.getLongPref("keyUpdateServerInterval", 0L, context) >= before);

        calls.setLength(0);
        // Blanking the list first shows that the failing call below writes nothing.
        PrefsUtils.putStringPref("keyServers", "", context);
        pointAtDeadServer();
        FlexVpnCache.loadServers(context, callback);
        waitForCallback();
        assertEquals("fail ", calls.toString());
        assertEquals("", pref("keyServers"));
        // The failing call leaves the shared retry count at 2, the same value the failing
        // loadConfig below leaves.
        assertEquals(2, App.retryCount);
    }

    @Test
    public void loadServersCalledAgainAnswersOnlyTheLaterCaller() throws Exception {
        // Two loadServers calls in a row: only the later callback answers. settle then gives the
        // earlier call time to answer, so its empty record is meaningful.
        StringBuilder earlier = new StringBuilder();
        FlexVpnCache.loadServers(context, recorder(earlier));
        FlexVpnCache.loadServers(context, callback);
        waitForCallback();
        settle();
        assertEquals("ok ", calls.toString());
        assertEquals("", earlier.toString());
    }

    @Test
    public void storedDataWithoutAListReadsAsAnEmptyOne() {
        // "{}" is valid JSON without a "urls" array; with it, hasNextUrl finds no reserve URL and
        // the dashboard server list comes back empty.
        PrefsUtils.putStringPref("keyReserveUrls", "{}", context);
        assertFalse(App.getInstance().hasNextUrl());
        assertTrue(ServerStorage.loadDashboardServers(context).isEmpty());
    }

    @Test
    public void loadAdSettingsStoresTheSettingsInBothStores() {
        // minVersion is set on the server so the stored float can be traced to the server's
        // answer.
        server.minVersion = 1.5f;
        FlexVpnCache.loadAdSettings(context, callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        // The settings land in two stores: these keys are read from PrefsStore, the next ones from
        // PrefsUtils, each where the loader writes it.
        assertEquals(1.5f, PrefsStore.getFloatPref("keyAdsMinVersion", 0f, context), 0);
        assertEquals("127.0.0.3", PrefsStore.getStringPref("keyAdsStartProServer", "", context));
        assertEquals("127.0.0.2", pref("keyBaseServerMinClientsIp"));
        assertEquals(720, PrefsUtils.getIntPref("keyAdsResetTime", 0, context));
        assertEquals(8, PrefsUtils.getIntPref("keyVideoAdsHits", 0, context));
        // The null default means the "" result shows the key was written as an empty string, not
        // left absent.
        assertEquals("", PrefsStore.getStringPref("keyAdsFip", null, context));

        calls.setLength(0);
        // One setting is blanked so the failure check can show that nothing was written again.
        PrefsStore.putStringPref("keyAdsStartProServer", "", context);
        pointAtDeadServer();
        FlexVpnCache.loadAdSettings(context, callback);
        waitForCallback();
        assertEquals("fail ", calls.toString());
        assertEquals("", PrefsStore.getStringPref("keyAdsStartProServer", "", context));
    }

    @Test
    public void loadConfigStoresTheServersConfigAndFailsForAnUnknownIp() {
        FlexVpnCache.loadConfig(context, "127.0.0.4", callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertTrue(pref("keyActiveServerConfig").contains("remote 127.0.0.4 1194 udp"));

        calls.setLength(0);
        // An IP unknown to the server fails, and the config stored by the earlier call is kept.
        FlexVpnCache.loadConfig(context, "10.9.9.9", callback);
        waitForCallback();
        assertEquals("fail ", calls.toString());
        assertEquals(2, App.retryCount);
        assertTrue(pref("keyActiveServerConfig").contains("remote 127.0.0.4 1194 udp"));
    }

    @Test
    public void loadUserInfoStoresTheUserAndKeepsAnActivatedInviteFlag() {
        user().points = 1234;
        user().level = "pro";
        // The level ends 30 minutes from now (30 × 60000 ms), which the loader stores as 30
        // minutes left.
        user().levelEnd = System.currentTimeMillis() + 30 * 60000;
        FlexVpnCache.loadUserInfo(context, callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertEquals(1234, PrefsUtils.getIntPref("keyPointsCount", 0, context));
        assertEquals(user().invite, pref("keyUserInviteCode"));
        assertTrue(PrefsUtils.getBooleanPref("keyProLevelIsActive", false, context));
        assertFalse(PrefsUtils.getBooleanPref("keyBaseLevelIsActive", true, context));
        assertEquals(30, PrefsUtils.getIntPref("keyActiveLevelTimeLeft", 0, context));
        // invite_activ 0 leaves a stored activation as it is.
        assertFalse(PrefsUtils.getBooleanPref("keyInviteCodeActive", false, context));
        // The local flag is set by hand; reloading while the server still reports the invite as
        // not activated leaves it true.
        PrefsUtils.putBooleanPref("keyInviteCodeActive", true, context);
        calls.setLength(0);
        FlexVpnCache.loadUserInfo(context, callback);
        waitForCallback();
        assertTrue(PrefsUtils.getBooleanPref("keyInviteCodeActive", false, context));
    }

    @Test
    public void changePointsStoresTheNewBalanceOnlyWhenAccepted() {
        // The user's 100 points plus 250 give 350, stored locally and held by the server alike.
        FlexVpnCache.changePoints(context, 250, callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertEquals(350, PrefsUtils.getIntPref("keyPointsCount", 0, context));
        assertEquals(350, user().points);

        calls.setLength(0);
        // Taking 1000 from 350 is refused: the callback still reports ok, but the stored balance
        // stays 350.
        FlexVpnCache.changePoints(context, -1000, callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertEquals(350, PrefsUtils.getIntPref("keyPointsCount", 0, context));
    }

    @Test
    public void enterCodeAcceptedNotFoundAndAlreadyActivated() {
        // An unknown code fails with the not-found toast and leaves the invite flag unset.
        FlexVpnCache.enterCode("0000000", context, callback);
        waitForCallback();
        assertEquals("fail ", calls.toString());
        assertEquals(context.getString(R.string.invite_code_not_found), toast());
        assertFalse(PrefsUtils.getBooleanPref("keyInviteCodeActive", false, context));

        calls.setLength(0);
        // A valid code from another user succeeds; the stored balance becomes 10100 and the invite
        // flag is set.
        FlexVpnCache.enterCode(server.user("friend").invite, context, callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertEquals(context.getString(R.string.invitation_code_successfully_activated), toast());
        assertEquals(10100, PrefsUtils.getIntPref("keyPointsCount", 0, context));
        assertTrue(PrefsUtils.getBooleanPref("keyInviteCodeActive", false, context));

        calls.setLength(0);
        // The flag is cleared locally before a second code is tried; the refusal as already
        // activated sets it true again, so the flag is true even though this call failed.
        PrefsUtils.putBooleanPref("keyInviteCodeActive", false, context);
        FlexVpnCache.enterCode(server.user("other").invite, context, callback);
        waitForCallback();
        assertEquals("fail ", calls.toString());
        assertEquals(context.getString(R.string.invite_code_already_activated), toast());
        assertTrue(PrefsUtils.getBooleanPref("keyInviteCodeActive", false, context));
    }

    @Test
    public void changeLevelStoresTheLevelAndARefusedOneNothing() throws Exception {
        // With 1500 points the basic level is granted, leaving 500, so it costs 1000 here and
        // gives 720 minutes.
        user().points = 1500;
        FlexVpnCache.changeLevel(context, "basic", callback);
        waitForCallback();
        assertEquals("ok ", calls.toString());
        assertEquals(500, PrefsUtils.getIntPref("keyPointsCount", 0, context));
        assertTrue(PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, context));
        assertFalse(PrefsUtils.getBooleanPref("keyProLevelIsActive", true, context));
        assertEquals(720, PrefsUtils.getIntPref("keyActiveLevelTimeLeft", 0, context));

        calls.setLength(0);
        // Pro with 500 points left is refused: the callback fails and the points and level flags
        // stay as they were, on the server and locally.
        FlexVpnCache.changeLevel(context, "pro", callback);
        waitForCallback();
        assertEquals("fail ", calls.toString());
        assertEquals(500, user().points);
        assertEquals(500, PrefsUtils.getIntPref("keyPointsCount", 0, context));
        assertFalse(PrefsUtils.getBooleanPref("keyProLevelIsActive", true, context));
    }
}
