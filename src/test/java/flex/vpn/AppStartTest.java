/*
 * Launches NavigationActivity and checks that startup ran through App, which built the API service
 * and regular font. The first screen must be the splash fragment, with the start drawer locked
 * closed.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.dashboard.SplashFragment;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
    @Test
    public void startsThroughAppOnTheSplashScreenWithTheDrawerLocked() {
        NavigationActivity activity = launch();

        assertTrue(activity.getApplication() instanceof App);
        assertNotNull(App.apiService);
        assertNotNull(App.fontRegular);
        assertTrue(screen() instanceof SplashFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer stays locked closed while the splash fragment is shown.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }
}
