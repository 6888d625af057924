/*
 * Drives the navigation drawer through DrawerScreens.openMenu, which clicks a list position and
 * waits until the current screen has a view; each test then checks the fragment shown or the
 * intent the activity started. Positions 0 to 4 open fragments, 5 starts a feedback chooser and 6
 * shows the rate dialog. The back-button tests cover three paths: leaving through the
 * interstitial, leaving at once when the ad conditions fail, and closing an open drawer. That last
 * path uses slide, which draws frames so the drawer's animation can move under Robolectric.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import flex.vpn.ui.dashboard.AppFilterFragment;
import flex.vpn.ui.dashboard.DashboardFragment;
import flex.vpn.ui.dashboard.PointsFragment;
import flex.vpn.ui.dashboard.ServerListFragment;
import flex.vpn.ui.dashboard.SettingsFragment;
import flex.vpn.ui.dialogs.RateDialog;
import flex.vpn.util.PrefsUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;

/** The drawer's items, footer, feedback, rate us and the back button. */
public class DrawerTest extends DrawerScreens {

    @Test
    public void eachItemOpensItsScreenBackGoesHomeAndTheFooterShowsRightsYearAndVersion() {
        // The array order is the drawer's list order for positions 0 to 4, so index i is both the
        // menu position and the expected fragment.
        Class<?>[] screens = {DashboardFragment.class, ServerListFragment.class, AppFilterFragment.class, PointsFragment.class, SettingsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            openMenu(i);
            assertEquals(screens[i], screen().getClass());
            // Position 0 is the dashboard itself, so back is only tested from the other screens,
            // where it must return home.
            if (i > 0) {
                controller.get().onBackPressed();
                assertTrue(screen() instanceof DashboardFragment);
            }
        }
        // The year is read from the calendar at run time, so the assertion matches the footer in
        // any year.
        assertEquals("All rights reserved by FlexVPN " + Calendar.getInstance().get(Calendar.YEAR) + ". 1.27",
                ((TextView) controller.get().findViewById(R.id.tvDrawerPrivacy)).getText().toString());
    }

    @Test
    public void feedbackOpensAnEmailChooser() {
        // Position 5 starts an activity instead of switching fragments, so the result is read from
        // the activity's started intents; the email intent sits inside the chooser as
        // EXTRA_INTENT.
        openMenu(5);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // A SENDTO intent carries its recipient in a mailto URI, where the address is the
        // scheme-specific part.
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("support@flexvpn.example", email.getData().getSchemeSpecificPart());
        assertEquals("FlexVPN feedback, version 1.27", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Choosing feedback also sets keyIsRated, so the same flag is set whether the user rates
        // or sends feedback.
        assertTrue(PrefsUtils.getBooleanPref("keyIsRated", false, controller.get()));
    }

    /**
     * Opens position 6 and waits until the RateDialog under tag "tag" is attached and has a view.
     * Both checks are needed because the view exists only some time after the fragment is added.
     * It then sets the stars, taps rate and waits until the dialog is removed.
     */
    private void rate(float stars) {
        openMenu(6);
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("tag") instanceof RateDialog
                && controller.get().getSupportFragmentManager().findFragmentByTag("tag").getView() != null);
        RateDialog dialog = (RateDialog) controller.get().getSupportFragmentManager().findFragmentByTag("tag");
        ((RatingBar) dialog.getView().findViewById(R.id.rating)).setRating(stars);
        dialog.getView().findViewById(R.id.llRate).performClick();
        // Waiting for removal makes the next started intent this rating's result, and lets a
        // second call to rate show a fresh dialog.
        waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void rateUsLeadsHighRatingsToTheStoreAndLowOnesToFeedback() {
        rate(4);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=flex.vpn", store.getDataString());

        // Three stars, one below the case above, takes the feedback path instead of the store, so
        // the chooser's inner intent is a SENDTO.
        rate(3);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void backOnTheDashboardShowsTheInterstitialAndLeavesWhenItCloses() {
        // The ad settings (connect_ads 1 from day 1) and the loaded ad make the conditions hold.
        openMenu(0);
        // The ad must be loaded beforehand; showing it on back is what turns isLoaded false.
        assertTrue(App.interstitialAd.isLoaded());
        controller.get().onBackPressed();
        assertFalse(App.interstitialAd.isLoaded());
        // The finish is deferred until the ad closes, so the activity is not finishing right after
        // back but is a little later.
        assertFalse(controller.get().isFinishing());
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void backOnTheDashboardWithoutTheAdConditionsLeavesAtOnce() {
        openMenu(0);
        // Setting keyAdsConnect to 0 breaks one of the ad conditions, so back finishes at once and
        // the loaded ad is left unused.
        PrefsStore.putIntPref("keyAdsConnect", 0, controller.get());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertTrue(App.interstitialAd.isLoaded());
    }

    /** Runs frames (each drawn frame moves a sliding drawer on) until the drawer is open or closed. */
    private static void slide(DrawerLayout drawer, boolean open) {
        // The 1x1 bitmap only gives draw a target; the canvas size has no effect on the drawer's
        // movement.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The loop stops as soon as the drawer reaches the wanted state and runs at most 100
        // frames of 16 ms, about 1.6 s of clock; the assertion after it catches a drawer that
        // never got there.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.getRootView().draw(canvas);
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() {
        // Settings is opened first so the test can show that back leaves the screen where it was.
        openMenu(4);
        DrawerLayout drawer = controller.get().findViewById(R.id.drawer_layout);
        controller.get().openDrawer();
        slide(drawer, true);
        // With the drawer open, back closes only the drawer; the settings fragment stays on
        // screen.
        controller.get().onBackPressed();
        slide(drawer, false);
        assertTrue(screen() instanceof SettingsFragment);
    }
}
