/*
 * Provides an abstract AlertDialog that lists servers in a RecyclerView and hands the tapped
 * server to the subclass's onServerChosen. The subclass is expected to be created by callers.
 * onCreate inflates the layout, finds the RecyclerView and then calls populateList. populateList
 * fills either a flat ServerListAdapter or a CountryServerListAdapter, chosen by groupByCountry.
 * Either adapter passes clicks back here, and each click handler reports the server and then
 * closes the dialog.
 */
package flex.vpn.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flex.vpn.R;
import flex.vpn.entity.Server;
import flex.vpn.ui.adapter.CountryServerListAdapter;
import flex.vpn.ui.adapter.ServerListAdapter;
import flex.vpn.util.DateUtils;

import java.util.List;

public abstract class ServerListDialog extends AlertDialog {

    /**
     * This is assigned in onCreate, and populateList needs it to be set before it runs.
     */
    RecyclerView serverList;
    private final List<Server> servers;
    private final long timestamp;
    private final boolean sortByPing;
    private final boolean groupByCountry;

    /**
     * The list reference is stored as given. Nothing is read from it until onCreate calls
     * populateList.
     */
    protected ServerListDialog(Context context, List<Server> servers, long timestamp, boolean sortByPing, boolean groupByCountry) {
        super(context);
        this.servers = servers;
        this.timestamp = timestamp;
        this.sortByPing = sortByPing;
        this.groupByCountry = groupByCountry;
    }

    private void populateList() {
        // The same recency flag, computed from timestamp by DateUtils, goes to both adapters. The
        // flat adapter also receives sortByPing and a false flag.
        ServerListAdapter serverListAdapter = new ServerListAdapter(server -> onServerClicked(server), false, DateUtils.isWithinLastFiveMinutes(timestamp), sortByPing);
        RecyclerView.Adapter activeAdapter = serverListAdapter;


        // Both adapters are always built, but only the one matching groupByCountry is filled and
        // attached.
        CountryServerListAdapter countryServerListAdapter = new CountryServerListAdapter(server -> onCountryServerClicked(server), DateUtils.isWithinLastFiveMinutes(timestamp));
        if (groupByCountry) {
            countryServerListAdapter.setCountries(servers);
        } else {
            serverListAdapter.setServers(servers);
        }
        if (groupByCountry) {
            activeAdapter = countryServerListAdapter;
        }
        serverList.setAdapter(activeAdapter);
        // The grouped list also uses a vertical LinearLayoutManager.
        serverList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * onServerChosen runs before dismiss(), so the subclass handles the choice while the dialog is
     * still showing.
     */
    private void onServerClicked(Server server) {
        onServerChosen(server);
        dismiss();
    }

    private void onCountryServerClicked(Server server) {
        onServerChosen(server);
        dismiss();
    }

    /**
     * Subclasses receive the server from either adapter through this method.
     */
    public abstract void onServerChosen(Server server);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_server_list);
        serverList = findViewById(R.id.dialog_server_list_recycler_view);

        // This must follow findViewById, because populateList sets the adapter on serverList.
        populateList();
    }
}
