/*
 * Each test sets the user's points and level on the local API server, opens the dashboard, picks a
 * server by name and presses connect. It then checks the engine's recorded states, toasts, which
 * container is visible, the dialog shown and the server's stored user. The engine record is read
 * as a list of "LEVEL message" strings, with its last entry the latest state. The cost arithmetic
 * relies on the basic level costing 1000 points and pro 4500.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;

import flex.vpn.ui.dialogs.BaseLevelNotActiveDialog;
import flex.vpn.ui.dialogs.NoPointsAutoUpdateDialog;
import flex.vpn.ui.dialogs.NoPointsBasicDialog;
import flex.vpn.ui.dialogs.NoPointsPro2Dialog;
import flex.vpn.ui.dialogs.NoPointsProDialog;
import flex.vpn.ui.dialogs.ProLevelNotActiveDialog;
import flex.vpn.ui.dialogs.RateDialog;
import flex.vpn.ui.dashboard.ClaimFreePointsFragment;
import flex.vpn.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Connect and disconnect through the engine stand-in; level rules and their dialogs; level change. */
public class ConnectTest extends DashboardTestBase {
    /**
     * Collects one entry per interstitial opening. JUnit builds a new test instance per test, so
     * the list starts empty each time.
     */
    private final List<String> ads = new ArrayList<>();

