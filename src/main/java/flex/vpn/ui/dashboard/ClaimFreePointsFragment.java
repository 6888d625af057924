/*
 * Runs a points-earning screen with a points total and five tiles: claim a bonus behind an
 * interstitial ad, watch a rewarded video, claim a daily streak reward, enter an invite code, or
 * send one. Quotas, window start times, the streak day and the claim flags are all kept in
 * PrefsUtils preferences. Each refresh method rereads them, resets windows whose time has passed,
 * paints its tile coral or gray, and may start a CountDownTimer whose finish calls the same
 * refresh again. Taps check the same preferences before showing an ad or a dialog, and every
 * credit goes through NavigationCallbacks.changePoints on the host. The App-wide interstitial and
 * rewarded ads call back into this fragment, which reloads them and reruns the refreshes.
 * onCreateView must run first, because it captures the activity that every helper uses as its
 * Context.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.NavigationCallbacks;
import flex.vpn.ui.dialogs.CongratulationClaimed500Dialog;
import flex.vpn.ui.dialogs.DailyRewardDialog;
import flex.vpn.ui.view.VerticalTextView;
import flex.vpn.util.DateUtils;
import flex.vpn.util.FinishCallback;
import flex.vpn.util.InviteCodeCallback;
import flex.vpn.util.NotificationBigIntervalService;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.PointsClaimCallback;
import flex.vpn.util.StatusListener;
import flex.vpn.util.UpdateListener;

import java.util.Random;

/**
 * Receives rewarded-video events once onCreateView makes it the App.rewardedAd listener, and
 * UpdateListener and StatusListener events that both end in refreshPoints(). The fields below are
 * views bound once in onCreateView or small in-memory state; anything that must survive a restart
 * lives in preferences.
 */
public class ClaimFreePointsFragment extends Fragment implements RewardedVideoAdListener, UpdateListener, StatusListener {

    /**
     * Host activity, captured in onCreateView. It is the Context for every PrefsUtils call and is
     * cast to NavigationActivity or NavigationCallbacks, so it must be set before any helper runs.
     */
    Activity activity;

    /**
     * Set by onRewarded and cleared on every video tap, so onRewardedVideoAdClosed can tell whether
     * a reward arrived since the last attempt.
     */
    boolean rewardPending = false;
    /**
     * Set when the daily dialog finishes. The interstitial callback onAdClosed() then credits the
     * daily points once and clears it.
     */
    boolean dailyRewardPending = false;
    /**
     * Views for the tiles and the points header, looked up once in onCreateView; the refresh
     * methods assume they are bound.
     */
    TextView coinCountText, coinsDescText, interstitialText, videoText, dailyText1, dailyText2, enterText, inviteText, interstitialTitle, videoTitle, dailyTitle, enterTitle, inviteTitle;
    VerticalTextView videoTimerText, interstitialTimerText, codeTimerText;
    LinearLayout pointsLayout, interstitialLayout, videoLayout, dailyLayout, enterCodeLayout, inviteLayout, videoTimerLayout, interstitialTimerLayout, codeTimerLayout;
    ImageView backButton, interstitialIcon, videoIcon, dailyCalendarIcon, dailyOpenIcon, enterCodeIcon;
    /**
     * Claims made through showInterstitialDialog since the last reset. When it reaches 2 the
     * one-minute countdown starts and it drops back to 0. It is kept only in memory, so a new
     * fragment instance starts at 0 whatever the stored counters say.
     */
    private int interstitialShownCount;

    /**
     * Calls App.removeListener(this) to match the registrations made in onCreateView, before the
     * views that refreshPoints writes to are torn down.
     */
    @Override
    public void onDestroyView() {
        App.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Builds the screen in a fixed order: capture the host, register with App, bind views and
     * click handlers, paint each tile once, install the ad listeners, request an interstitial if
     * none is loaded or loading, show the points total, and restart the daily countdown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_claim_free_points, container, false);

        // Captured first because every PrefsUtils call and refresh below passes it as the Context.
        activity = getActivity();
        App.addNetworkListener(this);
        App.addTaskListener(this);

        // Only a NavigationActivity host accepts setupNavMenu. With any other host the cast
        // throws, and the empty catch lets the screen build anyway.
        try {
            ((NavigationActivity)activity).setupNavMenu(-1);
        }
        catch (Exception ex){

        }

