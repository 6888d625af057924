package flex.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import flex.vpn.ui.dashboard.DashboardFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** Runs the app to the dashboard; openMenu then clicks a drawer item as a user would. */
public abstract class DrawerScreens extends AppTestBase {
    @BeforeClass
    public static void realSpinnerSelection() {
        // Robolectric's spinner otherwise calls onItemSelected on every setSelection, which the
        // settings screen's listener calls again: Android calls it on a change only.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Launches the app if it isn't running and waits for the dashboard. */
    protected void home() {
        if (controller == null) launch();
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
    }

    protected void openMenu(int position) {
        home();
        ListView menu = controller.get().findViewById(R.id.navMenuLv);
        menu.performItemClick(menu.getChildAt(position), position, position);
        waitFor(() -> screen().getView() != null);
    }

    protected Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }
}
