/*
 * Shows the server list stored as JSON under keyServers and hands the chosen server's IP to the
 * host activity through NavigationCallbacks.showHomeWithServer. onCreateView binds the views and
 * calls loadServers, which parses the JSON and then calls setupAdapters. setupAdapters installs
 * either a flat adapter or a country-grouped adapter, depending on
 * ServerPreferences.isGroupByCountry. Both adapters receive a flag telling them whether the last
 * ping time is within five minutes.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import flex.vpn.R;
import flex.vpn.ServerPreferences;
import flex.vpn.entity.Server;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.NavigationCallbacks;
import flex.vpn.ui.adapter.CountryServerListAdapter;
import flex.vpn.ui.adapter.ServerListAdapter;
import flex.vpn.util.DateUtils;
import flex.vpn.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerListFragment extends Fragment {

    RecyclerView serversList;

    Activity activity;

    ServerListAdapter serverAdapter;
    CountryServerListAdapter countryAdapter;

    /**
     * Starts empty and is replaced by the parsed list in loadServers.
     */
    List<Server> servers = new ArrayList<>();
    ImageView backButton;

    private void loadServers() {
        try {
            String jsonServers = PrefsUtils.getStringPref("keyServers", "", activity);
            // The TypeToken subclass keeps the generic List<Server> type, so Gson builds Server
            // objects rather than generic maps.
            servers = new GsonBuilder().create().fromJson(jsonServers, new TypeToken<List<Server>>() {}.getType());

            // Runs only when parsing succeeds; any exception before this point leaves the
            // RecyclerView without an adapter.
            setupAdapters();
        } catch(Exception e) {

        }
    }

    private void setupAdapters() {
        ServerPreferences prefs = new ServerPreferences(getActivity());
        try {
            // The flat adapter also receives the keySortByPing preference; the country adapter
            // gets only the ping-freshness flag.
            serverAdapter = new ServerListAdapter(server -> onServerSelected(server), false, DateUtils.isWithinLastFiveMinutes(prefs.getPingTime()),
                    PrefsUtils.getBooleanPref("keySortByPing", false, getActivity()));

            countryAdapter = new CountryServerListAdapter(server -> onCountryServerSelected(server), DateUtils.isWithinLastFiveMinutes(prefs.getPingTime()));

            // Gives the chosen adapter its own copy, so later changes inside the adapter do not
            // alter the servers field.
            List<Server> allServers = new ArrayList<>(servers);
            if (prefs.isGroupByCountry()) {
                serversList.setAdapter(countryAdapter);

                countryAdapter.setCountries(allServers);
            } else {
                serversList.setAdapter(serverAdapter);

                serverAdapter.setServers(allServers);
            }

            serversList.setLayoutManager(new LinearLayoutManager(getContext()));

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both selection handlers navigate home with the server's IP; the null check skips navigation
     * when no activity was captured.
     */
    private void onServerSelected(Server server) {
        NavigationCallbacks cb = (NavigationCallbacks) activity;
        if (cb != null) {
            cb.showHomeWithServer(server.getIp());
        }
    }

    private void onCountryServerSelected(Server server) {
        NavigationCallbacks cb = (NavigationCallbacks) activity;
        if (cb != null) {
            cb.showHomeWithServer(server.getIp());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);

        activity = getActivity();

        serversList = view.findViewById(R.id.serversLv);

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

        // Must run after serversList is bound, because setupAdapters sets its adapter and layout
        // manager.
        loadServers();

        return view;
    }
}
