/*
 * Tests the server list screen opened from drawer item 1 by reading row texts with texts() and
 * checking the dashboard after a tap. One test uses the grouped view: three country rows, Germany
 * expanding to its two servers, and a tap on Berlin opening the dashboard with that server. The
 * other writes pings into the stored server list, turns grouping off and sort-by-ping on, then
 * reopens the screen twice. With a stale ping time the stored order is kept and pings are hidden.
 * With a fresh ping time the rows are sorted by ascending ping and each ping is shown.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import flex.vpn.entity.Server;
import flex.vpn.ui.dashboard.DashboardFragment;
import flex.vpn.ui.dashboard.ServerListFragment;
import flex.vpn.util.PrefsUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server list screen (drawer item 1). */
public class ServerListScreenTest extends DrawerScreens {

    /**
     * Reads the TextView with the given id in each child of rows, in child order, so the list is
     * compared position by position; every child must hold such a view or the cast call throws.
     */
    private static List<String> texts(ViewGroup rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private RecyclerView openList(int rows) {
        openMenu(1);
        assertTrue(screen() instanceof ServerListFragment);
        RecyclerView list = screen().getView().findViewById(R.id.serversLv);
        // Rows are laid out after the adapter fills, so the expected child count is awaited rather
        // than read at once.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private void assertDashboardShows(String ip, String name) {
        // The switch to the dashboard does not happen at once, so both the fragment type and its
        // view are awaited before arguments or texts are read.
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
        assertEquals(ip, screen().getArguments().getString("argument_server_ip"));
        assertEquals(name, ((TextView) screen().getView().findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void byCountryACountryExpandsAndTheChosenServerOpensOnTheDashboard() {
        RecyclerView list = openList(3);
        assertEquals(Arrays.asList("France, Paris", "Germany", "Netherlands"), texts(list, R.id.name));
        // Germany is the second row, and its counter shows its two servers.
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.counter)).getText().toString());

        list.getChildAt(1).findViewById(R.id.view).performClick();
        // Expanding a country fills serverContainer later, so its two child rows are awaited
        // before they are read.
        waitFor(() -> ((ViewGroup) list.getChildAt(1).findViewById(R.id.serverContainer)).getChildCount() == 2);
        ViewGroup germany = list.getChildAt(1).findViewById(R.id.serverContainer);
        assertEquals(Arrays.asList("Frankfurt", "Berlin"), texts(germany, R.id.adapter_server_list_name_text_view));

        // Child 1 of the expanded container is Berlin, whose address is 127.0.0.3.
        germany.getChildAt(1).performClick();
        assertDashboardShows("127.0.0.3", "Germany, Berlin");
    }

    @Test
    public void flatListKeepsTheStoredOrderAndSortsByPingWhileThePingsAreFresh() {
        home();
        // Decodes the server list that home() left stored, so the pings below can be set on the
        // same entries in stored order.
        List<Server> servers = new Gson().fromJson(PrefsUtils.getStringPref("keyServers", "", controller.get()),
                new TypeToken<List<Server>>() {}.getType());
        float[] pings = {90, 30, 60, 10, 50};
        // Pings go by stored index: Frankfurt 90, Berlin 30, Amsterdam 60, Rotterdam 10, Paris 50.
        // Sorted ascending, this gives Rotterdam, Berlin, Paris, Amsterdam, Frankfurt, which is
        // the order expected later.
        for (int i = 0; i < pings.length; i++) servers.get(i).setPing(pings[i]);
        // Writes the pinged list back so the screen reads these values when it opens.
        FlexVpnCache.saveServers(servers, controller.get());
        new ServerPreferences(controller.get()).setGroupByCountry(false);
        PrefsUtils.putBooleanPref("keySortByPing", true, controller.get());

        // Pings older than five minutes: stored order, no ping shown.
        RecyclerView list = openList(5);
        assertEquals(Arrays.asList("Germany, Frankfurt", "Germany, Berlin", "Netherlands, Amsterdam", "Netherlands, Rotterdam", "France, Paris"),
                texts(list, R.id.itemName));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.itemPing).getVisibility());
        // Leaves the screen so the next openList builds it again under the new ping time.
        controller.get().onBackPressed();

        // A ping time of now makes the stored pings fresh, so sorting and ping labels apply.
        new ServerPreferences(controller.get()).setPingTime(System.currentTimeMillis());
        list = openList(5);
        assertEquals(Arrays.asList("Netherlands, Rotterdam", "Germany, Berlin", "France, Paris", "Netherlands, Amsterdam", "Germany, Frankfurt"),
                texts(list, R.id.itemName));
        // Each float ping is shown as a whole number followed by ms, so 10f becomes 10ms.
        assertEquals(Arrays.asList("10ms", "30ms", "50ms", "60ms", "90ms"), texts(list, R.id.itemPing));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.itemPing).getVisibility());

        // The first row after sorting is Rotterdam, 10 ms, at 127.0.0.5.
        list.getChildAt(0).performClick();
        assertDashboardShows("127.0.0.5", "Netherlands, Rotterdam");
    }
}
