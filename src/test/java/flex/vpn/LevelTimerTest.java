/*
 * Checks that a basic level running out while the dashboard is open makes the app reload the
 * user's info and update the screen. The level end is set one minute ahead on the server. Then the
 * server's data and Robolectric's main looper clock are both moved two minutes on. The test waits
 * for the new balance to show before it checks the stored flag and the level spinner's status.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import flex.vpn.ui.dashboard.DashboardFragment;
import flex.vpn.util.PrefsUtils;

import org.junit.Test;

import java.time.Duration;

/** When the level's minutes run out, user info reloads and open screens update. */
public class LevelTimerTest extends AppTestBase {

    private String basicLevelStatus() {
        Spinner levels = screen().getView().findViewById(R.id.spLevels);
        return ((TextView) levels.getSelectedView().findViewById(R.id.itemStatus)).getText().toString();
    }

    @Test
    public void levelRunningOutReloadsUserInfoAndUpdatesTheDashboard() {
        // The retry count belongs to the class rather than to one object, so it is set back before
        // the reloads.
        FlexVpnCache.resetRetryCount();
        user().points = 300;
        user().level = "basic";
        user().levelEnd = System.currentTimeMillis() + 60000;
        launch();
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
        assertEquals("Active", basicLevelStatus());

        // Two minutes pass, on the server (real clock) and on the device (Robolectric's clock).
        user().points = 450;
        // Taking 120000 ms off leaves the end one minute in the past, matching the two minutes the
        // looper idles.
        user().levelEnd -= 120000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The balance showing 450 proves the user info was fetched again after the level ended.
        waitFor(() -> "450".equals(((TextView) screen().getView().findViewById(R.id.tvCoinCount)).getText().toString()));

        assertFalse(PrefsUtils.getBooleanPref("keyBaseLevelIsActive", true, App.appContext));
        assertEquals("Inactive", basicLevelStatus());
    }
}
