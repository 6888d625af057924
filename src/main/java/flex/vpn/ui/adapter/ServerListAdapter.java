/*
 * Shows a flat RecyclerView list of servers. setServers replaces the contents, optionally sorts
 * them by ascending ping, and refreshes. Each row shows a flag loaded with Picasso, the name, the
 * ping in ms, a signal icon and a status icon. Tapping a row passes its Server to the
 * ServerClickListener. Three flags fixed at construction control ping visibility, signal
 * visibility and sorting.
 */
package flex.vpn.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import flex.vpn.R;
import flex.vpn.entity.Server;
import flex.vpn.entity.Status;
import flex.vpn.util.SignalUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {

    /**
     * The adapter's own list. setServers copies the references into it, so sorting does not
     * reorder the caller's list.
     */
    private final List<Server> servers = new ArrayList<>();

    private final ServerClickListener listener;

    /**
     * Hides the signal icon on every row when false.
     */
    private final boolean showSignalStrength;

    private final boolean showPing;

    /**
     * Sorting happens only when showPing is also true, as checked in setServers.
     */
    private final boolean sortByPing;

    public ServerListAdapter(ServerClickListener listener, boolean showSignalStrength,
                             boolean showPing, boolean sortByPing) {
        this.listener = listener;
        this.showSignalStrength = showSignalStrength;
        this.showPing = showPing;
        this.sortByPing = sortByPing;
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_server_list, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        Server server = servers.get(position);
        loadFlag(holder.ivFlag, server.getFlagUrl());
        bindName(holder.tvName, server.getName());
        // The cast truncates, so a ping of 42.9 is shown as "42ms".
        bindPing(holder.tvPing, String.valueOf((int) server.getPing()), showPing);
        holder.ivSignal.setImageResource(
                SignalUtils.signalIconFor(server.getPing()));
        holder.ivSignal.setVisibility(showSignalStrength ? View.VISIBLE : View.GONE);
        bindStatus(holder.ivStatus, server.getStatus());
        // The lambda captures this row's Server object, not its position.
        holder.itemView.setOnClickListener(v -> onItemClick(server, v));
        holder.ivStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public interface ServerClickListener {
        void onServerClick(Server server);
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {

        ImageView ivFlag;
        ImageView ivStatus;
        ImageView ivSignal;
        TextView tvName;
        TextView tvPing;

        ServerViewHolder(View itemView) {
            super(itemView);
            ivFlag = itemView.findViewById(R.id.itemFlag);
            ivStatus = itemView.findViewById(R.id.itemStatus);
            ivSignal = itemView.findViewById(R.id.itemSignal);
            tvName = itemView.findViewById(R.id.itemName);
            tvPing = itemView.findViewById(R.id.itemPing);
        }
    }
    /**
     * Picasso loads the flag asynchronously into the row's image view.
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

    private void bindStatus(ImageView ivStatus, Status status) {
        int iconRes = R.drawable.ic_base_server;

        // Any status other than FREE or PRO gets the base icon. A null status throws, because
        // switching on an enum calls ordinal().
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
     * Forwards the tapped server to the listener.
     */
    private void onItemClick(Server server, View ignored) {
        listener.onServerClick(server);
    }

    public void setServers(List<Server> newServers) {
        // An empty list clears the rows.
        servers.clear();
        servers.addAll(newServers);

        // Sort for closest servers
        if (showPing && sortByPing && !servers.isEmpty()) {
            // Float.compare gives ascending ping: 120, 35 and 80 become 35, 80 and 120. NaN
            // compares greater than any value, so it sorts last.
            Collections.sort(servers, (lhs, rhs) -> Float.compare(lhs.getPing(), rhs.getPing()));
        }

        notifyDataSetChanged();
    }
}
