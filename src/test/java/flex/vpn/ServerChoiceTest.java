/*
 * Exercises how the dashboard selects a server. The picker dialog lists servers either flat or
 * grouped by country. Nearest pings every saved server and keeps the lowest. Min-clients picks the
 * start server of the current level. At start-up, the app can connect to a default server or
 * select by min-clients or nearest. Each test starts as a basic user with 2000 points through
 * DashboardTestBase and reads the chosen server from the dashboard's name, flag, signal and status
 * views.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flex.vpn.entity.Server;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.ServerStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing the server: picker, nearest, min-clients and the start-up choices. */
public class ServerChoiceTest extends DashboardTestBase {
    /**
     * The flat picker lists the five servers as country then city, in this order.
     */
    private static final String FLAT = "[Germany, Berlin, Netherlands, Rotterdam, France, Paris, Germany, Frankfurt, Netherlands, Amsterdam]";

    /**
     * Icons are compared by the resource id their drawable was created from.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Only laid-out rows are read, since getChildCount counts the list's child views rather than
     * its items.
     */
    private static List<String> rows(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickerListsFlatOrByCountryAndSelectsTheChosen() {
        basicUser(2000);
        new ServerPreferences(App.getInstance()).setGroupByCountry(false);
        openDashboard();
        click(R.id.llSelectedServer);
        RecyclerView list = pickerList();
        assertEquals(FLAT, rows(list, R.id.itemName).toString());
        // The ping is hidden while no ping has been measured.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.itemPing).getVisibility()); // no fresh pings
        // Row 2 is "France, Paris". Its flag is loaded later, so the test waits with the clock
        // running.
        list.getChildAt(2).performClick();
        waitWithClock(() -> ((ImageView) view(R.id.ivFlag)).getDrawable() != null); // fetched from the server list's flag_url
        assertEquals("France, Paris", text(R.id.tvName));
        assertEquals(R.drawable.ic_high_signal, icon(R.id.ivSignal));
        assertEquals(R.drawable.ic_pro_server, icon(R.id.ivStatus));

        new ServerPreferences(App.getInstance()).setGroupByCountry(true);
        click(R.id.llSelectedServer);
        list = pickerList();
        // A country with one server shows as a single row under its full name, while a country
        // with several shows its name alone.
        assertEquals("[France, Paris, Germany, Netherlands]", rows(list, R.id.name).toString());
        // Row 2 is Netherlands. Expanding it rebuilds the rows, so the list is read again and the
        // row is found by name.
        list.getChildAt(2).findViewById(R.id.view).performClick(); // expands the country
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list = pickerList();
        ViewGroup servers = list.getChildAt(rows(list, R.id.name).indexOf("Netherlands")).findViewById(R.id.serverContainer);
        assertEquals(2, servers.getChildCount());
        // The second child is Amsterdam, which follows Rotterdam as in the flat order.
        servers.getChildAt(1).performClick();
        assertEquals("Amsterdam", text(R.id.tvName));
        assertEquals(R.drawable.ic_base_server, icon(R.id.ivStatus));
        // The picker dialog closes after a choice.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // Switching back to the flat list must show the full names again.
        new ServerPreferences(App.getInstance()).setGroupByCountry(false); // grouping left the names whole
        click(R.id.llSelectedServer);
        assertEquals(FLAT, rows(pickerList(), R.id.itemName).toString());
    }

    private static List<Server> savedServers() {
        return new ArrayList<>(ServerStorage.loadDashboardServers(App.getInstance()));
    }

    private static Server nearest(List<Server> servers) {
        Server best = servers.get(0);
        for (Server s : servers) {
            // Each ping must be strictly between 0 and 999.
            assertTrue(s.getName() + " " + s.getPing(), s.getPing() > 0 && s.getPing() < 999); // a measured round trip
            if (s.getPing() < best.getPing()) best = s;
        }
        return best;
    }

    @Test
    public void nearestPingsEveryServerSelectsLowestAndSavesPings() {
        basicUser(2000);
        openDashboard();
        click(R.id.llSelNearest);
        assertEquals(App.getInstance().getString(R.string.ping_toast), ShadowToast.getTextOfLatestToast());
        idle(200); // the pings run on a thread of their own
        waitFor(() -> App.getInstance().getString(R.string.selected_nearest_server).equals(ShadowToast.getTextOfLatestToast()));
        List<Server> saved = savedServers();
        // All five servers are saved with their pings.
        assertEquals(5, saved.size());
        assertEquals(nearest(saved).getName(), text(R.id.tvName));

        new ServerPreferences(App.getInstance()).setGroupByCountry(false);
        click(R.id.llSelectedServer); // the picker shows the fresh pings
        RecyclerView list = pickerList();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.itemPing).getVisibility());
        // The picker shows the saved ping as whole milliseconds followed by "ms".
        assertEquals((int) saved.get(0).getPing() + "ms", ((TextView) list.getChildAt(0).findViewById(R.id.itemPing)).getText().toString());
    }

    @Test
    public void minClientsSelectsTheStartServerOfTheLevel() {
        basicUser(2000);
        openDashboard();
        // Paris is chosen first, so the min-clients choice is a visible change.
        choose("France, Paris");
        click(R.id.llSelMin);
        idle(100);
        assertEquals("Germany, Frankfurt", text(R.id.tvName)); // start_server_free
        assertEquals(App.getInstance().getString(R.string.selected_minimum_client_server), ShadowToast.getTextOfLatestToast());

        ((Spinner) view(R.id.spLevels)).setSelection(1);
        idle(0);
        click(R.id.llSelMin);
        idle(100);
        assertEquals("Germany, Berlin", text(R.id.tvName)); // start_server_pro
    }

    @Test
    public void startUpConnectsToTheDefaultServer() {
        basicUser(2000);
        // A first-run time one day back marks this as a later run, where min-clients is not on by
        // default.
        PrefsUtils.putLongPref("keyFirstRunTime", System.currentTimeMillis() - 86400000L, App.getInstance()); // not the first run
        // The default server is stored by its address. The assertions expect it to resolve to
        // Netherlands, Amsterdam.
        PrefsUtils.putStringPref("keyDefaultBaseServer", "127.0.0.4", App.getInstance());
        PrefsUtils.putBooleanPref("keyConnectOnStartup", true, App.getInstance());
        openDashboard();
        allowVpn();
        idle(1000);
        assertEquals("Connected to Netherlands, Amsterdam", ShadowToast.getTextOfLatestToast());
        assertEquals("Netherlands, Amsterdam", text(R.id.tvName));
    }

    /** Min-clients (on from the first run) comes before nearest; nearest acts without min-clients. */
    @Test
    public void startUpSelectsMinClientsThenNearest() {
        basicUser(2000);
        PrefsUtils.putBooleanPref("keyConnectNearest", true, App.getInstance());
        openDashboard();
        // On the first run min-clients is on, and it wins over nearest, giving the free level's
        // start server.
        assertEquals("Germany, Frankfurt", text(R.id.tvName));
        assertEquals(App.getInstance().getString(R.string.selected_minimum_client_server), ShadowToast.getTextOfLatestToast());

        // With min-clients off, the dashboard opened again selects by nearest instead.
        PrefsUtils.putBooleanPref("keyConnectMinClients", false, App.getInstance());
        openDashboard();
        waitFor(() -> App.getInstance().getString(R.string.selected_nearest_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(nearest(savedServers()).getName(), text(R.id.tvName));
        // Nearest only selects. Connect on start-up is not set, so the engine receives nothing.
        assertTrue(engine.isEmpty()); // no connect without connect on start-up
    }
}
