/*
 * Hosts the app's navigation inside one container. Drawer clicks, launcher shortcuts, claim-points
 * intents and back presses all end in replaceFragment, which swaps the fragment in R.id.container
 * and pushes it onto the back stack. Most screen methods first call setupNavMenu with the drawer
 * row to mark as selected, then replace the fragment. Dialog fragments share the tag "Dialog", so
 * the show methods that use it call dismissDialogs first and the previous one closes. onCreate
 * shows the splash, routes the launch intent and registers two shortcuts, whose actions
 * showHomeScreen later turns into a dashboard start action.
 */
package flex.vpn.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import flex.vpn.App;
import flex.vpn.FlexVpnCache;
import flex.vpn.PrefsStore;
import flex.vpn.R;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.ui.adapter.NavDrawerAdapter;
import flex.vpn.ui.dashboard.AppFilterFragment;
import flex.vpn.ui.dashboard.ClaimFreePointsFragment;
import flex.vpn.ui.dashboard.DashboardFragment;
import flex.vpn.ui.dashboard.PointsFragment;
import flex.vpn.ui.dashboard.ServerListFragment;
import flex.vpn.ui.dashboard.SettingsFragment;
import flex.vpn.ui.dashboard.SplashFragment;
import flex.vpn.ui.dialogs.BaseLevelNotActiveDialog;
import flex.vpn.ui.dialogs.CongratulationClaimed1000Dialog;
import flex.vpn.ui.dialogs.DailyPointsAlreadyReceivedDialog;
import flex.vpn.ui.dialogs.InviteEnterCodeDialog;
import flex.vpn.ui.dialogs.InviteSendCodeDialog;
import flex.vpn.ui.dialogs.LevelAlreadyActiveDialog;
import flex.vpn.ui.dialogs.NoInternetDialog;
import flex.vpn.ui.dialogs.NoPointsAutoUpdateDialog;
import flex.vpn.ui.dialogs.NoPointsBasicDialog;
import flex.vpn.ui.dialogs.NoPointsPro2Dialog;
import flex.vpn.ui.dialogs.NoPointsProDialog;
import flex.vpn.ui.dialogs.ProLevelActiveDialog;
import flex.vpn.ui.dialogs.ProLevelNotActiveDialog;
import flex.vpn.ui.dialogs.RateDialog;
import flex.vpn.ui.dialogs.VideoClosedTooEarlyDialog;
import flex.vpn.util.ActionCallback;
import flex.vpn.util.DateUtils;
import flex.vpn.util.InviteCodeCallback;
import flex.vpn.util.NavigationMenus;
import flex.vpn.util.PopupCallback;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.ResultCallback;
import flex.vpn.util.UpdateListener;

import java.util.Arrays;
import java.util.Calendar;

public class NavigationActivity extends AppCompatActivity implements NavigationCallbacks {

    public boolean isPremium = false;
    ListView navMenu;
    FrameLayout contentFrame;
    NavDrawerAdapter adapter;
    TextView privacyText;
    public boolean startupSelectionPending = true;
    public boolean connectedToastPending = true;
    /**
     * Listener from the latest showInviteEnterCodeDialog call; the callbacks in sendInviteCode
     * report the server's answer to it.
     */
    InviteCodeCallback inviteListener;

