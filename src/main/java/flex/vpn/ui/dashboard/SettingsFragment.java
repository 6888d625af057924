/*
 * Shows the settings screen: each switch stores its state in preferences, a spinner picks the base
 * or pro server level, and a tappable row shows and changes the default server for that level.
 * onCreateView finds the views and attaches every listener before it restores the switches from
 * preferences. Restoring therefore runs the listeners, which write the values back and apply two
 * exclusions: nearest against min-clients, and sort by ping against group by country. loadServers
 * fills the servers field for the stored level and shows the saved default through showServer;
 * showServerPicker offers that list and saves the pick under the key for the current level.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import flex.vpn.R;
import flex.vpn.ServerPreferences;
import flex.vpn.entity.Server;
import flex.vpn.entity.SettingsServerLevel;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.adapter.SettingsLevelAdapter;
import flex.vpn.ui.dialogs.ServerListDialog;
import flex.vpn.ui.view.CustomSpinner;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.ServerStorage;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    /**
     * Set in onCreateView and used as the context for every preference read and write, including
     * those made from listeners.
     */
    Activity activity;

    SwitchCompat connectStartupSwitch, connectNearestSwitch, connectMinClientsSwitch, autoRenewalSwitch, notifyNewPointsSwitch, sortByPingSwitch, groupByCountrySwitch;
    CustomSpinner levelSpinner;
    ArrayList<SettingsServerLevel> levels = new ArrayList<>();
    SettingsLevelAdapter levelAdapter;

    /**
     * Replaced on each loadServers call; showServerPicker gives the dialog a copy of it.
     */
    ArrayList<Server> servers = new ArrayList<>();
    View serverActivator;
    ImageView flagImage, menuBackButton;
    TextView nameText;

    private void setActivatorEnabled(boolean enabled) {
        // Clickable in both states: dimmed, a click turns the automatic modes off (see its listener).
        serverActivator.setClickable(true);
        serverActivator.setAlpha(!enabled ? 0.15f : 1f);
    }

    private void showServerPicker() {
        ServerPreferences serverPrefs = new ServerPreferences(getActivity());
        // A copy, so the dialog holds its own list rather than the field that the next loadServers
        // call replaces.
        ArrayList<Server> data = new ArrayList<>(servers);
        // Sort order comes from keySortByPing and grouping from ServerPreferences, the same places
        // the two switches below store them.
        ServerListDialog dialog = new ServerListDialog(getActivity(), data, serverPrefs.getPingTime(), PrefsUtils.getBooleanPref("keySortByPing", false, activity), serverPrefs.isGroupByCountry()) {
            @Override
            public void onServerChosen(Server server) {
                try {
                    // The stored level picks the key: with settingsProServerLevel the IP goes to
                    // keyDefaultProServer, with any other value to keyDefaultBaseServer, the same
                    // split loadServers reads back.
                    if (PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity).equals("settingsProServerLevel")) {
                        PrefsUtils.putStringPref("keyDefaultProServer", server.getIp(), activity);
                    } else {
                        PrefsUtils.putStringPref("keyDefaultBaseServer", server.getIp(), activity);
                    }
                } catch (Exception ignore) {
                }
                // Runs after the catch, so the row shows the pick even if saving threw.
                showServer(server);
            }
        };
        dialog.show();
    }

    private void loadServers() {
        try {
            // Any stored value other than settingsProServerLevel, including the default when
            // nothing is stored, counts as the base level.
            boolean isProLevel = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity).equals("settingsProServerLevel");
            servers = ServerStorage.loadServersByStatus(isProLevel, activity);
            String base = PrefsUtils.getStringPref("keyDefaultBaseServer", "", activity);
            String pro = PrefsUtils.getStringPref("keyDefaultProServer", "", activity);
            // True for the base level, so the loop compares against the saved base IP; false means
            // the saved pro IP is used.
            boolean baseMatches = PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity).equals("settingsBaseServerLevel");
            // Show the saved default server of the selected level
            for (int i = 0; i < servers.size(); i++) {
                // The saved string is the chosen server's IP, so it is matched whole.
                if (base.equals(servers.get(i).getIp()) && baseMatches) {
                    showServer(servers.get(i));
                } else if (pro.equals(servers.get(i).getIp()) && !baseMatches) {
                    showServer(servers.get(i));
                }
            }
        } catch (Exception ignore) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        connectStartupSwitch = view.findViewById(R.id.switchConnectStartup);
        connectNearestSwitch = view.findViewById(R.id.switchConnectNearest);
        connectMinClientsSwitch = view.findViewById(R.id.switchConnectMinClients);
        autoRenewalSwitch = view.findViewById(R.id.switchAutoRenewalSubscription);
        notifyNewPointsSwitch = view.findViewById(R.id.switchNotifyNewPoints);
        sortByPingSwitch = view.findViewById(R.id.switchSortByPing);
        groupByCountrySwitch = view.findViewById(R.id.switchGroupByCountry);
        flagImage = view.findViewById(R.id.ivFlag);
        nameText = view.findViewById(R.id.tvName);
        serverActivator = view.findViewById(R.id.serverActivator);
        // Runs before the switches are restored, so it reflects the layout's initial states; the
        // restore below fires the listeners that set the final look.
        setActivatorEnabled(!connectNearestSwitch.isChecked() && !connectMinClientsSwitch.isChecked());
        serverActivator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking a switch that was on fires its listener, which stores false and
                // re-enables the row before the picker opens.
                connectMinClientsSwitch.setChecked(false);
                connectNearestSwitch.setChecked(false);
                showServerPicker();
            }
        });
        connectStartupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    PrefsUtils.putBooleanPref("keyConnectOnStartup", isChecked, activity);
                } catch (Exception ignore) {
                }
            }
        });
        connectNearestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Turning this on clears min-clients both in preferences and on screen and
                    // dims the row; turning it off re-enables the row only when min-clients is
                    // also off.
                    if (isChecked) {
                        PrefsUtils.putBooleanPref("keyConnectMinClients", false, activity);
                        connectMinClientsSwitch.setChecked(false);
                        setActivatorEnabled(false);
                    } else {
                        if (!connectMinClientsSwitch.isChecked()) {
                            setActivatorEnabled(true);
                        }
                    }
                    // Stored after the setChecked call above, so the other switch's listener has
                    // already run and stored its own false.
                    PrefsUtils.putBooleanPref("keyConnectNearest", isChecked, activity);
                } catch (Exception ignore) {
                }
            }
        });
        connectMinClientsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Same logic as the nearest listener with the roles swapped.
                    if (isChecked) {
                        PrefsUtils.putBooleanPref("keyConnectNearest", false, activity);
                        connectNearestSwitch.setChecked(false);
                        setActivatorEnabled(false);
                    } else {
                        if (!connectNearestSwitch.isChecked()) {
                            setActivatorEnabled(true);
                        }
                    }
                    PrefsUtils.putBooleanPref("keyConnectMinClients", isChecked, activity);
                } catch (Exception ignore) {
                }
            }
        });
        autoRenewalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    PrefsUtils.putBooleanPref("keyAutoRenewalSubscription", isChecked, activity);
                } catch (Exception ignore) {
                }
            }
        });
        notifyNewPointsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    PrefsUtils.putBooleanPref("keyNotifyNewPointsAvailable", isChecked, activity);
                } catch (Exception ignore) {
                }
            }
        });
        sortByPingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    PrefsUtils.putBooleanPref("keySortByPing", isChecked, activity);
                    // Sorting by ping and grouping by country exclude each other: checking one
                    // unchecks the other, whose listener then stores false.
                    if (isChecked && groupByCountrySwitch.isChecked()) {
                        groupByCountrySwitch.setChecked(false);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        // Group-by-country is kept in ServerPreferences rather than PrefsUtils; this instance
        // serves both the listener and the restore below.
        ServerPreferences prefs = new ServerPreferences(getActivity());
        groupByCountrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    prefs.setGroupByCountry(isChecked);
                    if (isChecked && sortByPingSwitch.isChecked()) {
                        sortByPingSwitch.setChecked(false);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        // Restore order settles conflicts: if nearest and min-clients are both stored true,
        // setting min-clients second unchecks nearest, whose listener stores false, so min-clients
        // wins. Likewise, grouping is restored after sorting and clears a stored sort by ping. One
        // exception here skips every later restore.
        try {
            connectStartupSwitch.setChecked(PrefsUtils.getBooleanPref("keyConnectOnStartup", false, activity));
            connectNearestSwitch.setChecked(PrefsUtils.getBooleanPref("keyConnectNearest", false, activity));
            connectMinClientsSwitch.setChecked(PrefsUtils.getBooleanPref("keyConnectMinClients", false, activity));
            autoRenewalSwitch.setChecked(PrefsUtils.getBooleanPref("keyAutoRenewalSubscription", false, activity));
            // Unlike the others, new-points notifications default to on when nothing is stored.
            notifyNewPointsSwitch.setChecked(PrefsUtils.getBooleanPref("keyNotifyNewPointsAvailable", true, activity));
            sortByPingSwitch.setChecked(PrefsUtils.getBooleanPref("keySortByPing", false, activity));
            groupByCountrySwitch.setChecked(prefs.isGroupByCountry());
        } catch (Exception ignore) {
        }
        levelSpinner = view.findViewById(R.id.spLevels);
        levels = ServerStorage.defaultSettingsServerLevels();
        levelAdapter = new SettingsLevelAdapter(activity, levels);
        levelSpinner.setAdapter(levelAdapter);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                levelSpinner.setSelection(position);
                // Position 1 maps to the pro level and any other position to base; loadServers
                // then reloads the list and the shown default for the new level.
                PrefsUtils.putStringPref("keyDefaultServerLevel", position == 1 ? "settingsProServerLevel" : "settingsBaseServerLevel", activity);
                loadServers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The base value selects position 0 and any other value position 1, the inverse of the
        // mapping in the listener.
        if (PrefsUtils.getStringPref("keyDefaultServerLevel", "settingsBaseServerLevel", activity).equals("settingsBaseServerLevel")) {
            levelSpinner.setSelection(0);
        } else {
            levelSpinner.setSelection(1);
        }
        // Called directly so the server row is filled for the stored level without depending on
        // when the spinner reports a selection.
        loadServers();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuBackButton = view.findViewById(R.id.menuBack);
        menuBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails if the host is not a NavigationActivity, and the catch then drops
                // the tap.
                try {
                    ((NavigationActivity) activity).onBackPressed();
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Sets the name and loads the flag from getFlagUrl into the image with Picasso; a null server
     * or fields not yet bound throw, the catch swallows it, and the row stays as it was.
     */
    public void showServer(Server server) {
        try {
            nameText.setText(server.getName());
            Picasso.get().load(server.getFlagUrl()).into(flagImage);
        } catch (Exception ignore) {
        }
    }

}
