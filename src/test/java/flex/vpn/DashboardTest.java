/*
 * Sets up users with given points and levels on the local server, opens the dashboard and reads
 * its widgets. The level spinner rows are built through the spinner's adapter, so their text can
 * be checked without opening the dropdown. The last test runs the clock past the level's end to
 * check that the level reload keeps the connection.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import flex.vpn.util.PrefsUtils;

import org.junit.Test;

/** What the dashboard shows: points, rewards badge, level spinner, check-IP page. */
public class DashboardTest extends DashboardTestBase {

    private String level(int position) {
        Spinner spinner = (Spinner) view(R.id.spLevels);
        // Builds the row view directly from the adapter and joins name and status, for example
        // "PRO (4500 pts) Active".
        View row = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) row.findViewById(R.id.itemName)).getText() + " " + ((TextView) row.findViewById(R.id.itemStatus)).getText();
    }

    @Test
    public void showsPointsBadgeActiveLevelAndOpensCheckIp() {
        proUser(5200);
        openDashboard();
        assertEquals("5200", text(R.id.tvCoinCount));
        assertTrue(shows(R.id.tvAdsCount));
        assertEquals("3", text(R.id.tvAdsCount)); // daily reward, video and interstitial all ready
        assertEquals(1, ((Spinner) view(R.id.spLevels)).getSelectedItemPosition());
        assertEquals("BASIC (1000 pts) Inactive", level(0));
        assertEquals("PRO (4500 pts) Active", level(1));

        click(R.id.tvCheckIp);
        // The check-IP link starts an ACTION_VIEW activity for the configured URL rather than
        // opening a screen inside the app.
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(App.getInstance().getString(R.string.check_ip_url), page.getDataString());
    }

    @Test
    public void spinnerStartsOnTheActiveOrDefaultLevel() {
        basicUser(1500);
        openDashboard();
        assertEquals(0, ((Spinner) view(R.id.spLevels)).getSelectedItemPosition());
        assertEquals("BASIC (1000 pts) Active", level(0));

        user().level = "";
        // With no active level, the stored default-level setting picks the spinner row. The pro
        // row is selected here while it still shows Inactive.
        PrefsUtils.putStringPref("keyDefaultServerLevel", "settingsProServerLevel", App.getInstance());
        openDashboard();
        assertEquals(1, ((Spinner) view(R.id.spLevels)).getSelectedItemPosition());
        assertEquals("PRO (4500 pts) Inactive", level(1));
    }

    /** The level timer's reload (onStatusChanged) keeps a FREE server while the pro level alone is active. */
    @Test
    public void levelReloadKeepsFreeServerWhileALevelIsActive() {
        proUser(0);
        user().levelEnd = System.currentTimeMillis() + 30000; // one minute left: the timer runs two
        openDashboard();
        choose("Germany, Frankfurt");
        connect();
        long loaded = PrefsUtils.getLongPref("keyActiveLevelTimeStart", 0L, App.getInstance());
        // Runs 121 seconds of main-looper time, past the level's end, so the level timer fires its
        // reload.
        idle(121000);
        // A changed level start time shows that the level data was reloaded.
        waitFor(() -> PrefsUtils.getLongPref("keyActiveLevelTimeStart", 0L, App.getInstance()) != loaded);
        assertTrue(shows(R.id.llDisconnectContainer));
        assertTrue(PrefsUtils.getStringPref("keyActiveServer", "", App.getInstance()).contains("127.0.0.2"));
    }
}
