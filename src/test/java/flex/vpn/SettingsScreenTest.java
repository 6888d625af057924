/*
 * Tests the settings screen from drawer item 4. The first test checks that each switch is stored
 * under its preference key and shown again when the screen is reopened. The second checks the two
 * exclusive pairs, and that choosing a server by hand clears both automatic choices. The third
 * checks the level spinner, where each level keeps its own default server chosen in a picker
 * dialog. toggle() clicks a switch and returns it, stored() reads a boolean preference with a
 * fallback, and reopen() goes back and opens item 4 again.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import flex.vpn.ui.dashboard.SettingsFragment;
import flex.vpn.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen (drawer item 4). */
public class SettingsScreenTest extends DrawerScreens {

    /**
     * SWITCHES[i] is stored under KEYS[i], so the two arrays must keep the same length and order.
     * Group-by-country is absent because it is stored through ServerPreferences.
     */
    private static final int[] SWITCHES = {R.id.switchConnectStartup, R.id.switchAutoRenewalSubscription, R.id.switchNotifyNewPoints,
            R.id.switchSortByPing, R.id.switchConnectNearest, R.id.switchConnectMinClients};
    private static final String[] KEYS = {"keyConnectOnStartup", "keyAutoRenewalSubscription", "keyNotifyNewPointsAvailable",
            "keySortByPing", "keyConnectNearest", "keyConnectMinClients"};

    private SwitchCompat toggle(int id) {
        SwitchCompat view = screen().getView().findViewById(id);
        view.performClick();
        return view;
    }

    private boolean stored(String key, boolean otherwise) {
        return PrefsUtils.getBooleanPref(key, otherwise, controller.get());
    }

    private void reopen() {
        controller.get().onBackPressed();
        openMenu(4);
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void eachSwitchIsStoredAndShownAgain() {
        openMenu(4);
        boolean[] shown = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            // isChecked after the click is the new state, whatever the switch started at, so the
            // test does not depend on first-run defaults.
            boolean on = toggle(SWITCHES[i]).isChecked();
            // The fallback is the opposite of the expected value, so a key that was never written
            // fails the check instead of passing by default.
            assertEquals(KEYS[i], on, stored(KEYS[i], !on));
        }
        // Group-by-country is read back through ServerPreferences rather than a preference key.
        assertEquals(toggle(R.id.switchGroupByCountry).isChecked(), new ServerPreferences(controller.get()).isGroupByCountry());

        // The snapshot is taken after all toggles because later clicks can flip earlier switches
        // through the exclusive pairs. For example, turning on nearest turns min-clients off.
        for (int i = 0; i < SWITCHES.length; i++) shown[i] = ((SwitchCompat) screen().getView().findViewById(SWITCHES[i])).isChecked();
        reopen();
        for (int i = 0; i < SWITCHES.length; i++) {
            // After reopen, each switch must show the state it had before leaving, so it is
            // rebuilt from storage.
            assertEquals(KEYS[i], shown[i], ((SwitchCompat) screen().getView().findViewById(SWITCHES[i])).isChecked());
        }
    }

    @Test
    public void nearestAndMinClientsAreExclusiveAndSoAreSortByPingAndGroupByCountry() {
        openMenu(4);
        // The first run turned min-clients on: the server picker is dimmed.
        assertEquals(0.15f, screen().getView().findViewById(R.id.serverActivator).getAlpha(), 0);
        toggle(R.id.switchConnectNearest);
        assertTrue(stored("keyConnectNearest", false));
        // The fallback is true, so only a stored false passes.
        assertFalse(stored("keyConnectMinClients", true));
        assertFalse(((SwitchCompat) screen().getView().findViewById(R.id.switchConnectMinClients)).isChecked());
        toggle(R.id.switchConnectMinClients);
        assertFalse(stored("keyConnectNearest", true));
        assertFalse(((SwitchCompat) screen().getView().findViewById(R.id.switchConnectNearest)).isChecked());
        // Choosing a server by hand turns both off.
        screen().getView().findViewById(R.id.serverActivator).performClick();
        assertFalse(stored("keyConnectMinClients", true));
        // Once a server is chosen by hand the picker is back at full opacity.
        assertEquals(1f, screen().getView().findViewById(R.id.serverActivator).getAlpha(), 0);

        // Group by country is on by default.
        toggle(R.id.switchSortByPing);
        assertTrue(stored("keySortByPing", false));
        // Turning sort-by-ping on clears group-by-country; the reverse is checked next.
        assertFalse(new ServerPreferences(controller.get()).isGroupByCountry());
        toggle(R.id.switchGroupByCountry);
        assertTrue(new ServerPreferences(controller.get()).isGroupByCountry());
        assertFalse(stored("keySortByPing", true));
        assertFalse(((SwitchCompat) screen().getView().findViewById(R.id.switchSortByPing)).isChecked());
    }

    private void selectLevel(int position, String stored) {
        ((Spinner) screen().getView().findViewById(R.id.spLevels)).setSelection(position);
        // The spinner's selection is stored later, so the test waits until the preference holds
        // the level's name.
        waitFor(() -> PrefsUtils.getStringPref("keyDefaultServerLevel", "", controller.get()).equals(stored));
    }

    /** Opens the server picker (grouped by country) and chooses its row at position. */
    private void pick(int rows, int position) {
        // The click opens a dialog, and getLatestDialog returns the one shown most recently, which
        // is the picker.
        screen().getView().findViewById(R.id.serverActivator).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.dialog_server_list_recycler_view);
        waitFor(() -> list.getChildCount() == rows);
        // A row's R.id.view is the clickable part, and the picker must close once a server is
        // chosen.
        list.getChildAt(position).findViewById(R.id.view).performClick();
        assertFalse(picker.isShowing());
    }

    private String shownServer() {
        return ((TextView) screen().getView().findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void eachLevelStoresAndShowsItsDefaultServer() {
        openMenu(4);
        selectLevel(1, "settingsProServerLevel");
        // Pro lists every server: France, Germany (2), Netherlands (2).
        pick(3, 0);
        // Row 0 at the pro level is France, Paris, whose address is 127.0.0.6.
        assertEquals("127.0.0.6", PrefsUtils.getStringPref("keyDefaultProServer", "", controller.get()));
        assertEquals("France, Paris", shownServer());

        selectLevel(0, "settingsBaseServerLevel");
        // Base lists the free servers: one in Germany, one in the Netherlands.
        pick(2, 1);
        assertEquals("127.0.0.4", PrefsUtils.getStringPref("keyDefaultBaseServer", "", controller.get()));
        assertEquals("Netherlands, Amsterdam", shownServer());

        reopen();
        // After reopen the spinner is still at the last level chosen, base at position 0, and
        // shows that level's server.
        assertEquals(0, ((Spinner) screen().getView().findViewById(R.id.spLevels)).getSelectedItemPosition());
        assertEquals("Netherlands, Amsterdam", shownServer());
        selectLevel(1, "settingsProServerLevel");
        // Switching back to pro shows the pro server chosen earlier, so choosing a base server
        // left it unchanged.
        assertEquals("France, Paris", shownServer());
    }
}
