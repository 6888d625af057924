package flex.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import de.blinkt.openvpn.core.OpenVPNService;

import flex.vpn.ui.NavigationActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import server.ApiServer;

/** Starts the replacement API server once per class and points the app at it (its stored last URL). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    protected ActivityController<NavigationActivity> controller;
    protected OpenVPNService vpnService;

    @BeforeClass
    public static void startServer() throws Exception {
        // The JDK's TLS reads its EC groups once; Robolectric puts Conscrypt first, which can't give
        // them, so the server's TLS classes are set up while the JDK's own providers answer.
        int position = Arrays.asList(Security.getProviders()).indexOf(Security.getProvider("Conscrypt")) + 1;
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            server = ApiServer.start(0);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, null, null);
            tls.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
        System.setProperty("remoteconfig.url", "https://localhost:" + server.port() + "/remote-config");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        server.reset();
        FlexVpnCache.resetRetryCount();
        // App keeps its listeners and ad state in statics; screens of an earlier test must not hear this one.
        if (App.rewardedAd != null) App.rewardedAd.setRewardedVideoAdListener(null);
        if (App.interstitialAd != null) App.interstitialAd.setAdListener(null);
        App.networkListeners.clear();
        App.taskListeners.clear();
        App.adListeners.clear();
        App.bannerListeners.clear();
        App.bannerActive = false;
        App.videoActive = false;
        App.interstitialPoints = 0;
        App.serverIp = "";
        // Picasso, a process-wide singleton, is built anew (from its provider's context), not with an
        // earlier test's context, network and trust.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        App.androidId = "robolectric-device";
        // Android creates the manifest's providers at start (Picasso.get() takes its context there).
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The host binds the engine's service as Android would.
        vpnService = Robolectric.setupService(OpenVPNService.class);
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(new ComponentName(App.getInstance(), OpenVPNService.class),
                vpnService.onBind(new Intent(OpenVPNService.START_SERVICE)));
        App.getInstance().setLastUrl(server.baseUrl());
        App.initApi();
    }

    /** The user that the app is on the server. */
    protected ApiServer.User user() {
        return server.user(App.androidId);
    }

    /** Runs the main looper (network answers arrive on it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected NavigationActivity launch() {
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        return controller.get();
    }

    protected Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected View view(int id) {
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        waitFor(() -> true);
    }
}
