package flex.vpn;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;

import flex.vpn.ui.dashboard.DashboardFragment;
import flex.vpn.util.PrefsUtils;

import org.junit.After;

/** Shared steps of the points tests: start with a balance, open a screen, find and click views and dialogs. */
public abstract class PointsTestSupport extends AppTestBase {

    @After
    public void videoWatchedToTheEnd() {
        MobileAds.closeVideoBeforeReward = false;
    }

    /** Starts the app with this server balance and taps a dashboard tile (R.id.llPoints or llClaimFreePoints). */
    protected <T extends Fragment> T open(int points, int dashboardTile, Class<T> screen) {
        user().points = points;
        launch();
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
        click(dashboardTile);
        waitFor(() -> screen.isInstance(screen()));
        return screen.cast(screen());
    }

    /** The dialog of this class shown by the activity or by the screen, waiting for it. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        waitFor(() -> find(type) != null);
        return find(type);
    }

    protected <T extends DialogFragment> T find(Class<T> type) {
        for (FragmentManager fm : new FragmentManager[]{controller.get().getSupportFragmentManager(), screen().getChildFragmentManager()}) {
            Fragment f = fm.findFragmentByTag("Dialog");
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return type.cast(f);
        }
        return null;
    }

    protected void clickIn(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    protected String textIn(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    protected static long now() {
        return System.currentTimeMillis();
    }

    protected static long minutesAgo(double minutes) {
        return now() - (long) (minutes * 60000);
    }

    /** The user leaves and opens the free points screen again: a new screen reads the stored state. */
    protected void reopenFreePoints() {
        controller.get().showFreePointsScreen();
        waitFor(() -> screen().getView() != null);
    }

    protected void prefs(String key, long value) {
        PrefsUtils.putLongPref(key, value, App.getInstance());
    }

    protected void prefs(String key, int value) {
        PrefsUtils.putIntPref(key, value, App.getInstance());
    }

    protected int intPref(String key) {
        return PrefsUtils.getIntPref(key, -1, App.getInstance());
    }

    /** Waits until no API call is in flight and their answers have run, twice for a call an answer makes. */
    protected void settle() {
        for (int i = 0; i < 2; i++) {
            waitFor(() -> App.httpClient.dispatcher().runningCallsCount() + App.httpClient.dispatcher().queuedCallsCount() == 0);
        }
    }

    protected void assertServerPoints(int expected) {
        waitFor(() -> user().points == expected);
        settle();
        assertEquals(expected, user().points);
    }
}