        pointsLayout = view.findViewById(R.id.llPoints);
        pointsLayout.setVisibility(View.VISIBLE);
        // Opens the points screen through the host, passing false.
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The cast throws when the host does not implement NavigationCallbacks, and
                    // the empty catch swallows that. The null check only covers a fragment whose
                    // getActivity() returned null.
                    NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                    if (navigationCallbacks != null) {
                        navigationCallbacks.showPointsScreen(false);
                    }
                }
                catch (Exception ex){

                }
            }
        });

        backButton = view.findViewById(R.id.menuBack);
        // Back navigation is left to the host activity; a failure is only printed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    activity.onBackPressed();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        coinCountText = view.findViewById(R.id.tvCoinCount);
        coinCountText.setTypeface(App.fontBold);

        coinsDescText = view.findViewById(R.id.tvCoinsCountDesc);
        coinsDescText.setTypeface(App.fontLight);

        interstitialLayout = view.findViewById(R.id.llShowInterstitial);
        videoLayout = view.findViewById(R.id.llShowVideo);
        dailyLayout = view.findViewById(R.id.llDailyOpen);
        inviteLayout = view.findViewById(R.id.llInviteFriend);
        enterCodeLayout = view.findViewById(R.id.llEnterCode);
        interstitialTitle = view.findViewById(R.id.interTitle);
        interstitialText = view.findViewById(R.id.interText);
        videoTitle = view.findViewById(R.id.videoTitle);
        videoText = view.findViewById(R.id.videoText);
        dailyTitle = view.findViewById(R.id.dailyTitle);
        dailyText1 = view.findViewById(R.id.dailyText1);
        dailyText2 = view.findViewById(R.id.dailyText2);
        inviteTitle = view.findViewById(R.id.inviteTitle);
        inviteText = view.findViewById(R.id.inviteText);
        enterTitle = view.findViewById(R.id.enterTitle);
        enterText = view.findViewById(R.id.enterText);
        videoTimerText = view.findViewById(R.id.tvVideoTimer);
        videoTimerLayout = view.findViewById(R.id.llVideoTimer);
        interstitialTimerText = view.findViewById(R.id.tvInterstitialTimer);
        interstitialTimerLayout = view.findViewById(R.id.llInterstitialTimer);
        codeTimerLayout = view.findViewById(R.id.llCodeTimer);
        codeTimerText = view.findViewById(R.id.tvCodeTimer);
        interstitialIcon = view.findViewById(R.id.ivInterstitial);
        videoIcon = view.findViewById(R.id.ivVideo);
        dailyOpenIcon = view.findViewById(R.id.ivDailyOpen);
        dailyCalendarIcon = view.findViewById(R.id.ivDailyCalendar);
        enterCodeIcon = view.findViewById(R.id.ivEnterCode);


        // Fonts are cosmetic, so an exception here only stops the remaining setTypeface calls, not
        // the rest of onCreateView.
        try{
            interstitialTitle.setTypeface(App.fontBold);
            videoTitle.setTypeface(App.fontBold);
            dailyTitle.setTypeface(App.fontBold);
            inviteTitle.setTypeface(App.fontBold);
            enterTitle.setTypeface(App.fontBold);
            interstitialText.setTypeface(App.fontRegular);
            videoText.setTypeface(App.fontRegular);
            dailyText1.setTypeface(App.fontRegular);
            dailyText2.setTypeface(App.fontRegular);
            inviteText.setTypeface(App.fontRegular);
            enterText.setTypeface(App.fontRegular);
            videoTimerText.setTypeface(App.fontRegular);
        }
        catch (Exception ex){

        }


        // Sending an invite needs no bookkeeping here; the host's dialog does all of it.
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                    if (navigationCallbacks != null) {
                        navigationCallbacks.showInviteSendCodeDialog();
                    }
                }
                catch (Exception ex){

                }
            }
        });

        // Code entry goes to NavigationActivity with a callback. An accepted code hides the tile
        // and its timer and rereads the total. A rejected code keeps both visible for another try.
        // A dismissal lets refreshInviteCode decide from the stored flag and the three-day window.
        enterCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((NavigationActivity) activity).showInviteEnterCodeDialog(new InviteCodeCallback() {
                        @Override
                        public void onCodeAccepted() {
                            enterCodeLayout.setVisibility(View.GONE);
                            codeTimerLayout.setVisibility(View.GONE);
                            refreshPoints();
                        }

                        @Override
                        public void onCodeRejected() {
                            enterCodeLayout.setVisibility(View.VISIBLE);
                            codeTimerLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDismissed() {
                            try {
                                refreshInviteCode();
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                }
                catch (Exception ex){

                }
            }
        });

        // An interstitial tap passes three gates before anything is shown: a running countdown
        // (waitingTimer), the App.bannerActive lock, and the per-window count. The first two
        // claims go straight through; later ones need a minute since the window started. The count
        // is not raised here; onPointsClaimed in showInterstitialDialog raises it once the user
        // claims.
        interstitialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (waitingTimer){
                        Toast.makeText(ClaimFreePointsFragment.this.activity, R.string.wait_timer_ending, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Start of the current short window. 0 means no start has been stored since
                    // the last reset.
                    long start = PrefsUtils.getLongPref("keyFirstInterstitialToday", 0L, activity);

                    int timerMinutes = PrefsUtils.getIntPref("keyBannerAdsTimer", 0, activity);
                    // Window reset. With keyBannerAdsTimer at 30 and a start 31 minutes old,
                    // 1,860,000 >= 1,800,000, so the counts go to 0 and both window starts move to
                    // now. A timer of 0 never resets here, while a start of 0 resets on the first
                    // tap whenever the timer is above 0.
                    if (System.currentTimeMillis() - start >= 1000 * 60 * timerMinutes && timerMinutes > 0){
                        PrefsUtils.putLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
                        PrefsUtils.putIntPref("keyCountInterstitialToday", 0, activity);
                        PrefsUtils.putIntPref("keyBannerAdsCountBigInterval", 0, activity);
                        PrefsUtils.putLongPref("keyBannerAdsBigIntervalFirstTime", System.currentTimeMillis(), activity);
                        // Reread after the write, so start now holds the time just stored.
                        start = PrefsUtils.getLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
                    }

                    int count = PrefsUtils.getIntPref("keyCountInterstitialToday", 0, activity);
                    // Used here only in the toast text; refreshInterstitial decides the lock
                    // itself.
                    int maxBannerAds = PrefsUtils.getIntPref("keyBannerAdsHits", 0, activity);

                    // Seeds the long-interval start on the first tap, so refreshInterstitial has a
                    // base for its lock arithmetic.
                    if (PrefsUtils.getLongPref("keyBannerAdsBigIntervalFirstTime", 0L, activity) == 0){
                        PrefsUtils.putLongPref("keyBannerAdsBigIntervalFirstTime", System.currentTimeMillis(), activity);
                    }

                    // While App.bannerActive is set, a tap only explains the limit and repaints
                    // the tile. If building the toast throws, the empty catch lets the tap fall
                    // through to the count checks.
                    if (App.bannerActive){
                        try {
                            Toast.makeText(activity, activity.getResources().getString(R.string.only__ads_per__minutes, maxBannerAds, timerMinutes), Toast.LENGTH_SHORT).show();
                            refreshInterstitial();
                            return;
                        }
                        catch (Exception ex){

                        }
                    }

                    // Below two claims the dialog opens as soon as an ad is loaded. The start is
                    // stamped only when none is stored, which can only happen when
                    // keyBannerAdsTimer is 0, since any positive timer already reset it above.
                    if (count < 2){
                        if (App.interstitialAd != null && App.interstitialAd.isLoaded()) {
                            showInterstitialDialog();
                            if (start == 0L) {
                                PrefsUtils.putLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
                            }
                        } else {
                            Toast.makeText(activity, R.string.no_available_ads, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // From the third claim on, a minute must have passed since the window
                        // start. A start 70 seconds ago gives 70,000 >= 60,000 and the dialog
                        // opens; a start 40 seconds ago falls through to the messages below.
                        if (System.currentTimeMillis() - start >= 1000 * 60 && App.interstitialAd != null && App.interstitialAd.isLoaded()){
                            if (start == 0L){
                                PrefsUtils.putLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
                            }
                            showInterstitialDialog();
                        }
                        else {
                            // With an ad loaded, only the wait blocks the tap; with no loaded ad,
                            // the no-ads message is shown.
                            if (App.interstitialAd != null && App.interstitialAd.isLoaded()){
                                Toast.makeText(ClaimFreePointsFragment.this.activity, R.string.wait_timer_ending, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if (!waitingTimer)
                                    Toast.makeText(activity, R.string.no_available_ads, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(ClaimFreePointsFragment.this.activity, R.string.wait_timer_ending, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                catch (Exception ex){

                }
            }
        });

        // A video tap mirrors the interstitial gates using the video keys: a window reset, the
        // App.videoActive lock, then four plays per window and a two-minute wait after that.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before each attempt so a reward from an earlier video cannot suppress
                // the contact dialog in onRewardedVideoAdClosed.
                rewardPending = false;
                try {
                    // Start of the current video window; 0 when none is stored.
                    long start = PrefsUtils.getLongPref("keyFirstVideoToday", 0L, activity);

                    int ads_timer = PrefsUtils.getIntPref("keyVideoAdsTimer", 0, activity);
                    // As for interstitials, a timer value of 0 turns the restart off.
                    if (System.currentTimeMillis() - start >= 1000 * 60 * ads_timer && ads_timer > 0){
                        PrefsUtils.putLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
                        PrefsUtils.putIntPref("keyCountVideoToday", 0, activity);
                        PrefsUtils.putIntPref("keyVideoAdsCountBigInterval", 0, activity);
                        PrefsUtils.putLongPref("keyVideoAdsBigIntervalFirstTime", System.currentTimeMillis(), activity);
                        // start now equals the time just stored, so the wait checks below measure
                        // from this tap.
                        start = PrefsUtils.getLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
                    }

                    int count = PrefsUtils.getIntPref("keyCountVideoToday", 0, activity);
                    // videoCount counts plays toward the long-interval limit keyVideoAdsHits,
                    // which refreshVideo uses to lock the tile. videoTimer rereads
                    // keyVideoAdsTimer only for the toast.
                    int videoCount = PrefsUtils.getIntPref("keyVideoAdsCountBigInterval", 0, activity);
                    int maxVideoCount = PrefsUtils.getIntPref("keyVideoAdsHits", 0, activity);
                    int videoTimer = PrefsUtils.getIntPref("keyVideoAdsTimer", 0, activity);
                    // Seeds the long-interval start on the first tap, so refreshVideo can compute
                    // how much of the interval is left.
                    if (PrefsUtils.getLongPref("keyVideoAdsBigIntervalFirstTime", 0L, activity) == 0){
                        PrefsUtils.putLongPref("keyVideoAdsBigIntervalFirstTime", System.currentTimeMillis(), activity);
                    }


                    // App.videoActive blocks the tap the way App.bannerActive does for
                    // interstitials. A toast that throws falls through to the checks below.
                    if (App.videoActive){
                        try {
                            Toast.makeText(activity, activity.getResources().getString(R.string.only__ads_per__minutes, maxVideoCount, videoTimer), Toast.LENGTH_SHORT).show();
                            refreshVideo();
                            return;
                        }
                        catch (Exception ex){

                        }
                    }

                    // Up to four plays per window go straight to the ad when one is loaded.
                    if (count < 4){
                        if (App.rewardedAd != null && App.rewardedAd.isLoaded()) {
                            // Clearing the flag lets onRewardedVideoAdFailedToLoad make one immediate
                            // reload if this show fails.
                            PrefsUtils.putBooleanPref("rewardedReloaded", false, activity);
                            // Both counters go up before App.rewardedAd.show() is called, so a tap
                            // counts against the limits whatever the ad then does.
                            PrefsUtils.putIntPref("keyCountVideoToday", count + 1, activity);
                            PrefsUtils.putIntPref("keyVideoAdsCountBigInterval", videoCount + 1, activity);
                            App.rewardedAd.show();
                            // Stamped only when no start is stored, so the two-minute wait below
                            // counts from the first play of the window.
                            if (start == 0L) {
                                PrefsUtils.putLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
                            }
                        } else {
                            Toast.makeText(activity, R.string.no_available_ads, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // From the fifth play on, two minutes must have passed since the window
                        // start. For example, 130 seconds gives 130,000 >= 120,000 and the ad
                        // shows.
                        if (System.currentTimeMillis() - start >= 1000 * 60 * 2 && App.rewardedAd != null && App.rewardedAd.isLoaded()){
                            if (start == 0L){
                                PrefsUtils.putLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
                            }
                            PrefsUtils.putIntPref("keyCountVideoToday", count + 1, activity);
                            PrefsUtils.putIntPref("keyVideoAdsCountBigInterval", videoCount + 1, activity);
                            App.rewardedAd.show();
                        }
                        else{
                            // With an ad loaded, only the wait blocks the play; otherwise no ad is
                            // available.
                            if (App.rewardedAd != null && App.rewardedAd.isLoaded()){
                                Toast.makeText(activity, R.string.wait_timer_ending, Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(activity, R.string.no_available_ads, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                catch (Exception ex){

                }
            }
        });
        // The else branch treats the last claim as today's and only tells the user so. The claim
        // branch writes the streak day before any dialog opens, so the dialog and the later payout
        // both read the new value.
        dailyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // 0 when no daily reward was ever claimed, or after refreshDailyReward cleared
                    // a lapsed streak.
                    long last_reward_time = PrefsUtils.getLongPref("keyLastDailyPointsReceivedTime", 0L, activity);

                    // A claim on the day after the last one extends the streak. A longer gap, or
                    // no claim yet, restarts it at day 1. The day is stored before the dialog, and
                    // it sets the payout (day × 100), which the interstitial's close pays out.
                    if (DateUtils.isPreviousDayOrOtherYear(last_reward_time)){
                        // Checked before the streak day is touched, so a tap with no interstitial
                        // ready leaves the stored day as it was. A null App.interstitialAd throws
                        // here, and the catch prints it.
                        if (!App.interstitialAd.isLoaded()) {
                            Toast.makeText(activity, R.string.no_available_ads, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (DateUtils.isYesterday(last_reward_time)){
                            // The default of 1 means a missing stored day after a claim yesterday
                            // becomes day 2. A stored 3 becomes 4, later paid as 400 points.
                            int dayCount = PrefsUtils.getIntPref("keyDailyPointsDaysCount", 1, activity);
                            PrefsUtils.putIntPref("keyDailyPointsDaysCount", dayCount + 1, activity);
                        }
                        else{
                            // An older claim, or none, restarts the streak at day 1, later paid as
                            // 100 points.
                            PrefsUtils.putIntPref("keyDailyPointsDaysCount", 1, activity);
                        }

                        // The dialog's finish records the claim and shows the interstitial; see
                        // showDailyDialog.
                        showDailyDialog();
                    }
                    else{
                        ((NavigationActivity)activity).showDailyPointsAlreadyReceivedDialog();
                        // A claim redraws the tile once it is paid; redrawing before its time is
                        // stored would count the stored day again.
                        refreshDailyReward();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Paints every tile once from stored state. The ad listeners installed below repaint them
        // again as ads load, fail or close.
        refreshInterstitial();
        refreshVideo();
        refreshDailyReward();
        refreshInviteCode();

        // onRewarded, onRewardedVideoAdFailedToLoad, onRewardedVideoAdClosed, onRewardedVideoAdLoaded
        // and the empty overrides below are this fragment's RewardedVideoAdListener callbacks.
        App.rewardedAd.setRewardedVideoAdListener(this);
        // Interstitial listener shared by both paths that show App.interstitialAd: the claim
        // dialog in showInterstitialDialog and the daily dialog in showDailyDialog.
        App.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    // Reloads right away so the next tap or daily claim finds an ad ready.
                    App.interstitialAd.loadAd(App.buildAdRequest());
                    // Only the daily path sets the flag, so closing an interstitial shown for a
                    // claimed bonus pays nothing extra here; day 3 pays 300 points. The flag is
                    // cleared either way, so a later close cannot pay the same daily reward twice.
                    if (dailyRewardPending){
                        int dayNumber = PrefsUtils.getIntPref("keyDailyPointsDaysCount", 1, activity);
                        NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                        if (navigationCallbacks != null) {
                            navigationCallbacks.changePoints(dayNumber * 100, ClaimFreePointsFragment.this);
                        }
                    }
                    dailyRewardPending = false;

                    // These run just after the reload request, so tiles that need a loaded ad may
                    // stay gray until onAdLoaded repaints them.
                    refreshVideo();
                    refreshInterstitial();
                    refreshDailyReward();
                }
                catch (Exception ex){

                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                try {
                    // Posted to the UI thread because the end of this callback repaints tiles.
                    ClaimFreePointsFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!PrefsUtils.getBooleanPref("interstitialReloaded", false, activity)){
                                PrefsUtils.putBooleanPref("interstitialReloaded", true, activity);
                                App.interstitialAd.loadAd(App.buildAdRequest());
                            }
                            else{
                                try {
                                    // Retry loading the interstitial after 20 seconds
                                    CountDownTimer reloadTimer = new CountDownTimer(1000 * 20, 1000 * 20) {
                                        @Override
                                        public void onTick(long l) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            try {
                                                // Clearing the flag before the reload lets the next
                                                // failure retry at once again.
                                                PrefsUtils.putBooleanPref("interstitialReloaded", false, activity);
                                                App.interstitialAd.loadAd(App.buildAdRequest());
                                            }
                                            catch(Exception ex){

                                            }
                                        }
                                    };
                                    reloadTimer.start();
                                }
                                catch (Exception ex){

                                }
                            }
                            // A failed load leaves no interstitial loaded, so both ad-dependent
                            // tiles repaint gray.
                            refreshInterstitial();
                            refreshDailyReward();
                        }
                    });
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // Impression, leave, open and click events need no handling; they only call through to
            // AdListener.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            // A newly loaded interstitial can make both the interstitial tile and the daily tile
            // active again.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    ClaimFreePointsFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshInterstitial();
                            refreshDailyReward();
                        }
                    });
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        // The try keeps an exception from the ad calls from ending onCreateView before the points
        // total and the daily countdown are set up.
        try {
            // A new request is sent only when both App.interstitialAd.isLoaded() and isLoading()
            // return false.
            if (!App.interstitialAd.isLoaded() && !App.interstitialAd.isLoading()) {
                App.interstitialAd.loadAd(App.buildAdRequest());
            }
        }
        catch (Exception ex){

        }
        refreshPoints();

        // Restores the daily countdown after the view is rebuilt. For a claim at 14:00 seen at
        // 20:00, 21,600,000 ms have passed, so the countdown runs the remaining 64,800,000 ms. A
        // stored time of 0 counts as more than a day elapsed, so no countdown starts.
        try {
            long lastClaimTime = PrefsUtils.getLongPref("keyLastDailyPointsReceivedTime", 0L, activity);
            if (!DateUtils.isPreviousDayOrOtherYear(lastClaimTime)){
                if (System.currentTimeMillis() - lastClaimTime < 1000 * 60 * 60 * 24){
                    startDailyCountdown(1000 * 60 * 60 * 24 - (System.currentTimeMillis() - lastClaimTime));
                }
            }
        }
        catch (Exception e){

        }
        return view;
    }

    /**
     * Video countdown. It shows the remaining time each second. When it ends, it clears the stored
     * video windows if the long interval has run out, then lets refreshVideo repaint. Each call
     * builds a new timer and keeps no reference to it.
     */
    private void startVideoTimer(long time){
        videoTimerLayout.setVisibility(View.VISIBLE);
        CountDownTimer videoTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                try {
                    videoTimerText.setText(DateUtils.formatMinutesSeconds(l));
                }
                catch (Exception ex){

                }
            }

            @Override
            public void onFinish() {
                try{
                    int ads_timer = PrefsUtils.getIntPref("keyVideoAdsTimer", 0, activity);
                    long start = PrefsUtils.getLongPref("keyVideoAdsBigIntervalFirstTime", 0L, activity);
                    // With keyVideoAdsTimer at 30 and the long-interval start 31 minutes ago,
                    // 1,860,000 >= 1,800,000, so every video counter and start goes to 0.
                    // refreshVideo then sees a start of 0 and, with a timer above 0, stamps fresh
                    // windows. With only 10 minutes gone, nothing is cleared; a timer of 0 always
                    // clears.
                    if (System.currentTimeMillis() - start >= 1000 * 60 * ads_timer){
                        PrefsUtils.putIntPref("keyVideoAdsCountBigInterval", 0, activity);
                        PrefsUtils.putLongPref("keyVideoAdsBigIntervalFirstTime", 0L, activity);
                        PrefsUtils.putLongPref("keyFirstVideoToday", 0L, activity);
                        PrefsUtils.putIntPref("keyCountVideoToday", 0, activity);
                    }

                    // Hidden before refreshVideo, which shows it again only if it starts another
                    // countdown.
                    videoTimerLayout.setVisibility(View.INVISIBLE);
                    refreshVideo();
                }
                catch (Exception ex){

                }
            }
        };
        videoTimer.start();
    }

    /**
     * Holds the only invite countdown, so a new one can cancel the old. It is null until the first
     * startInviteTimer, where the failed cancel is caught.
     */
    CountDownTimer codeTimer;

    /**
     * Counts down to the end of the three-day invite window, using a coarser label the further
     * away that end is. onFinish lets refreshInviteCode hide the tile.
     */
    void startInviteTimer(long time){
        codeTimerLayout.setVisibility(View.VISIBLE);
        try {
            codeTimer.cancel();
        }
        catch (Exception ex){

        }
        codeTimer = new CountDownTimer(time, 1000){
            @Override
            public void onTick(long l) {
                try {
                    // Two days or more shows a fixed label, as does one day or more. For example,
                    // 50 hours left shows the two-day text and 30 hours the one-day text.
                    if (l >= 1000 * 60 * 60 * 24 * 2){
                        codeTimerText.setText(R.string._2_days);
                        return;
                    }
                    else if (l >= 1000 * 60 * 60 * 24){
                        codeTimerText.setText(R.string._1_day);
                        return;
                    }
                    else if (l < 1000 * 60 * 60){
                        // Under an hour: minutes : seconds
                        int minutes = (int) (l / (1000 * 60));
                        // For 2,525,000 ms, minutes is 42 and secs is 5, shown as "42 : 05".
                        int secs = (int) ((l - (minutes * 1000 * 60)) / 1000);
                        codeTimerText.setText(minutes + " : " + (secs < 10 ? "0" + secs : secs));
                        return;
                    }
                    // Otherwise: hours : minutes
                    int hours = (int) (l / (1000 * 60 * 60));
                    // For 18,420,000 ms, hours is 5 and 420,000 ms remain, which is 7 minutes,
                    // shown as "5 : 07".
                    l -= (long) hours * (1000 * 60 * 60);
                    int mins = (int) (l / (1000 * 60));
                    codeTimerText.setText(hours + " : " + (mins < 10 ? "0" + mins : mins));

                }
                catch (Exception ex){

                }
            }

            @Override
            public void onFinish() {
                try{
                    refreshInviteCode();
                }
                catch (Exception ex){

                }
            }
        };
        codeTimer.start();
    }

    /**
     * Repaints the daily tile once a minute until l ms have passed, and once more at the end. A
     * change in refreshDailyReward's date checks therefore shows up within a minute without a tap.
     */
    private void startDailyCountdown(long l) {
        CountDownTimer t = new CountDownTimer(l, 1000 * 60) {
            @Override
            public void onTick(long l) {
                try {
                    refreshDailyReward();
                }
                catch (Exception ex){

                }
            }

            @Override
            public void onFinish() {
                try {
                    refreshDailyReward();
                }
                catch(Exception ex){

                }
            }
        };
        t.start();
    }

    /**
     * The single interstitial countdown, replaced by each startBannerTimer call.
     */
    CountDownTimer bannerTimer = null;
    /**
     * True from startBannerTimer until its onFinish. While it is set, interstitial taps only get
     * the wait message and refreshInterstitial treats the tile as limited.
     */
    boolean waitingTimer = false;

    /**
     * Runs the interstitial countdown for at most maxMillis. For example, remaining
     * 90,000 and a cap of 60,000 give a 60,000 ms countdown. Any earlier countdown is cancelled
     * first; the null case on the first call is caught.
     */
    private void startBannerTimer(long remaining, long maxMillis) {
        interstitialTimerLayout.setVisibility(View.VISIBLE);
        try {
            bannerTimer.cancel();
        }
        catch (Exception ex){

        }
        bannerTimer = new CountDownTimer(Math.min(remaining, maxMillis), 1000) {
            @Override
            public void onTick(long l) {
                try {
                    interstitialTimerText.setText(DateUtils.formatMinutesSeconds(l));
                }
                catch (Exception ex){

                }
            }

            @Override
            public void onFinish() {
                try {
                    // If the long interval has run out, its count and start are cleared so
                    // refreshInterstitial no longer locks the tile; a keyBannerAdsTimer of 0 makes
                    // this check always true. The short-window count is left for
                    // refreshInterstitial to reset.
                    int ads_timer = PrefsUtils.getIntPref("keyBannerAdsTimer", 0, activity);
                    long start = PrefsUtils.getLongPref("keyBannerAdsBigIntervalFirstTime", 0L, activity);
                    if (System.currentTimeMillis() - start >= 1000 * 60 * ads_timer){
                        PrefsUtils.putIntPref("keyBannerAdsCountBigInterval", 0, activity);
                        PrefsUtils.putLongPref("keyBannerAdsBigIntervalFirstTime", 0L, activity);
                    }
                    interstitialTimerLayout.setVisibility(View.INVISIBLE);
                    waitingTimer = false;
                    refreshInterstitial();
                }
                catch (Exception ex){

                }
            }
        };
        bannerTimer.start();
        // Set after the timer starts; onFinish clears it.
        waitingTimer = true;
    }

    /**
     * Repaints the interstitial tile in one of four states: the long-interval lock with its
     * service countdown, the one-minute wait (after two claims, or while App.bannerActive or
     * waitingTimer is set), active coral when an ad is loaded, or gray. It also resets windows
     * whose time is up, so it writes preferences as well as reading them.
     */
    private void refreshInterstitial() {
        int timerMinutes = PrefsUtils.getIntPref("keyBannerAdsTimer", 0, activity);
        long start = PrefsUtils.getLongPref("keyFirstInterstitialToday", 0L, activity);
        // Same window reset as the tap handler, so a stale window is cleared even if the user
        // never taps.
        if (System.currentTimeMillis() - start >= 1000 * 60 * timerMinutes && timerMinutes > 0){
            PrefsUtils.putLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
            PrefsUtils.putIntPref("keyCountInterstitialToday", 0, activity);
            PrefsUtils.putIntPref("keyBannerAdsCountBigInterval", 0, activity);
            PrefsUtils.putLongPref("keyBannerAdsBigIntervalFirstTime", System.currentTimeMillis(), activity);
            start = PrefsUtils.getLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
        }

        int count = PrefsUtils.getIntPref("keyCountInterstitialToday", 0, activity);
        int bigIntervalCount = PrefsUtils.getIntPref("keyBannerAdsCountBigInterval", 0, activity);
        int maxBigIntervalCount = PrefsUtils.getIntPref("keyBannerAdsHits", 0, activity);
        long bigIntervalTime = PrefsUtils.getLongPref("keyBannerAdsBigIntervalFirstTime", 0L, activity);
        // Length of the long interval in ms; 30 minutes gives 1,800,000.
        long bigIntervalMillis = timerMinutes * 60 * 1000;
        // Negative while the long interval is still running. A start 10 minutes ago with a
        // 30-minute timer gives 600,000 - 1,800,000 = -1,200,000, which is 20 minutes left.
        long remaining = System.currentTimeMillis() - (bigIntervalTime + bigIntervalMillis);
        Log.e("ttt", System.currentTimeMillis() + "      interMaxTimer=" + timerMinutes + "    start=" + start + "    interCount=" + count + "    interCountBigInterval=" + bigIntervalCount + "    interMaxCountBigInterval=" + maxBigIntervalCount + "    interBigFirstTime=" + bigIntervalTime + "    diff=" + remaining);
        // The tile locks only when the interval is running, its hit count has reached
        // keyBannerAdsHits, and both limits are set. A zero limit or a zero timer switches the
        // lock off.
        if (remaining < 0 && bigIntervalCount >= maxBigIntervalCount && maxBigIntervalCount > 0 && timerMinutes > 0){
            // The remaining lock time goes to App and to NotificationBigIntervalService (extras
            // "time" and "type"). The local countdown is capped at one interval length, so the
            // example's 1,200,000 ms runs in full.
            App.startBannerTimer(-remaining);
            activity.startService(new Intent(activity, NotificationBigIntervalService.class).putExtra("time", -remaining).putExtra("type", "interstitial"));
            startBannerTimer(-remaining, bigIntervalMillis);
            interstitialIcon.setImageResource(R.drawable.ic_gift_points_gray);
            interstitialTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
            interstitialLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
        }
        else {
            // Short-window limit: two claims, App.bannerActive, or a running countdown grays the
            // tile until a minute has passed since the window start.
            if (count >= 2 || App.bannerActive || waitingTimer) {
                // Past a minute, the count and start are renewed and the method runs again. The
                // new start is now, so the second pass cannot come back into this branch.
                if (System.currentTimeMillis() - start > 1000 * 60) {
                    PrefsUtils.putIntPref("keyCountInterstitialToday", 0, activity);
                    PrefsUtils.putLongPref("keyFirstInterstitialToday", System.currentTimeMillis(), activity);
                    interstitialTimerLayout.setVisibility(View.INVISIBLE);
                    refreshInterstitial();
                    return;
                }

                interstitialIcon.setImageResource(R.drawable.ic_gift_points_gray);
                interstitialTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
                interstitialLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
                interstitialTimerLayout.setVisibility(View.INVISIBLE);

                // No countdown is started while no interstitial passes isLoaded().
                if (App.interstitialAd == null || !App.interstitialAd.isLoaded()) {
                    return;
                }
                // Counts down what is left of the minute; a start 40 seconds ago gives 20,000 ms.
                startBannerTimer(1000 * 60 - (System.currentTimeMillis() - start), 1000 * 60);
            } else {
                // No limit applies, so ad availability alone decides the colors, and no countdown
                // is shown.
                if (App.interstitialAd != null && App.interstitialAd.isLoaded()) {
                    interstitialIcon.setImageResource(R.drawable.ic_gift);
                    interstitialTitle.setTextColor(activity.getResources().getColor(R.color.coral));
                    interstitialLayout.setBackgroundResource(R.drawable.bkg_coral_border_corner);
                } else {
                    interstitialIcon.setImageResource(R.drawable.ic_gift_points_gray);
                    interstitialTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
                    interstitialLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
                }
                interstitialTimerLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
        // Reached only after a countdown was started in the lock branch or the wait branch.
        interstitialTimerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Video counterpart of refreshInterstitial, using the keyVideo preferences: a long-interval
     * lock, a two-minute wait after four plays, then active or gray by ad availability.
     * App.videoActive plays no part in this repaint; it only blocks taps.
     */
    private void refreshVideo() {
        int ads_timer = PrefsUtils.getIntPref("keyVideoAdsTimer", 0, activity);
        long start = PrefsUtils.getLongPref("keyFirstVideoToday", 0L, activity);
        // Same reset as the video tap handler.
        if (System.currentTimeMillis() - start >= 1000 * 60 * ads_timer && ads_timer > 0){
            PrefsUtils.putLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
            PrefsUtils.putIntPref("keyCountVideoToday", 0, activity);
            PrefsUtils.putIntPref("keyVideoAdsCountBigInterval", 0, activity);
            PrefsUtils.putLongPref("keyVideoAdsBigIntervalFirstTime", System.currentTimeMillis(), activity);
            start = PrefsUtils.getLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
        }

        int count = PrefsUtils.getIntPref("keyCountVideoToday", 0, activity);
        int videoCount = PrefsUtils.getIntPref("keyVideoAdsCountBigInterval", 0, activity);
        int maxVideoCount = PrefsUtils.getIntPref("keyVideoAdsHits", 0, activity);
        long bigIntervalTime = PrefsUtils.getLongPref("keyVideoAdsBigIntervalFirstTime", 0L, activity);
        long bigIntervalMillis = ads_timer * 60 * 1000;
        // Negative while the long video interval runs. A 30-minute timer started 25 minutes ago
        // gives 1,500,000 - 1,800,000 = -300,000, a five-minute countdown.
        long remaining = System.currentTimeMillis() - (bigIntervalTime + bigIntervalMillis);
        if (remaining < 0 && videoCount >= maxVideoCount && maxVideoCount > 0){
            // Unlike the interstitial lock, this branch starts no notification service and does
            // not cap the countdown.
            App.startVideoTimer(-remaining);
            startVideoTimer(-remaining);
            videoIcon.setImageResource(R.drawable.ic_play_ad_inactive);
            videoTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
            videoLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
        }
        else {
            // Four plays gray the tile. Once two minutes have passed since the window start, the
            // count and start are renewed and the method runs once more with a fresh start.
            if (count >= 4) {
                if (System.currentTimeMillis() - start > 1000 * 60 * 2) {
                    PrefsUtils.putIntPref("keyCountVideoToday", 0, activity);
                    PrefsUtils.putLongPref("keyFirstVideoToday", System.currentTimeMillis(), activity);
                    videoTimerLayout.setVisibility(View.INVISIBLE);
                    refreshVideo();
                    return;
                }

                videoIcon.setImageResource(R.drawable.ic_play_ad_inactive);
                videoTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
                videoLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
                videoTimerLayout.setVisibility(View.INVISIBLE);

                if (App.rewardedAd == null || !App.rewardedAd.isLoaded()) {
                    return;
                }
                // A window start 50 seconds ago leaves 70,000 ms of the two minutes.
                startVideoTimer(1000 * 60 * 2 - (System.currentTimeMillis() - start));
            } else {
                // Below four plays, a loaded rewarded ad alone makes the tile active.
                if (App.rewardedAd != null && App.rewardedAd.isLoaded()) {
                    videoIcon.setImageResource(R.drawable.ic_play_ad);
                    videoTitle.setTextColor(activity.getResources().getColor(R.color.coral));
                    videoLayout.setBackgroundResource(R.drawable.bkg_coral_border_corner);
                } else {
                    videoIcon.setImageResource(R.drawable.ic_play_ad_inactive);
                    videoTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
                    videoLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
                }
                videoTimerLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
        videoTimerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the enter-code tile only while no code has been accepted (keyInviteCodeActive) and
     * less than three days have passed since keyFirstRunTime, with a countdown to that mark. A
     * missing first-run time reads as 0, which puts diff far past three days and hides the tile.
     */
    private void refreshInviteCode() {
        try {
            long currentTime = System.currentTimeMillis();
            long installationTime = PrefsUtils.getLongPref("keyFirstRunTime", 0L, activity);
            long diff = currentTime - installationTime;

            if (!PrefsUtils.getBooleanPref("keyInviteCodeActive", false, activity) && diff < 1000 * 60 * 60 * 24 * 3) {   //less than 3 days since first run
                enterCodeLayout.setVisibility(View.VISIBLE);
                codeTimerLayout.setVisibility(View.VISIBLE);
                enterCodeLayout.setEnabled(true);
                enterCodeIcon.setImageResource(R.drawable.ic_invite_code);
                enterTitle.setTextColor(activity.getResources().getColor(R.color.coral));
                enterCodeLayout.setBackgroundResource(R.drawable.bkg_coral_border_corner);
                // A first run 30 hours ago leaves 72 - 30 = 42 hours, which startInviteTimer shows
                // as the one-day label.
                startInviteTimer((1000 * 60 * 60 * 24 * 3) - (diff));
                return;
            }

            enterCodeLayout.setVisibility(View.GONE);
            codeTimerLayout.setVisibility(View.GONE);
            // Stops any running invite countdown. If none was started yet, the null cancel throws
            // after the tile is already hidden, and the catch ends the method.
            codeTimer.cancel();
        }
        catch (Exception ex){

        }
    }

    /**
     * Works out which streak day to show and paints the daily tile. A claim yesterday shows the
     * next day without storing it. A longer gap, per DateUtils.hasDaysElapsed, resets the stored
     * streak to day 1 and clears the claim. Otherwise the stored values are used as they are.
     */
    private void refreshDailyReward(){
        try {
            int dayNumber = PrefsUtils.getIntPref("keyDailyPointsDaysCount", 1, activity);
            long lastTimeReceived = PrefsUtils.getLongPref("keyLastDailyPointsReceivedTime", 0L, activity);

            if (DateUtils.isYesterday(lastTimeReceived)){
                // Display only: stored day 3 shows as day 4 with 400 points, the same day a tap
                // stores when the last claim was yesterday. The received flag is cleared because
                // yesterday's claim does not count for today.
                dayNumber++;
                PrefsUtils.putBooleanPref("keyDailyPointsReceived", false, activity);
            }
            else if (DateUtils.hasDaysElapsed(1, lastTimeReceived, activity)){
                PrefsUtils.putIntPref("keyDailyPointsDaysCount", 1, activity);
                PrefsUtils.putBooleanPref("keyDailyPointsReceived", false, activity);
                PrefsUtils.putLongPref("keyLastDailyPointsReceivedTime", 0L, activity);
                dayNumber = 1;
            }

            // The tile is active only when today's reward is unclaimed and App.interstitialAd.isLoaded()
            // is true, since the payout follows an interstitial.
            if (!PrefsUtils.getBooleanPref("keyDailyPointsReceived", false, activity)
                    && App.interstitialAd.isLoaded()){
                dailyOpenIcon.setImageResource(R.drawable.ic_calendar);
                dailyTitle.setTextColor(activity.getResources().getColor(R.color.coral));
                dailyLayout.setBackgroundResource(R.drawable.bkg_coral_border_corner);
                dailyText1.setTextColor(activity.getResources().getColor(R.color.coral));
            }
            else{
                dailyOpenIcon.setImageResource(R.drawable.ic_calendar_points_gray);
                dailyTitle.setTextColor(activity.getResources().getColor(R.color.points_gray_border_color));
                dailyLayout.setBackgroundResource(R.drawable.bkg_points_gray_border_corner);
                dailyText1.setTextColor(activity.getResources().getColor(R.color.gray));
            }
            Log.e("days", " " + dayNumber + "    " + lastTimeReceived + "     " + PrefsUtils.getBooleanPref("keyDailyPointsReceived", false, activity));

            // A day of 8 or more lies outside the seven-day cycle. The stored streak, flag and
            // time are cleared, the nested call repaints the tile once, and this call then labels
            // day 0 with 0 points and 100 for tomorrow.
            if (dayNumber >= 8){   //invalid.
                PrefsUtils.putLongPref("keyLastDailyPointsReceivedTime", 0L, activity);
                PrefsUtils.putBooleanPref("keyDailyPointsReceived", false, activity);
                PrefsUtils.putIntPref("keyDailyPointsDaysCount", 0, activity);
                refreshDailyReward();
                dayNumber = 0;
            }

            dailyText1.setText(activity.getResources().getString(R.string.today_is_day_get_pts, dayNumber, dayNumber * 100));
            // Tomorrow's payout: day 3 gives 400, and day 7 gives 100 because the cycle restarts.
            dailyText2.setText(activity.getResources().getString(R.string.tomorrow_pts, dayNumber < 7 ?(dayNumber + 1) * 100 : 100));

            // Reread after the resets above, so the badge matches the stored flag.
            boolean todayReceived = PrefsUtils.getBooleanPref("keyDailyPointsReceived", false, activity);
            dailyCalendarIcon.setImageResource(getDayRewardImage(todayReceived, dayNumber));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Picks the day badge, gray once today's reward is claimed. Day 0 shares day 1's badge, and
     * any value outside 0 to 7 gets the gray day-1 badge.
     */
    private int getDayRewardImage(Boolean todayReceived, int dayNumber){
        Log.e("days st image", dayNumber + "    " + todayReceived);
        int resource = R.drawable.ic_points_reward_button_1;
        switch (dayNumber) {
            case 0:
            case 1:
                resource = todayReceived ? R.drawable.ic_points_reward_button_1_gray : R.drawable.ic_points_reward_button_1;
                break;
            case 2:
                resource = todayReceived ? R.drawable.ic_points_reward_button_2_gray : R.drawable.ic_points_reward_button_2;
                break;
            case 3:
                resource = todayReceived ? R.drawable.ic_points_reward_button_3_gray : R.drawable.ic_points_reward_button_3;
                break;
            case 4:
                resource = todayReceived ? R.drawable.ic_points_reward_button_4_gray : R.drawable.ic_points_reward_button_4;
                break;
            case 5:
                resource = todayReceived ? R.drawable.ic_points_reward_button_5_gray : R.drawable.ic_points_reward_button_5;
                break;
            case 6:
                resource = todayReceived ? R.drawable.ic_points_reward_button_6_gray : R.drawable.ic_points_reward_button_6;
                break;
            case 7:
                resource = todayReceived ? R.drawable.ic_points_reward_button_7_gray : R.drawable.ic_points_reward_button_7;
                break;
            default:
                resource = R.drawable.ic_points_reward_button_1_gray;
                break;
        }

        return resource;
    }

    /**
     * Adds nothing to Fragment's behaviour; all setup is in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Credits a random amount when App.rewardedAd reports a reward, then repaints every tile.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        try{
            // Read by onRewardedVideoAdClosed to skip the contact dialog when a reward did arrive.
            rewardPending = true;

            Random r = new Random();
            int points = 0;

            // One in ten rewards draws from a larger range
            int value = r.nextInt(100);
            // A value below 10 (10 of the 100 outcomes) gives 100 to 999 points; otherwise the
            // range is 100 to 349.
            if (value < 10)
                points = r.nextInt(900) + 100;
            else
                points = r.nextInt(250) + 100;

            ((NavigationActivity)activity).showCongratulationClaimed1000Dialog(points);
            // changePoints receives this fragment along with the amount; the host handles the
            // stored total.
            NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
            if (navigationCallbacks != null) {
                navigationCallbacks.changePoints(points, this);
            }

            refreshVideo();
            refreshInterstitial();
            refreshDailyReward();
        }
        catch (Exception ex){

        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int reason) {
        refreshVideo();
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!PrefsUtils.getBooleanPref("rewardedReloaded", false, activity)){
                        PrefsUtils.putBooleanPref("rewardedReloaded", true, activity);
                        App.loadRewardedAd();
                    }
                }
            });
        }
        catch (Exception ex){

        }
    }

    /**
     * The lifecycle events from here to onRewardedVideoCompleted need no handling; the reward and
     * the close are handled in onRewarded and onRewardedVideoAdClosed.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        try {
            // Reloads at once so the next play has an ad; the tile repaints when
            // onRewardedVideoAdLoaded fires.
            App.loadRewardedAd();
            // No onRewarded since the last tap means the video was closed before it earned the
            // reward.
            if (!rewardPending) {
                ((NavigationActivity) activity).showVideoClosedTooEarlyDialog();
            }
            refreshVideo();
            refreshInterstitial();
            refreshDailyReward();
        }
        catch (Exception ex){

        }
    }

    /**
     * Opens the daily dialog for the stored streak day. Finishing it records the claim and starts
     * the interstitial path that credits the points in onAdClosed().
     */
    void showDailyDialog(){
        try {
            // The child manager ties the dialog to this fragment.
            FragmentManager fm = getChildFragmentManager();
            // The dialog shows the day the tap just stored; the default of 1 matches
            // refreshDailyReward.
            DailyRewardDialog dialog = DailyRewardDialog.newInstance(PrefsUtils.getIntPref("keyDailyPointsDaysCount", 1, activity));
            dialog.setCallback(new FinishCallback() {
                @Override
                public void onFinished() {
                    // The claim is marked and timed when the dialog finishes, which grays the tile
                    // and drives the next-day checks. The points come later, in onAdClosed.
                    PrefsUtils.putBooleanPref("keyDailyPointsReceived", true, activity);
                    PrefsUtils.putLongPref("keyLastDailyPointsReceivedTime", System.currentTimeMillis(), activity);

                    dailyRewardPending = true;
                    // Cleared before showing, so a load failure after this show gets one immediate
                    // retry.
                    PrefsUtils.putBooleanPref("interstitialReloaded", false, activity);
                    App.interstitialAd.show();
                }
            });
            dialog.show(fm, "Dialog");
        }
        catch (Exception e){

        }
    }

    /**
     * Shows the bonus-claim dialog and, on claim, the interstitial. The amount is credited at
     * claim time, not when the ad closes.
     */
    void showInterstitialDialog(){
        try {
            FragmentManager fm = getChildFragmentManager();
            // App.interstitialPoints keeps the offered amount across dialogs. A new amount is
            // drawn only when it is 0, so dismissing and reopening shows the same number. 10 of
            // 100 draws give 200 to 599 points; the rest give 200 to 349.
            if (App.interstitialPoints == 0) {
                Random r = new Random();
                int points = 0;
                int value = r.nextInt(100);
                if (value < 10)
                    points = r.nextInt(400) + 200;
                else
                    points = r.nextInt(150) + 200;

                App.interstitialPoints = points;
            }
            CongratulationClaimed500Dialog dialog = CongratulationClaimed500Dialog.newInstance(App.interstitialPoints);
            dialog.setCallback(new PointsClaimCallback() {
                @Override
                public void onPointsClaimed(int points) {
                    // Every claim raises both the short-window count and the long-interval count;
                    // refreshInterstitial compares them with 2 and with keyBannerAdsHits.
                    int countToday = PrefsUtils.getIntPref("keyCountInterstitialToday", 0, activity);
                    int bigIntervalCount = PrefsUtils.getIntPref("keyBannerAdsCountBigInterval", 0, activity);

                    PrefsUtils.putIntPref("keyCountInterstitialToday", countToday + 1, activity);
                    PrefsUtils.putBooleanPref("interstitialReloaded", false, activity);
                    PrefsUtils.putIntPref("keyBannerAdsCountBigInterval", bigIntervalCount + 1, activity);

                    dialog.dismiss();
                    App.interstitialAd.show();
                    // The credited amount is App.interstitialPoints, the value the dialog opened
                    // with. It is then reset to 0, so the next dialog draws a new amount.
                    NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                    if (navigationCallbacks != null) {
                        navigationCallbacks.changePoints(App.interstitialPoints, ClaimFreePointsFragment.this);
                    }
                    App.interstitialPoints = 0;

                    long start = PrefsUtils.getLongPref("keyFirstInterstitialToday", 0L, activity);

                    // Every second claim in this instance starts the one-minute countdown from the
                    // window start; a start 15 seconds ago gives 45,000 ms.
                    interstitialShownCount++;
                    if (interstitialShownCount == 2){
                        startBannerTimer(1000 * 60 - (System.currentTimeMillis() - start), 1000 * 60);
                        interstitialShownCount = 0;
                    }
                }
            });
            dialog.show(fm, "Dialog");
        }
        catch (Exception e){

        }
    }

    /**
     * A loaded rewarded ad can turn the video tile active; the repaint is posted to the UI thread.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshVideo();
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * UpdateListener callback; it only rereads the points total.
     */
    @Override
    public void onUpdate() {
        refreshPoints();
    }

    /**
     * Shows keyPointsCount from preferences (0 if unset) on the UI thread; runOnUiThread runs at
     * once when already on that thread. With no activity yet, the exception is logged.
     */
    private void refreshPoints(){
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    coinCountText.setText(PrefsUtils.getIntPref("keyPointsCount", 0, activity) + "");
                }
            });
        }
        catch (Exception ex){
            Log.e("qqqq", ex.toString());
        }
    }

    /**
     * StatusListener callback; it ends in the same points refresh as onUpdate.
     */
    @Override
    public void onStatusChanged() {
        try{
            ClaimFreePointsFragment.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPoints();
                }
            });
        }
        catch (Exception ex){

        }
    }
}
