/*
 * Shows servers in a RecyclerView grouped by country. setCountries copies the given servers
 * through Gson and groups them into Country objects keyed by getCountryName. Inside a group that
 * has more than one server, it removes the country prefix from each server name. It then sorts the
 * groups by name and refreshes the list. A group with several servers becomes an expandable row
 * (view type 1) whose servers are inflated into a LinearLayout while it is expanded; any other
 * group is drawn as a single server row (type 2). The expanded flag lives on each Country in
 * countries, and taps on any server reach the CountryServerClickListener.
 */
package flex.vpn.ui.adapter;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import flex.vpn.R;
import flex.vpn.entity.Country;
import flex.vpn.entity.Server;
import flex.vpn.entity.Status;
import flex.vpn.util.SignalUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backs the adapter positions, in case-insensitive name order. setCountries rebuilds it from
     * countryMap.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * Used only while setCountries groups servers, and cleared at the start of each call. Keys
     * come from getCountryName, so servers with the same key share one Country.
     */
    private final Map<String, Country> countryMap = new HashMap<>();

    private final CountryServerClickListener listener;

    /**
     * Sets the visibility of the ping text in both single rows and the server rows inside an
     * expanded country.
     */
    private final boolean showPing;

    public CountryServerListAdapter(CountryServerClickListener listener,
                                    boolean showPing) {
        this.listener = listener;

        this.showPing = showPing;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(
                viewType == 1 ? R.layout.item_server_list_country : R.layout.item_server_list_country_single, parent,
                false );
        return viewType == 1 ? new CountryViewHolder(view) : new SingleServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every Country built by setCountries starts with one server, so the get(0) in the
        // single-row branch has an element to return.
        final Country country = countries.get(position);

        if (holder.getItemViewType() == 1) {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;

            loadFlag(countryViewHolder.ivFlag, country.getFlagUrl());
            bindName(countryViewHolder.tvName, country.getName());
            // The counter is the group's server count as text, for example "3" for three servers.
            bindName(countryViewHolder.tvCounter, "" + country.getServers().size());

            // The position is captured when the row is bound. Because onCountryClick calls
            // notifyDataSetChanged, every row is rebound and recaptures its current index.
            countryViewHolder.view.setOnClickListener(v -> onCountryClick(position, v));
            countryViewHolder.ivIndicator.setImageResource(country.isExpanded() ? R.drawable.ic_arrow_top : R.drawable.ic_arrow_bottom);

            // An expanded row inflates fresh child views on every bind. A collapsed row removes
            // them, so a recycled holder never keeps servers from another country.
            if (country.isExpanded()) {
                bindServers(countryViewHolder.serverContainer, country.getServers());
            }else {
                clearServers(countryViewHolder.serverContainer);
            }

        }else{
            SingleServerViewHolder singleHolder = (SingleServerViewHolder) holder;
            Server server = country.getServers().get(0);

            bindName(singleHolder.tvName, server.getName());
            // The cast truncates the float ping, so 42.9 is shown as "42ms".
            bindPing(singleHolder.tvPing, String.valueOf((int)server.getPing()), showPing);
            singleHolder.ivSignal.setImageResource(SignalUtils.signalIconFor(server.getPing()));
            bindStatus(singleHolder.ivStatus, server.getStatus());
            loadFlag(singleHolder.ivFlag, server.getFlagUrl());
            singleHolder.view.setOnClickListener(v -> onServerItemClick(server, v));
            singleHolder.ivStatus.setVisibility(View.VISIBLE);
        }



    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    // Countries with several servers are expandable (type 1), others are shown as a single server (type 2)
    @Override
    public int getItemViewType(int position) {
        return countries.get(position).getServers().size() > 1 ? 1 : 2;
    }

    public interface CountryServerClickListener {
        void onServerClick(Server server);
    }

    /**
     * Holds the views of an expandable country row. serverContainer receives one child view per
     * server while the country is expanded.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView ivFlag;
        TextView tvName;
        TextView tvCounter;
        LinearLayout serverContainer;
        ImageView ivIndicator;

        CountryViewHolder(View itemView) {
            super(itemView);

            view = itemView.findViewById(R.id.view);

            ivFlag = itemView.findViewById(R.id.flag);
            tvName = itemView.findViewById(R.id.name);
            tvCounter = itemView.findViewById(R.id.counter);
            serverContainer = itemView.findViewById(R.id.serverContainer);
            ivIndicator = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Holds the views of a row for a country that has one server, showing that server's name,
     * ping, signal, status and flag.
     */
    class SingleServerViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView ivFlag;
        ImageView ivStatus;
        ImageView ivSignal;
        TextView tvName;
        TextView tvPing;

        SingleServerViewHolder(View itemView) {
            super(itemView);

            view = itemView.findViewById(R.id.view);

            ivFlag = itemView.findViewById(R.id.flag);
            ivStatus = itemView.findViewById(R.id.adapter_server_list_status_image);
            ivSignal = itemView.findViewById(R.id.adapter_server_list_signal_image);
            tvName = itemView.findViewById(R.id.name);
            tvPing = itemView.findViewById(R.id.adapter_server_list_ping_text_view);
        }
    }


    /**
     * Click target for the server rows inflated in bindServers, forwarding the server to the
     * listener.
     */
    private void onServerClick(Server server, View ignored) {

        listener.onServerClick(server);
    }

    /**
     * Picasso loads the flag asynchronously into the given view.
     */
    private void loadFlag(ImageView ivFlag, String flagUrl) {
        Picasso.get()
                .load(flagUrl)
                .into(ivFlag);
    }

    private void bindName(TextView tvName, String name) {
        tvName.setText(name);
    }

    /**
     * Visibility is set on every bind because row views are recycled.
     */
    private void bindPing(TextView tvPing, String ping, boolean isVisible) {
        tvPing.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvPing.setText(ping + "ms");
    }

    /**
     * Clears the container first so that rebinding an expanded row does not append a second copy
     * of its servers. Each child is inflated without a parent and then added.
     */
    private void bindServers(LinearLayout containerView, List<Server> servers) {
        LayoutInflater inflater = LayoutInflater.from(containerView.getContext());
        containerView.removeAllViews();
        for (final Server server : servers) {
            View view = inflater.inflate(R.layout.item_server_list_country_server, null, false);
            view.setOnClickListener(v -> onServerClick(server, v));
            ((ImageView) view.findViewById(R.id.adapter_server_list_signal_image)).setImageResource(SignalUtils.signalIconFor(server.getPing()));
            bindName((TextView) view.findViewById(R.id.adapter_server_list_name_text_view), server.getName());
            bindPing((TextView) view.findViewById(R.id.adapter_server_list_ping_text_view), String.valueOf((int) server.getPing()), showPing);
            bindStatus((ImageView) view.findViewById(R.id.adapter_server_list_status_image), server.getStatus());
            containerView.addView(view);
        }
    }

    private void clearServers(LinearLayout containerView) {
        containerView.removeAllViews();
    }

    /**
     * PRO gets the pro icon. FREE, and any other status, keeps the base icon.
     */
    private void bindStatus(ImageView ivStatus, Status status) {
        int iconRes = R.drawable.ic_base_server;

        switch (status) {
            case FREE:
                iconRes = R.drawable.ic_base_server;
                break;

            case PRO:
                iconRes = R.drawable.ic_pro_server;
                break;
        }

        ivStatus.setImageResource(iconRes);
    }

    /**
     * Uses the server's country field when it is set. Otherwise it takes the name's text before
     * the first comma, trimmed: "Germany, Frankfurt" becomes "Germany", and a name with no comma
     * is kept whole. If the name is null, the exception is logged and the key stays "".
     */
    private String getCountryName(Server server){
        String countryTag = "";
        if (server.getCountry() == null){
            try {
                countryTag = server.getName().split(",")[0].trim();
            }catch (Exception e){Log.e("log", "cutServerCountry: " + e);}
        }else{
            countryTag = server.getCountry();
        }
        return countryTag;
    }

    /**
     * Renames the adapter's copy of the Server in place. "Germany, Frankfurt" with country "Germany" becomes
     * "Frankfurt". The country is removed as plain text.
     */
    private Server cutCountryName(Server server){
        String replaceTag;
        if (server.getCountry() != null && server.getName().contains(server.getCountry())) {
            replaceTag = server.getName();
            if (server.getCountry() != null) {
                // Only the country followed directly by a comma is removed. "Germany Frankfurt"
                // keeps its name apart from the trim.
                replaceTag = replaceTag.replace(server.getCountry() + ",", "");
            }
            server.setName(replaceTag.trim());
        }else {
            try {
                // This path runs when the country is unset or not in the name, and it takes the
                // second comma part: "Germany, Frankfurt, DE" becomes "Frankfurt". A name with no
                // comma throws at name[1]; the exception is logged and the name is left unchanged.
                String[] name = server.getName().split(",");
                replaceTag = name[1];
                server.setName(replaceTag.trim());
            } catch (Exception e) {
                Log.e("log", "cutServerCountry: " + e);
            }
        }
        return server;
    }

    private void onCountryClick(int position, View ignored) {
        // Flips the expanded flag on the shared Country object. The full refresh then rebinds the
        // row, which inflates or clears its servers.
        boolean oppositeFlag = !countries.get(position).isExpanded();
        countries.get(position).setExpanded(oppositeFlag);
        notifyDataSetChanged();
    }

    /**
     * Click target for single-server rows.
     */
    private void onServerItemClick(Server server, View ignored) {
        listener.onServerClick(server);
    }

    // Groups servers by country, sorted by country name
    public void setCountries(final List<Server> serversByRate) {
            // Each Server is copied, so cutCountryName renames the adapter's own servers and
            // leaves the caller's names whole.
            Gson gson = new Gson();
            List<Server> servers = gson.fromJson(gson.toJson(serversByRate), new TypeToken<List<Server>>() {}.getType());
            countryMap.clear();
            for (Server server : servers) {
                // Taken before cutCountryName renames the server, which would change the key.
                String countryName = getCountryName(server);
                Country country = countryMap.get(countryName);
                // Within a group, only the servers after the first are renamed when they are
                // added. The first server was stored uncut, so it is renamed only once a second
                // server joins. For example, "Germany, Frankfurt" and then "Germany, Berlin" with
                // no country field give key "Germany" and names "Frankfurt" and "Berlin". A group
                // with one server keeps the full "Germany, Frankfurt".
                if (country != null) {
                    country.getServers().add(cutCountryName(server));
                    if (country.getServers().get(0).getName().contains(",")) {
                        Server server1 = cutCountryName(country.getServers().get(0));
                        // cutCountryName renames in place and returns the same object, so the
                        // remove and re-insert leave that same server at index 0.
                        country.getServers().remove(0);
                        country.getServers().add(0, server1);
                    }
                    // On API 24 and later, replace and continue skip the put below. Older versions
                    // fall through to the put. Either way the key keeps mapping to the same
                    // Country.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        countryMap.replace(countryName, country);
                        continue;
                    }
                } else {
                    country = new Country(server.getFlagUrl(), countryName, new ArrayList<>());
                    country.getServers().add(server);
                }
                countryMap.put(countryName, country);
            }
            countries.clear();
            // HashMap iteration order is unspecified, which is why the sort below follows.
            for (String key : countryMap.keySet()) {
                countries.add(countryMap.get(key));
            }

            // The comparison ignores case, so "austria" sorts before "Belgium".
            Collections.sort(countries, (left, right) ->
                    left.getName().compareToIgnoreCase(right.getName()));
            notifyDataSetChanged() ;
    }
}
