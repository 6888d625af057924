package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import de.blinkt.openvpn.core.VpnStatus;

import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.dashboard.DashboardFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens the dashboard as a user does and drives it: server picker, connect, the VPN permission. */
public abstract class DashboardTestBase extends AppTestBase {
    /** What the engine reported, in order (its state and message). */
    protected final List<String> engine = new ArrayList<>();

    @Before
    public void listenToTheEngine() {
        VpnStatus.addStateListener((state, message, resId, level) -> engine.add(level + " " + message));
    }

    protected void basicUser(int points) {
        user().points = points;
        user().level = "basic";
        user().levelEnd = System.currentTimeMillis() + 3600000;
    }

    protected void proUser(int points) {
        basicUser(points);
        user().level = "pro";
    }

    protected DashboardFragment openDashboard() {
        return openDashboard(null);
    }

    /** Starts the app (with a launcher intent if given) and waits for the dashboard. */
    protected DashboardFragment openDashboard(Intent intent) {
        App.serverIp = ""; // a static: a new start of the app begins without it
        controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
        idle(500); // the start-up choices (the first run turns min-clients on) act 350 ms on
        return (DashboardFragment) screen();
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like waitFor, with the clock running (Picasso hands its images over in 200 ms batches). */
    protected static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }

    protected boolean shows(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog fragment that NavigationActivity shows (tag "Dialog"), or null. */
    protected DialogFragment dialog() {
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    protected void clickInDialog(int id) {
        dialog().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the open server picker, laid out. */
    protected static RecyclerView pickerList() {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_server_list_recycler_view);
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /** Opens the server picker, set to a flat list, and taps the server of that name. */
    protected void choose(String name) {
        new ServerPreferences(App.getInstance()).setGroupByCountry(false);
        click(R.id.llSelectedServer);
        RecyclerView list = pickerList();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.itemName)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no server " + name);
    }

    /** Answers the VPN permission request (VpnService.prepare's intent) as the user does: allowed. */
    protected void allowVpn() {
        answerVpn(Activity.RESULT_OK);
    }

    protected void answerVpn(int result) {
        ShadowActivity activity = shadowOf(controller.get());
        waitFor(() -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(101, request.requestCode & 0xffff);
        activity.receiveResult(request.intent, result, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connect tapped, permission allowed, the server's answer awaited. */
    protected void connect() {
        click(R.id.ivConnect);
        allowVpn();
        idle(1000);
        assertTrue(engine.get(engine.size() - 1).startsWith("LEVEL_CONNECTED"));
    }
}
