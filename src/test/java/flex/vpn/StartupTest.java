/*
 * Tests app start: splash to dashboard with points and stored preferences, the two-hour reload
 * rule for the server list, the update dialog, the NoInternetDialog once retries run out, and the
 * switch to the next reserve URL. setUp resets the retry count before each test.
 * restoreRemoteConfig points remoteconfig.url back at the test server's port, because one test
 * aims it at a dead address.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import flex.vpn.ui.dashboard.DashboardFragment;
import flex.vpn.ui.dialogs.NoInternetDialog;
import flex.vpn.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start: splash -> dashboard, update dialog, NoInternetDialog, and the next reserve URL. */
public class StartupTest extends AppTestBase {
    /**
     * Port 1 on localhost is used as an address whose requests fail.
     */
    static final String DEAD = "https://localhost:1/api/";

    @Before
    public void setUp() {
        // A fresh retry count lets the server-down test run out of retries from the start.
        FlexVpnCache.resetRetryCount();
    }

    @After
    public void restoreRemoteConfig() {
        System.setProperty("remoteconfig.url", "https://localhost:" + server.port() + "/remote-config");
    }

    private void waitForDashboard() {
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
    }

    private String shownPoints() {
        return ((TextView) screen().getView().findViewById(R.id.tvCoinCount)).getText().toString();
    }

    @Test
    public void splashLoadsEverythingAndOpensDashboardWithServersPoints() {
        user().points = 2345;
        launch();
        waitForDashboard();

        assertEquals("2345", shownPoints());
        // The stored reserve URLs are a JSON object whose urls array holds only the test server's
        // base URL.
        assertEquals("{\"urls\":[\"" + server.baseUrl() + "\"]}", PrefsUtils.getStringPref("keyReserveUrls", "", App.appContext));
        assertEquals("127.0.0.2", PrefsUtils.getStringPref("keyBaseServerMinClientsIp", "", App.appContext));
        assertTrue(PrefsUtils.getStringPref("keyServers", "", App.appContext).contains("Netherlands, Rotterdam"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverListIsReloadedOnlyWhenOlderThanTwoHours() {
        String cached = "[{\"name\":\"Cached\",\"ip\":\"127.0.0.9\",\"status\":\"FREE\"}]";
        PrefsUtils.putStringPref("keyServers", cached, App.appContext);
        // The list was updated one hour ago, which is under two hours, so the cached list must
        // stay as written.
        PrefsUtils.putLongPref("keyUpdateServerInterval", System.currentTimeMillis() - 3600000, App.appContext);
        launch();
        waitForDashboard();
        assertEquals(cached, PrefsUtils.getStringPref("keyServers", "", App.appContext));

        // The first activity is destroyed before the second launch, so the next start runs afresh.
        controller.pause().stop().destroy();
        // Two hours and 1 ms ago, 7,200,001 ms, is just past the limit, so the list is reloaded
        // from the server.
        PrefsUtils.putLongPref("keyUpdateServerInterval", System.currentTimeMillis() - 2 * 3600000 - 1, App.appContext);
        launch();
        waitForDashboard();
        assertTrue(PrefsUtils.getStringPref("keyServers", "", App.appContext).contains("Germany, Frankfurt"));
    }

    @Test
    public void minVersionAboveTheAppsShowsTheUpdateDialog() {
        // A minimum version of 1.28 makes the server require a newer app than the one under test.
        server.minVersion = 1.28f;
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(App.appContext.getString(R.string.update_application_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void serverDownRunsOutOfRetriesAndShowsNoInternetDialog() {
        // Remote config and the API both point at the dead address, so each request fails.
        System.setProperty("remoteconfig.url", "https://localhost:1/remote-config");
        App.getInstance().setLastUrl(DEAD);
        // initApi runs after setLastUrl so the API client is built for the dead URL.
        App.initApi();
        launch();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("Dialog") instanceof NoInternetDialog);
        Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(((NoInternetDialog) dialog).getDialog().isShowing());
        // With no successful load, the app stays on the splash screen behind the dialog.
        assertTrue(screen() instanceof flex.vpn.ui.dashboard.SplashFragment);
    }

    @Test
    public void whenTheCurrentUrlFailsTheNextReserveUrlIsUsed() {
        // The dead URL comes first and the live server second, so a failure on the current URL
        // must move on to the live one.
        server.reserveUrls = "{\"urls\":[\"" + DEAD + "\",\"" + server.baseUrl() + "\"]}";
        user().points = 777;
        App.getInstance().setLastUrl(DEAD);
        App.initApi();
        launch();
        waitForDashboard();

        // The live URL becomes the last URL, and points loaded from it show 777.
        assertEquals(server.baseUrl(), App.getInstance().getLastUrl());
        assertEquals("777", shownPoints());
    }
}
