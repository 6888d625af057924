/*
 * Drives the app filter screen. Three packages are installed in the shadow package manager before
 * each test, and the screen is opened from the drawer. The tests then check which rows are listed
 * and checked, the checked-app count, case-insensitive search, select and unselect all, and what
 * Apply persists. Helpers read the live RecyclerView children, so every check runs only after
 * waitFor has let the main looper bind and lay out the rows.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import flex.vpn.ui.dashboard.AppFilterFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The app filter screen (drawer item 2). */
public class AppFilterTest extends DrawerScreens {

    /**
     * Builds a minimal PackageInfo. The uid comes from the name length, so "com.example.browser"
     * with 19 characters gets 10119.
     */
    private static void install(String name, String label, boolean internet) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        app.applicationInfo.uid = 10100 + name.length();
        app.applicationInfo.nonLocalizedLabel = label;
        // Only apps given INTERNET here request it, and Calculator does not, so it never appears
        // in the list.
        if (internet) app.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        // Registers the package with Robolectric's shadow PackageManager, so the screen's package
        // queries return it.
        shadowOf(App.getInstance().getPackageManager()).installPackage(app);
    }

    @Before
    public void installApps() {
        install("com.example.browser", "Alpha Browser", true);
        install("com.example.mail", "Beta Mail", true);
        install("com.example.calc", "Calculator", false);
    }

    private RecyclerView list() {
        return screen().getView().findViewById(R.id.serversLv);
    }

    private RecyclerView open(int rows) {
        openMenu(2);
        assertTrue(screen() instanceof AppFilterFragment);
        // Polls the main looper until exactly this many rows are bound. A different count fails
        // with "timed out" after 15 seconds.
        waitFor(() -> list().getChildCount() == rows);
        return list();
    }

    /** Each row's name, with "+" when it is checked. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Reads each bound row's label and checkbox state, for example "Flex VPN+" for the
            // checked app row.
            rows.add(((TextView) list().getChildAt(i).findViewById(R.id.app_name)).getText()
                    + (((CheckBox) list().getChildAt(i).findViewById(R.id.app_selected)).isChecked() ? "+" : ""));
        }
        return rows;
    }

    private String apply() {
        screen().getView().findViewById(R.id.applyBtn).performClick();
        // Apply reports its outcome only as a toast, so the latest toast text is the result.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private HashSet<String> saved() {
        // Reads through a fresh FilteredAppsStore, so the check is against persisted data, not the
        // screen's in-memory state.
        return new FilteredAppsStore(controller.get(), new Gson()).getFilteredApps().getApps();
    }

    private void search(String text) {
        ((EditText) screen().getView().findViewById(R.id.searchEt)).setText(text);
        // Advances the main looper clock by 300 ms so the delayed search filter runs. waitFor then
        // idles the looper once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> true);
    }

    private void selectAll() {
        screen().getView().findViewById(R.id.cbSelectAll).performClick();
        // Waits until the list has finished the relayout that the select-all click requested.
        waitFor(() -> !list().isLayoutRequested());
    }

    @Test
    public void listsTheAppsWithInternetAndApplySavesTheSelection() {
        // Calculator lacks INTERNET, so three rows remain: this app plus the two browsing apps.
        open(3);
        // This app itself is in the set until taken out; checked apps come first.
        assertEquals(Arrays.asList("Flex VPN+", "Alpha Browser", "Beta Mail"), rows());
        // Count 1 means only this app's own package is checked at first.
        assertEquals("1", text(R.id.tvAppsCount));
        // Applying with the selection unchanged saves nothing.
        assertEquals("No changes", apply());

        // The third row is Beta Mail, and checking it raises the count from 1 to 2.
        list().getChildAt(2).findViewById(R.id.app_selected).performClick();
        assertEquals("2", text(R.id.tvAppsCount));
        assertEquals("Changes applied", apply());
        // The saved set holds package names, not labels.
        assertEquals(new HashSet<>(Arrays.asList("flex.vpn", "com.example.mail")), saved());
    }

    @Test
    public void searchSelectAllAndUnselectWorkOnTheShownApps() {
        open(3);
        // The upper-case "MAIL" still matches "Beta Mail", so the search ignores case.
        search("MAIL");
        assertEquals(Collections.singletonList("Beta Mail"), rows());
        // Select all acts only on the shown rows. The count goes from 1 to 2, not 3, because Alpha
        // Browser is hidden by the search.
        selectAll();
        assertEquals("Unselect all", text(R.id.tvSelectText));
        assertEquals(Collections.singletonList("Beta Mail+"), rows());
        assertEquals("2", text(R.id.tvAppsCount));

        search("");
        // Back to all apps by name, checked ones first.
        assertEquals(Arrays.asList("Beta Mail+", "Flex VPN+", "Alpha Browser"), rows());
        // The label now reads "Unselect all", so this click clears every row and the count drops
        // to 0.
        selectAll();
        assertEquals("Select all", text(R.id.tvSelectText));
        assertEquals(Arrays.asList("Beta Mail", "Flex VPN", "Alpha Browser"), rows());
        assertEquals("0", text(R.id.tvAppsCount));

        // Saved without this app, which then stays out.
        assertEquals("Changes applied", apply());
        // The empty set is persisted, which removes this app's own package as well.
        assertTrue(saved().isEmpty());
        // Going back and reopening reloads from storage. The count stays 0, so this app is not
        // re-added once it has been saved out.
        controller.get().onBackPressed();
        open(3);
        assertEquals("0", text(R.id.tvAppsCount));
        assertFalse(rows().contains("Flex VPN+"));
    }
}
