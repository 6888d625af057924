/*
 * Shows the user's points balance and lets them spend points to activate a "basic" or "pro" level,
 * with all state read from PrefsUtils keys. onCreateView binds the views and registers the
 * fragment with App as an update and status listener. onUpdate refreshes the balance, and
 * onStatusChanged refreshes the buttons, balance and ads badge. Level purchases go through
 * FlexVpnCache.changeLevel; on success the callback re-reads the balance, restarts App's level
 * timer and recolors the level buttons. Two panels (base and pro) are shown one at a time, and
 * newInstance's argument picks which one opens first.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import flex.vpn.App;
import flex.vpn.FlexVpnCache;
import flex.vpn.R;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.NavigationCallbacks;
import flex.vpn.util.ActionCallback;
import flex.vpn.util.PopupCallback;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.RewardCounter;
import flex.vpn.util.ServerStorage;
import flex.vpn.util.StatusListener;
import flex.vpn.util.UpdateListener;

public class PointsFragment extends Fragment implements UpdateListener, StatusListener {

    Activity activity;

    /**
     * Shows the same balance as pointsText; refreshPoints sets both from keyPointsCount.
     */
    TextView coinCountText;
    TextView coinsDescText;

    TextView serversCountText;
    TextView basicLimitText;
    TextView basicButton;

    TextView proLimitText;
    TextView proExtraText;
    TextView proButton;

    TextView pointsText;

    ImageView backButton;

    /**
     * The three spacer views are visible with the base panel and gone with the pro panel.
     */
    View emptySpace;
    View emptySpace2;
    View emptySpace3;

    TextView basicTitle;
    TextView basicDescText;
    TextView basicHoursText;
    TextView basicSpeedText;
    TextView dialogButtonText;
    LinearLayout claimContainer;

    TextView proTitle;
    TextView proDescText;
    TextView proHoursText;
    TextView proSpeedText;

    TextView adsCountText;

    LinearLayout baseContainer;
    LinearLayout baseChildContainer;

    LinearLayout proBaseContainer;
    LinearLayout proChildContainer;

    LinearLayout showBaseContainer;
    LinearLayout showProContainer;

    /**
     * Argument key set by newInstance and read in onCreateView to choose the initial panel.
     */
    protected static final String KEY_SHOW_PRO = "showProOnStart";

    /**
     * Decision order: an active pro level shows the pro-active dialog and stops; an active basic
     * level shows a toast; fewer than 1000 points shows the no-points dialog; otherwise
     * changeLevel("basic") is requested. For example, 999 points opens the dialog, while 1000
     * points calls changeLevel. The method is also reached from the pro dialog's onYes.
     */
    private void onBasicLevelClicked() {
        try {
            if (PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity)) {
                try{
                    ((NavigationActivity) activity).showProLevelActiveDialog();
                }
                catch (Exception e) {
                }

                return;
            }

            //Check basic level active
            if (PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity)) {
                Toast.makeText(activity, R.string.base_level_already_active, Toast.LENGTH_SHORT).show();
            } else {
                //check available points
                int crtPoints = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
               if (crtPoints < 1000) {
                   ((NavigationActivity)activity).showNoPointsBasicDialog();
               }
               else {
                    FlexVpnCache.changeLevel(activity, "basic", new ConnectionCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // changeLevel has stored the new balance, so the label shows it.
                                int crtPoints = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                                pointsText.setText("" + crtPoints);

                                Toast.makeText(activity, R.string.level_changed, Toast.LENGTH_SHORT).show();

                                App.restartLevelTimer();

                                // Recolors the buttons so the level that was just activated turns
                                // gray.
                                updateLevelButtons();
                            } catch (Exception ignored) {

                            }

                        }

                        @Override
                        public void onFailure() {
                            // On failure the balance label is not re-read, so it keeps its
                            // previous value.
                            Toast.makeText(activity, R.string.cant_change_level, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * An active pro level only shows a toast. With 4500 or more points, changeLevel("pro") is
     * requested. Below that, dialogs are shown instead: with basic active and 2000 points,
     * showNoPointsPro2Dialog is called first and then showNoPointsProDialog.
     */
    private void onProLevelClicked() {
        try {
            if (PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity)) {
                Toast.makeText(activity, R.string.pro_level_already_active, Toast.LENGTH_SHORT).show();
                return;
            }

            //check available points
            int crtPoints = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
            if (crtPoints >= 4500) {
                FlexVpnCache.changeLevel(activity, "pro", new ConnectionCallback() {
                    @Override
                    public void onSuccess() {

                        try{
                            int crtPoints = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                            pointsText.setText("" + crtPoints);
                            Toast.makeText(activity, R.string.level_changed, Toast.LENGTH_SHORT).show();

                            App.restartLevelTimer();

                            updateLevelButtons();
                        } catch(Exception ignored) {

                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(activity, R.string.cant_change_level, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
               if (PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity)) {
                   try{
                       ((NavigationActivity) activity).showNoPointsPro2Dialog();
                   }
                   catch(Exception ignored) {

                   }
               }

               // Balances from 1000 to 4499 get the three-choice dialog; below 1000, the else
               // branch shows the Pro2 dialog.
               if (PrefsUtils.getIntPref("keyPointsCount", 0, activity) >= 1000) {
                   ((NavigationActivity) activity).showNoPointsProDialog(new PopupCallback() {
                       @Override
                       public void onClaim() {
                           try {
                               ((NavigationActivity) getActivity()).dismissDialogs();

                               NavigationCallbacks cb = (NavigationCallbacks) activity;
                               if (cb != null) {
                                   cb.showFreePointsScreen();
                               }
                           } catch (Exception ignored) {

                           }
                       }

                       @Override
                       public void onYes() {
                           try {
                               ((NavigationActivity)getActivity()).dismissDialogs();

                               onBasicLevelClicked();
                           }
                           catch(Exception ignored) {

                           }
                       }

                       @Override
                       public void onNo() {
                           try {
                               ((NavigationActivity)getActivity()).dismissDialogs();
                           }
                           catch(Exception e) {

                           }                       }
                   });
               }
               else {
                   ((NavigationActivity)activity).showNoPointsPro2Dialog();
               }
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * The badge shows the count of available rewards and is hidden when the count is 0 or less.
     */
    private void updateAdsCount() {
        try {
            int count = RewardCounter.countAvailableRewards(activity);
            if (count > 0) {
                adsCountText.setText("" + count);
                adsCountText.setVisibility(View.VISIBLE);
            } else {
                adsCountText.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Posting through runOnUiThread lets callers on any thread update the labels; on the UI thread
     * it runs at once. If activity is null, the resulting exception is caught and printed.
     */
    private void refreshPoints() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int crt = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                    pointsText.setText("" + crt);
                    coinCountText.setText("" + crt);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing true opens the fragment on the pro panel; false, or no argument at all, opens the
     * base panel.
     */
    public static PointsFragment newInstance(boolean showPro) {

        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_PRO, showPro);

        PointsFragment fragment = new PointsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Highlights the base container and shows its details, while turning the pro container
     * transparent and hiding its details; showProPanel does the mirror image.
     */
    private void showBasePanel() {
        try {
            baseContainer.setBackgroundResource(R.drawable.bkg_light_gray_border_corner);
            baseChildContainer.setVisibility(View.VISIBLE);

            proBaseContainer.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            proChildContainer.setVisibility(View.GONE);

            emptySpace.setVisibility(View.VISIBLE);
            emptySpace2.setVisibility(View.VISIBLE);
            emptySpace3.setVisibility(View.VISIBLE);
        }
        catch(Exception e) {

        }
    }

    private void showProPanel() {
        try {
            baseContainer.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            baseChildContainer.setVisibility(View.GONE);

            proBaseContainer.setBackgroundResource(R.drawable.bkg_coral_border_corner);
            proChildContainer.setVisibility(View.VISIBLE);

            emptySpace.setVisibility(View.GONE);
            emptySpace2.setVisibility(View.GONE);
            emptySpace3.setVisibility(View.GONE);

        }
        catch(Exception ignored) {

        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the App registration made in onCreateView, so that later update and status
        // callbacks do not reach this fragment after its views are torn down.
        App.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);

        activity = getActivity();

        // Registers this fragment to receive onUpdate and onStatusChanged.
        App.addNetworkListener(this);
        App.addTaskListener(this);

        coinCountText = view.findViewById(R.id.tvCoinCount);
        coinCountText.setTypeface(App.fontBold);

        coinsDescText = view.findViewById(R.id.tvCoinsCountDesc);
        coinsDescText.setTypeface(App.fontLight);

        backButton = view.findViewById(R.id.menuBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((NavigationActivity) activity).onBackPressed();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        basicTitle = view.findViewById(R.id.tv1);
        proTitle = view.findViewById(R.id.tv3);
        basicDescText = view.findViewById(R.id.tv4);
        basicHoursText = view.findViewById(R.id.tv5);
        basicSpeedText = view.findViewById(R.id.tv6);
        serversCountText = view.findViewById(R.id.tv7);
        basicLimitText = view.findViewById(R.id.tv8);
        basicButton = view.findViewById(R.id.tv9);
        proHoursText = view.findViewById(R.id.tv10);
        proDescText = view.findViewById(R.id.tv11);
        proSpeedText = view.findViewById(R.id.tv12);
        proLimitText = view.findViewById(R.id.tv13);
        proExtraText = view.findViewById(R.id.tv14);
        proButton = view.findViewById(R.id.tv15);
        adsCountText = view.findViewById(R.id.tvAdsCount);
        dialogButtonText = view.findViewById(R.id.tvDialogButton);

        pointsText = view.findViewById(R.id.tvPointsCount);

        // If one setTypeface call throws, the calls after it are skipped, but the view setup below
        // still runs.
        try {
            basicTitle.setTypeface(App.fontRegular);
            proTitle.setTypeface(App.fontLight);
            basicDescText.setTypeface(App.fontRegular);
            basicHoursText.setTypeface(App.fontRegular);
            basicSpeedText.setTypeface(App.fontRegular);
            serversCountText.setTypeface(App.fontRegular);
            basicLimitText.setTypeface(App.fontRegular);
            basicButton.setTypeface(App.fontRegular);
            proHoursText.setTypeface(App.fontRegular);
            proDescText.setTypeface(App.fontRegular);
            proSpeedText.setTypeface(App.fontRegular);
            proLimitText.setTypeface(App.fontRegular);
            proExtraText.setTypeface(App.fontRegular);
            proButton.setTypeface(App.fontRegular);
            adsCountText.setTypeface(App.fontRegular);
            dialogButtonText.setTypeface(App.fontRegular);

            pointsText.setTypeface(App.fontBold);
        } catch (Exception e) {
        }

        baseContainer = view.findViewById(R.id.llBaseContainer);
        baseChildContainer = view.findViewById(R.id.llBaseChildContainer);

        proBaseContainer = view.findViewById(R.id.llProBaseContainer);
        proChildContainer = view.findViewById(R.id.llProChildContainer);

        showBaseContainer = view.findViewById(R.id.llShowBaseContainer);

        showBaseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBasePanel();
            }
        });

        showProContainer = view.findViewById(R.id.llShowProContainer);
        showProContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProPanel();
            }
        });

        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBasicLevelClicked();
            }
        });

        // With basic active and at least 4500 points, a confirmation dialog runs first and its
        // action continues into onProLevelClicked. In every other case, including any exception
        // here, onProLevelClicked is called directly.
        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                      //Check basic level active
                      boolean basicActive = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
                      int crtPoints = PrefsUtils.getIntPref("keyPointsCount", 0, activity);
                      if (basicActive && crtPoints >= 4500) {
                          //Show notice dialog before activation
                          ((NavigationActivity)activity).showLevelAlreadyActiveDialog(new ActionCallback() {
                              @Override
                              public void onAction() {
                                  try{
                                      ((NavigationActivity)activity).dismissDialogs();
                                      onProLevelClicked();
                                  }
                                  catch(Exception ignored) {

                                  }
                              }
                          });

                      }
                      else {
                          onProLevelClicked();
                      }

                }
                catch(Exception e) {
                    onProLevelClicked();
                }
            }
        });

        emptySpace = view.findViewById(R.id.emptySpace);
        emptySpace2 = view.findViewById(R.id.emptySpace2);
        emptySpace3 = view.findViewById(R.id.emptySpace3);

        // The pro panel is used only when the argument is present and true; missing arguments or
        // any exception fall back to the base panel.
        try {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(KEY_SHOW_PRO) &&
                bundle.getBoolean(KEY_SHOW_PRO)) {
                showProPanel();
            }
            else {
                showBasePanel();
            }
        } catch(Exception e) {
            showBasePanel();
        }

        // Fills the badge and balance once at creation; later changes arrive through onUpdate and
        // onStatusChanged.
        updateAdsCount();
        refreshPoints();

        claimContainer = view.findViewById(R.id.llClaim);
        claimContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    NavigationCallbacks navigationCallbacks = (NavigationCallbacks) activity;
                    if (navigationCallbacks != null) {
                        navigationCallbacks.showFreePointsScreen();
                    }
                }
                catch(Exception ignored) {
                }
            }
        });


        updateLevelButtons();

        // Restarts App's level timer before showRemainingTime reads the stored level start time
        // and duration.
        App.restartLevelTimer();
        showRemainingTime();

        try{
            int timeInterval = PrefsUtils.getIntPref("keyAdsResetTime", 0, activity);
            // Integer division truncates the stored value: 720 becomes 12, 90 becomes 1, and the
            // default 0 stays 0.
            timeInterval = timeInterval / 60;

            basicHoursText.setText(activity.getResources().getString(R.string.basic_12_hour, "" + timeInterval));
            proHoursText.setText(activity.getResources().getString(R.string.pro_12_hour, "" + timeInterval));
        } catch(Exception e) {

        }

        try {
            // The servers-count label is formatted with the size of the list returned by
            // loadServersByStatus(false, activity).
            serversCountText.setText(activity.getResources().getString(R.string._20_servers, ServerStorage.loadServersByStatus(false, activity).size()));
        }
        catch(Exception e) {

        }


        return view;
    }

    @Override
    public void onUpdate() {
       // Refreshes only the points labels; level buttons and the ads badge are handled in
       // onStatusChanged.
       refreshPoints();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onStatusChanged() {
        try {
            // The callback may arrive off the UI thread, so all three refreshes are posted to it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLevelButtons();

                    refreshPoints();

                    updateAdsCount();
                }
            });
        }
        catch(Exception e) {

        }
    }

    /**
     * Each level's button is checked on its own: gray when that level is active, coral otherwise,
     * so both can be gray at once.
     */
    void updateLevelButtons() {
        try{
           if (PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity)) {
               basicButton.setBackgroundResource(R.drawable.bkg_gray_corner);
           }
           else {
               basicButton.setBackgroundResource(R.drawable.bkg_coral_corner);
           }

            if (PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity)) {
                proButton.setBackgroundResource(R.drawable.bkg_gray_corner);
            }
            else {
                proButton.setBackgroundResource(R.drawable.bkg_coral_corner);
            }

        }
        catch(Exception e) {
        }
    }

    /**
     * The end time is start plus keyActiveLevelTimeLeft × 60 000 ms; a missing start defaults to
     * now. For example, timeLeft 30 with a start 10 minutes ago leaves 1 200 000 ms, and the toast
     * shows 1200.0. The base level is checked first, and nothing is shown when remaining is 0 or
     * less or when no level is active.
     */
    void showRemainingTime() {
        try{
            boolean baseLevel = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, activity);
            boolean proLevel = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, activity);
            long start = PrefsUtils.getLongPref("keyActiveLevelTimeStart", System.currentTimeMillis(), activity);
            int timeLeft = PrefsUtils.getIntPref("keyActiveLevelTimeLeft", 0, activity);

           long timeEnd = start + timeLeft * 60 * 1000;
           long remaining = timeEnd - System.currentTimeMillis();

           if (baseLevel && remaining > 0) {
               String info = "Base level end after (secs) " + (1.0f * remaining) / (1000);
               Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
           }
           else
            if (proLevel && remaining > 0) {
               String info = "PRO level end after (secs) " + (1.0f * remaining) / (1000);
               Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
           }

        }
        catch(Exception e) {

        }
    }
}