    /**
     * Each replacement uses the tag "Fragment" and goes onto the back stack.
     * executePendingTransactions runs the commit at once, so findFragmentById(R.id.container), as
     * onBackPressed uses it, sees the new fragment immediately. Any exception, such as committing
     * after state was saved, is printed and the current screen stays.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, "Fragment");
            transaction.addToBackStack(null);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Dynamic shortcuts need API 25 (N_MR1), so older devices get none. setDynamicShortcuts
     * replaces the whole set, so running this on every onCreate leaves exactly these two.
     */
    private void createShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            // The action "base" or "pro" is what showHomeScreen later maps to dashboard start
            // action 1 or 2.
            Intent baseIntent = new Intent("base", Uri.EMPTY, this, NavigationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ShortcutInfo baseShortcut = new ShortcutInfo.Builder(this, "id1")
                    .setShortLabel("Connect to BASE")
                    .setLongLabel("Connect to BASE")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_middle_signal))
                    .setIntent(baseIntent)
                    .build();

            Intent proIntent = new Intent("pro", Uri.EMPTY, this, NavigationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ShortcutInfo proShortcut = new ShortcutInfo.Builder(this, "id2")
                    .setShortLabel("Connect to PRO")
                    .setLongLabel("Connect to PRO")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_high_signal))
                    .setIntent(proIntent)
                    .build();

            shortcutManager.setDynamicShortcuts(Arrays.asList(baseShortcut, proShortcut));
        }
    }

    /**
     * commitAllowingStateLoss lets this run from the posted Runnable even after state is saved.
     * The tag "tag" differs from "Dialog", so dismissDialogs never closes this dialog.
     */
    private void showRateDialog() {
        dismissDialogs();
        RateDialog dialog = RateDialog.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "tag");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The listener is told only on success and may be null; a failed change notifies nobody.
     */
    @Override
    public void changePoints(final int points, final UpdateListener listener) {
        FlexVpnCache.changePoints(this, points, new ConnectionCallback() {
            @Override public void onSuccess() {
                if (listener != null) listener.onUpdate();
            }

            @Override public void onFailure() { }
        });
    }

    public void showNoPointsPro2Dialog() {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        NoPointsPro2Dialog dialog = new NoPointsPro2Dialog();
        dialog.show(fm, "Dialog");
    }

    /**
     * The listener is handed to the dialog; this activity never calls it itself.
     */
    public void showNoPointsProDialog(PopupCallback listener) {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        NoPointsProDialog dialog = new NoPointsProDialog();
        dialog.setListener(listener);
        dialog.show(fm, "Dialog");
    }

    /**
     * A plain AlertDialog with no fragment tag, so dismissDialogs cannot close it. Its single
     * button goes through rateApp, which also marks the app as rated.
     */
    @Override
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.update_application_text)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        rateApp();
                    }
                });

        builder.show();
    }

    public void showNoPointsAutoUpdateDialog() {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        NoPointsAutoUpdateDialog dialog = new NoPointsAutoUpdateDialog();
        dialog.show(fm, "Dialog");
    }

    public void showProLevelActiveDialog() {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        ProLevelActiveDialog dialog = new ProLevelActiveDialog();
        dialog.show(fm, "Dialog");
    }

    /**
     * The claim listener is handed to the dialog; this activity never calls it itself.
     */
    public void showProLevelNotActiveDialog(ResultCallback listener) {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        ProLevelNotActiveDialog dialog = new ProLevelNotActiveDialog();
        dialog.setClaimListener(listener);
        dialog.show(fm, "Dialog");
    }


    /**
     * new Handler() binds to the calling thread's Looper, so the dialog appears after the current
     * work returns. From the drawer, that is after closeDrawer has run.
     */
    public void scheduleRateDialog() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() { showRateDialog(); };
        });
    }

    public void showServerListScreen() {
        setupNavMenu(1);
        replaceFragment(new ServerListFragment());
    }

    public void showSettingsScreen() {
        setupNavMenu(4);
        replaceFragment(new SettingsFragment());
    }

    /**
     * Leaves the drawer menu alone, so the row marked by the previous screen stays marked.
     */
    public void showSplashScreen() {
        replaceFragment(new SplashFragment());
    }

    public void showVideoClosedTooEarlyDialog() {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        VideoClosedTooEarlyDialog dialog = VideoClosedTooEarlyDialog.newInstance();
        dialog.show(fm, "Dialog");
    }

    /**
     * The code is sent through FlexVpnCache, and the outcome goes to inviteListener. On failure a
     * toast is shown before the listener hears of it.
     */
    public void sendInviteCode(String code) {
        FlexVpnCache.enterCode(code, this, new ConnectionCallback() {
            @Override public void onSuccess() {
                // Exceptions are swallowed, including the case where
                // showInviteEnterCodeDialog never set inviteListener. A result can then go unreported.
                try { inviteListener.onCodeAccepted(); }
                catch (Exception ignored) { }
            }

            @Override public void onFailure() {
                try {
                    Toast.makeText(NavigationActivity.this, R.string.error_sending_invite_code, Toast.LENGTH_SHORT).show();
                    inviteListener.onCodeRejected();
                }
                catch (Exception ignored) { }
            }
        });
    }

    /**
     * Runs the setup call with this activity, then initViews. onCreate calls this after
     * setContentView, which the view lookups in initViews need.
     */
    void initAnalytics() {
        e.b.a.a.b(this);
        initViews();
    }

    @Override
    public void showInviteSendCodeDialog() {
        InviteSendCodeDialog dialog = new InviteSendCodeDialog();
        showDialogFragment(dialog);
    }

    @Override
    public void restartApp() {
        try {
            // Schedule a relaunch shortly after the process is killed.
            int PENDING_INTENT_ID = 123456;
            Intent restartIntent = new Intent(this, NavigationActivity.class);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code.
            // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_INTENT_ID,
                    restartIntent, flags);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The RTC alarm fires 20 ms later and starts the activity in a new process after
            // System.exit ends this one. If any step before exit throws, the exception is ignored
            // and the process keeps running.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 20, pendingIntent);
            System.exit(0);
        } catch (Exception ignored) { }
    }

    /**
     * Sets keyIsRated before leaving the app. The market: scheme opens the store app; when no
     * activity handles it, the web listing of the same package is opened instead.
     */
    @Override
    public void rateApp() {
        PrefsUtils.putBooleanPref("keyIsRated", Boolean.TRUE, this);
        Uri uri = Uri.parse("market://details?id="  + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the task's history; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void lockDrawer() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } catch (Exception ignored) { }
    }

    /**
     * Copies the action onto getIntent() because showHomeScreen reads the action from there. From
     * onNewIntent, the activity would otherwise still hold its first intent. With
     * openClaimFreePoints true the claim screen is shown; otherwise, or on any exception, the
     * splash is shown.
     */
    void handleIntent(Intent intent) {
        getIntent().setAction(intent.getAction());

        try {
            boolean openClaimPoints = intent.getBooleanExtra("openClaimFreePoints", false);
            if (openClaimPoints) {
                // Fonts are loaded before showFreePointsScreen, whose setupNavMenu passes
                // App.fontLight to the adapter.
                App.loadFonts();
                showFreePointsScreen();
            } else {
                showSplashScreen();
            }
        } catch (Exception e) {
            showSplashScreen();
        }
    }

    /**
     * The address comes from a string resource. A missing resource or no app to view it is
     * ignored.
     */
    public void openIpCheckPage() {
        try {
            String url = getResources().getString(R.string.check_ip_url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception ignored) { }
    }

    /**
     * Also sets keyIsRated. ACTION_SENDTO with a mailto URI limits the chooser to email apps, and
     * the subject resource is formatted with the version text.
     */
    @Override
    public void sendFeedback() {
        PrefsUtils.putBooleanPref("keyIsRated", Boolean.TRUE, this);
        Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
        i.setData(Uri.fromParts("mailto", getString(R.string.email_address), null));
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.flexvpn_feedback_version, "1.27"));
        startActivity(Intent.createChooser(i, getString(R.string.send_email)));
    }

    /**
     * Finds only the fragment tagged "Dialog". RateDialog (tag "tag") and the AlertDialog from
     * showUpdateDialog are not closed here. A failed cast or dismiss is ignored.
     */
    public void dismissDialogs() {
        try {
            DialogFragment dialogFmt = (DialogFragment) getSupportFragmentManager().findFragmentByTag("Dialog");
            if (dialogFmt != null) dialogFmt.dismiss();
        } catch (Exception ignored) { }
    }

    @Override
    public void showHomeScreen() {
        setupNavMenu(0);
        Fragment frag;
        String startAction = "";

        // No action means a plain launch, so the dashboard starts with no start action.
        if (getIntent() == null || getIntent().getAction() == null || getIntent().getAction().isEmpty()) {
            frag = new DashboardFragment();
        } else {
            // Shortcut actions select which level to connect to.
            startAction = getIntent().getAction();
            // Example: a "pro" shortcut gives "2" and newInstanceWithAction(2). Any other
            // non-empty action, such as the launcher's MAIN action copied in by handleIntent,
            // gives 0.
            switch (startAction) {
                case "base": startAction = "1"; break;
                case "pro": startAction = "2"; break;
                default: startAction = "0";
            }
            // Clearing the action makes a shortcut count once. A later showHomeScreen from the
            // drawer or a back press then gets a plain dashboard.
            getIntent().setAction("");
            frag = DashboardFragment.newInstanceWithAction(Integer.parseInt(startAction));
        }
        replaceFragment(frag);
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE clears earlier hide flags; onWindowFocusChanged applies it again
     * whenever the window regains focus.
     */
    public void showSystemUi() {
        try {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } catch (Exception ignored) { }
    }

    @Override
    public void showFreePointsScreen() {
        // Passes -1 instead of one of the drawer positions 0 to 6 handled in setupNavMenu.
        setupNavMenu(-1);
        replaceFragment(new ClaimFreePointsFragment());
    }

    /**
     * Builds a new adapter and click listener on every screen change; position is the row the
     * adapter receives as selected. Click rows 0 to 6 open home, server list, app filter, points,
     * settings, feedback and rate. Any other row only closes the drawer.
     */
    public void setupNavMenu(int position) {

        navMenu = findViewById(R.id.navMenuLv);

        adapter = new NavDrawerAdapter(this,
                NavigationMenus.buildNavigationMenu(),
                App.fontLight, position);
        navMenu.setAdapter(adapter);
        navMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showHomeScreen();
                        break;
                    case 1:
                        showServerListScreen();
                        break;
                    case 2:
                        showAppFilterScreen();
                        break;
                    case 3:
                        // If reading keyProLevelIsActive fails, the screen stays as it is, but the
                        // drawer below still closes.
                        try {
                            boolean isActive = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, NavigationActivity.this);
                            showPointsScreen(isActive);
                        }
                        catch (Exception ignored) { }
                        break;
                    case 4:
                        showSettingsScreen();
                        break;
                    case 5:
                        sendFeedback();
                        break;
                    case 6:
                        scheduleRateDialog();
                        break;

                }
                // Runs after every click, including rows with no case, so the drawer always
                // attempts to close.
                try {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showPointsScreen(boolean isActive) {
        setupNavMenu(3);
        replaceFragment(PointsFragment.newInstance(isActive));
    }

    /**
     * The footer text is the rights resource, a space, the current calendar year, ".", then a
     * space and the installed versionName. If the package lookup fails, only the version part is
     * left out.
     */
    void initViews() {
        try {
            privacyText = findViewById(R.id.tvDrawerPrivacy);

            String privacyString = getResources().getString(R.string.all_rights_reserved_by_flexvpn) + " " + Calendar.getInstance().get(Calendar.YEAR) + ".";
            try {
                privacyString += " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName; } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
            privacyText.setText(privacyString);
            privacyText.setTypeface(App.fontRegular);
        } catch (Exception e) {
            Log.e("initViews", e.toString());
        }
        // Outside the try, so contentFrame is set even when building the footer fails.
        contentFrame = findViewById(R.id.container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set once the exit ad was shown or finish was called, so the next back press skips the ad
     * check. Closing the drawer resets it.
     */
    boolean exitRequested = false;

    /**
     * The order of checks matters. An open drawer is handled first, then the exit ad, and only
     * then exit or return to home.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // An open drawer is closed, and that is all the press does.
            if(drawer.isDrawerOpen(GravityCompat.START)){
                drawer.closeDrawer(GravityCompat.START);
                exitRequested = false;
                return;
            }

            // Both prefs default to 0, so with none stored the day check runs against -1. Example:
            // keyAdsConnectDay 3 requires at least 2 days since keyFirstRunTime.
            long firstRun = PrefsUtils.getLongPref("keyFirstRunTime", 0L, this);
            int adsConnectDay = PrefsStore.getIntPref("keyAdsConnectDay", 0, this);
            int adsConnect = PrefsStore.getIntPref("keyAdsConnect", 0, this);

            if(!exitRequested) {
                // The ad is shown only when all of these hold: the ad object exists and is loaded,
                // the day threshold from keyAdsConnectDay is met, keyAdsConnect is
                // exactly 1, and the dashboard is the current fragment.
                if (App.interstitialAd != null && App.interstitialAd.isLoaded() && DateUtils.isDaysDifferenceAtLeast(firstRun, adsConnectDay - 1) && adsConnect == 1 && currentFragment instanceof DashboardFragment) {
                    App.interstitialAd.show();
                    // The listener is attached right after show(). Closing the ad finishes the
                    // activity, so the press that showed the ad still leads to exit.
                    App.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            NavigationActivity.this.finish();
                        }
                    });

                    exitRequested = true;
                    return;
                }
            }

            // Back from the dashboard or splash exits. From any other screen it opens the
            // dashboard instead of popping the back stack, so the entries added by replaceFragment
            // are not popped here.
            if(currentFragment instanceof DashboardFragment || currentFragment instanceof SplashFragment) {
                exitRequested = true;
                finish();
            }
            else showHomeScreen();
        } catch (Exception ignored) {
            // Any failure, such as no drawer in the layout, falls back to the default handling,
            // which pops the fragment back stack.
            super.onBackPressed();
        }
    }

    /**
     * setContentView must come before initAnalytics, since initViews looks up views in this
     * layout. showSplashScreen runs before handleIntent, which then shows the splash again or the
     * claim screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showSystemUi();
        initAnalytics();
        showSplashScreen();
        handleIntent(getIntent());
        createShortcuts();
    }

    /**
     * When a new intent reaches the running activity, the same routing as at launch runs, and the
     * new action is stored for showHomeScreen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) showSystemUi();
    }

    /**
     * Reverses lockDrawer, so the drawer can be swiped open again.
     */
    @Override
    public void unlockDrawer() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } catch (Exception ignored) { }
    }

    public void showLevelAlreadyActiveDialog(final ActionCallback listener) {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        LevelAlreadyActiveDialog dialog = new LevelAlreadyActiveDialog();
        dialog.setCallback(listener);
        dialog.show(fm, "Dialog");
    }

    public void showBaseLevelNotActiveDialog(PopupCallback listener) {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        BaseLevelNotActiveDialog dialog = new BaseLevelNotActiveDialog();
        dialog.setCallback(listener);
        dialog.show(fm, "Dialog");
    }

    /**
     * The points value is passed to the dialog's factory, which receives it as an argument.
     */
    public void showCongratulationClaimed1000Dialog(int points) {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        CongratulationClaimed1000Dialog dialog = CongratulationClaimed1000Dialog.newInstance(points);
        dialog.show(fm, "Dialog");
    }

    @Override
    public void showNoInternetDialog() {
        NoInternetDialog dialog = new NoInternetDialog();
        showDialogFragment(dialog);
    }

    public void showDailyPointsAlreadyReceivedDialog() {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        DailyPointsAlreadyReceivedDialog dialog = new DailyPointsAlreadyReceivedDialog();
        dialog.show(fm, "Dialog");
    }

    /**
     * Shows under the same "Dialog" tag, so the next dismissDialogs finds this dialog.
     */
    public void showDialogFragment(DialogFragment dialog) {
        dismissDialogs();
        dialog.show(getSupportFragmentManager(), "Dialog");
    }

    public void openDrawer() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAppFilterScreen() {
        setupNavMenu(2);
        replaceFragment(new AppFilterFragment());
    }

    @Override
    public void showHomeWithServer(String serverIp) {
        setupNavMenu(0);
        Fragment frag = DashboardFragment.newInstanceWithServer(serverIp);
        replaceFragment(frag);
    }

    public void showInviteEnterCodeDialog(InviteCodeCallback listener) {
        // Stored before the dialog opens so sendInviteCode's callbacks can report to it. The same
        // listener also goes to the dialog.
        this.inviteListener = listener;

        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        InviteEnterCodeDialog dialog = InviteEnterCodeDialog.newInstance();
        dialog.setListener(listener);
        dialog.show(fm, "Dialog");
    }

    public void showNoPointsBasicDialog() {
        dismissDialogs();
        FragmentManager fm = getSupportFragmentManager();
        NoPointsBasicDialog dialog = new NoPointsBasicDialog();
        dialog.show(fm, "Dialog");
    }
}