    private void recordInterstitial() {
        // AppTestBase clears the interstitial listener before each test, so only openings during
        // this test are recorded.
        App.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                ads.add("opened");
            }
        });
    }

    @Test
    public void connectGetsConfigAsksPermissionAndConnects() {
        basicUser(2000);
        openDashboard();
        recordInterstitial();
        choose("Germany, Frankfurt");
        // The disconnect container shows "Connecting" even before the VPN permission is answered.
        click(R.id.ivConnect);
        assertTrue(shows(R.id.llDisconnectContainer));
        assertTrue(text(R.id.tvDisconnect).contains("Connecting"));
        allowVpn();
        // Runs a second of main-looper time so the engine can move from connecting to connected.
        idle(1000);
        assertEquals("[LEVEL_CONNECTING_NO_SERVER_REPLY_YET Connecting to 127.0.0.2, LEVEL_CONNECTED Connected to 127.0.0.2]", engine.toString());
        assertEquals("Connected to Germany, Frankfurt", ShadowToast.getTextOfLatestToast());
        assertEquals("DISCONNECT", text(R.id.tvDisconnect));
        assertFalse(shows(R.id.llConnectContainer));
        assertEquals("[opened]", ads.toString()); // connect_ads 1 from day 0, no pro level
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // first launch is today
    }

    @Test
    public void disconnectWhileConnectingAndWhileConnectedStopsEngine() {
        basicUser(2000);
        openDashboard();
        choose("Germany, Frankfurt");
        click(R.id.ivConnect);
        allowVpn();
        // Disconnects before the engine reaches the connected state.
        click(R.id.tvDisconnect);
        assertTrue(shows(R.id.llConnectContainer));
        idle(2000);
        assertEquals("LEVEL_NOTCONNECTED Disconnected from 127.0.0.2", engine.get(engine.size() - 1));
        // The engine is stopped without ever reporting LEVEL_CONNECTED.
        assertFalse(engine.toString().contains("LEVEL_CONNECTED"));
        assertTrue(shows(R.id.llConnectContainer));

        connect();
        click(R.id.tvDisconnect);
        // The click's own looper idle is enough for the disconnected state to arrive.
        assertEquals("LEVEL_NOTCONNECTED Disconnected from 127.0.0.2", engine.get(engine.size() - 1));
        assertTrue(shows(R.id.llConnectContainer));
        assertFalse(shows(R.id.llDisconnectContainer));
    }

    @Test
    public void deniedVpnPermissionLeavesNoStoredConnection() {
        basicUser(2000);
        openDashboard();
        choose("Germany, Frankfurt");
        click(R.id.ivConnect);
        // Refusing the VPN permission returns the user to the connect container.
        answerVpn(Activity.RESULT_CANCELED);
        assertTrue(shows(R.id.llConnectContainer));
        // No active server is stored, so there is nothing for a later dashboard open to restore.
        assertEquals("", PrefsUtils.getStringPref("keyActiveServer", "", App.getInstance()));
        openDashboard(); // opened again: nothing to restore
        assertTrue(shows(R.id.llConnectContainer));
        assertFalse(shows(R.id.llDisconnectContainer));
        assertTrue(engine.isEmpty());
    }

    /** Which dialog each balance gets without the needed level, and where its claim button leads. */
    @Test
    public void withoutLevelTheBalanceChoosesTheDialog() {
        // Each row holds the balance, the dialog for France, Paris, the dialog for Germany,
        // Frankfurt, and the button that leads to free points. At 2000 points, Frankfurt offers to
        // start the 1000-point basic level, but Paris cannot afford the 4500-point pro level. At
        // 100 points, neither level is affordable.
        Object[][] cases = {
                {5000, ProLevelNotActiveDialog.class, BaseLevelNotActiveDialog.class, R.id.llClaim},
                {2000, NoPointsProDialog.class, BaseLevelNotActiveDialog.class, R.id.llClaim},
                {100, NoPointsPro2Dialog.class, NoPointsBasicDialog.class, R.id.llOk}};
        for (Object[] c : cases) {
            // Only the points change, so the user has no active level in any row.
            user().points = (Integer) c[0];
            openDashboard();
            choose("Germany, Frankfurt");
            click(R.id.ivConnect);
            assertEquals(c[2], dialog().getClass());
            // The button opens ClaimFreePointsFragment, which is asserted next.
            clickInDialog((Integer) c[3]);
            assertTrue(screen() instanceof ClaimFreePointsFragment);
            controller.get().onBackPressed();
            // Idles the looper so the back navigation to the dashboard completes before choosing
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            choose("France, Paris");
            click(R.id.ivConnect);
            assertEquals(c[1], dialog().getClass());
            // No row ever starts the engine.
            assertTrue(engine.isEmpty());
        }
    }

    @Test
    public void levelChangeFromDialogsChargesAndReconnects() {
        user().points = 5000;
        openDashboard();
        recordInterstitial();
        choose("Germany, Berlin");
        click(R.id.ivConnect);
        clickInDialog(R.id.llYes); // ProLevelNotActiveDialog: switchToProLevel
        waitFor(() -> "pro".equals(user().level));
        // Switching to pro charges 4500 points: 5000 − 4500 = 500.
        assertEquals(500, user().points);
        allowVpn();
        idle(1000);
        assertEquals("Connected to Germany, Berlin", ShadowToast.getTextOfLatestToast());
        assertEquals("500", text(R.id.tvCoinCount));
        // Spinner position 1 is the pro level.
        assertEquals(1, ((android.widget.Spinner) view(R.id.spLevels)).getSelectedItemPosition());
        assertTrue(ads.isEmpty()); // no interstitial with the pro level
        click(R.id.tvDisconnect);

        user().points = 1200;
        // Clears the level so the basic dialog appears for Frankfurt.
        user().level = "";
        openDashboard();
        choose("Germany, Frankfurt");
        click(R.id.ivConnect);
        clickInDialog(R.id.llYes); // BaseLevelNotActiveDialog: switchToBaseLevel
        waitFor(() -> "basic".equals(user().level));
        // Switching to basic charges 1000 points: 1200 − 1000 = 200.
        assertEquals(200, user().points);
        allowVpn();
        idle(1000);
        assertEquals("Connected to Germany, Frankfurt", ShadowToast.getTextOfLatestToast());
        assertEquals("200", text(R.id.tvCoinCount));
    }

    @Test
    public void rateDialogOnEveryTenthConnection() {
        basicUser(2000);
        // Presets the rate counter to 9. The first connection below shows no RateDialog, and the
        // next one does.
        PrefsUtils.putLongPref("keyRateUsCounter", 9L, App.getInstance());
        openDashboard();
        choose("Germany, Frankfurt");
        connect();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("tag"));
        click(R.id.tvDisconnect);
        connect();
        // The rate dialog is found by its fragment tag "tag".
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("tag") instanceof RateDialog);
    }

    @Test
    public void autoRenewalDialogWhenBalanceWontRenewLevel() {
        // 900 points are below the basic level's 1000, so with auto-renewal on the level cannot
        // renew.
        basicUser(900);
        PrefsUtils.putBooleanPref("keyAutoRenewalSubscription", true, App.getInstance());
        openDashboard();
        choose("Germany, Frankfurt");
        connect();
        assertTrue(dialog() instanceof NoPointsAutoUpdateDialog);
    }

    @Test
    public void reinstallDialogTwoDaysAfterFirstLaunchWhenInstallCheckFails() {
        basicUser(2000);
        // Moves first launch three days back (3 × 86400000 ms), past the two-day threshold, so the
        // error alert appears when connect is pressed.
        App.getInstance().getSharedPreferences("servers_preference", 0).edit()
                .putLong("key_first_launch", System.currentTimeMillis() - 3 * 86400000L).commit();
        openDashboard();
        // Connect is pressed without choosing a server first.
        click(R.id.ivConnect);
        AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals(App.getInstance().getString(R.string.app_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        // The alert's positive button opens the store listing for this package through a market:
        // URI.
        assertEquals("market://details?id=flex.vpn", store.getDataString());
    }

    @Test
    public void launcherShortcutsConnectWithTheirLevel() {
        basicUser(2000);
        // A "base" shortcut intent connects by itself to Germany, Frankfurt, with no server chosen
        // and no connect press.
        openDashboard(new Intent("base"));
        allowVpn();
        idle(1000);
        assertEquals("Connected to Germany, Frankfurt", ShadowToast.getTextOfLatestToast());
        click(R.id.tvDisconnect); // a shortcut connects only while no server is active

        // With pro as the server-side level, the "pro" shortcut connects to Germany, Berlin and
        // selects the pro spinner row.
        user().level = "pro";
        openDashboard(new Intent("pro"));
        allowVpn();
        idle(1000);
        assertEquals("Connected to Germany, Berlin", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((android.widget.Spinner) view(R.id.spLevels)).getSelectedItemPosition());
    }
}
