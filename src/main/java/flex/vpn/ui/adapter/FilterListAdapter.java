/*
 * Lists installed apps that hold the INTERNET permission, each with a checkbox. Checked package
 * names are recorded in the FilteredApps set the caller passed in. loadInstalledApps fills allApps
 * and visibleApps in display-name order. filterApps narrows visibleApps to labels that match, and
 * resetFilter restores every app with checked ones first. Each checkbox click updates the set and
 * notifies the optional FilterChangeListener. Filtering draws from allApps, so loadInstalledApps
 * must run first.
 */
package flex.vpn.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import flex.vpn.R;
import flex.vpn.entity.FilteredApps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterListViewHolder> {

    /**
     * The caller's object, mutated in place and returned by getIncludedApplications.
     */
    private FilteredApps filteredApps;
    private Context context;
    /**
     * The rows shown, which filterApps and resetFilter rebuild from allApps.
     */
    private List<ApplicationInfo> visibleApps = new ArrayList<>();
    /**
     * Full snapshot from loadInstalledApps, the source for every filter.
     */
    private List<ApplicationInfo> allApps = new ArrayList<>();
    private FilterListAdapter.FilterChangeListener changeListener;


    public FilterListAdapter(Context context, FilteredApps filteredApps) {
        this.filteredApps = filteredApps;
        // Gives the set a value so later add, remove and contains calls have a set to work on.
        if (this.filteredApps.getApps() == null) {
            this.filteredApps.setApps(new HashSet<>());
        }
        this.context = context;
    }

    private void onItemChecked(FilterListViewHolder holder, ApplicationInfo entry, View v) {
        // Runs on click, after the checkbox has toggled, so isChecked is the new state.
        if (holder.cbSelected.isChecked()) {
            filteredApps.getApps().add(entry.packageName);
        } else {
            filteredApps.getApps().remove(entry.packageName);
        }

        if (changeListener != null) {
            changeListener.onFilterChanged();
        }
    }

    // Checked apps come first
    private int compareByChecked(ApplicationInfo lhs, ApplicationInfo rhs) {
        // Arguments are swapped so checked sorts first: lhs checked and rhs unchecked gives
        // compare(false, true), which is -1. Collections.sort is stable, so name order holds
        // within each group.
        return Boolean.compare(
                filteredApps.getApps().contains(rhs.packageName),
                filteredApps.getApps().contains(lhs.packageName));
    }


    @Override
    public void onBindViewHolder(FilterListViewHolder holder, int position) {
        ApplicationInfo entry = visibleApps.get(position);
        String name = entry.loadLabel(context.getPackageManager()).toString();
        // An empty label falls back to the package name.
        name = name.isEmpty() ? entry.packageName : name;
        holder.tvName.setText(name);
        holder.ivIcon.setImageDrawable(entry.loadIcon(context.getPackageManager()));

        holder.cbSelected.setTag(entry.packageName);
        // The checkbox uses a click listener, not a change listener, so these setChecked calls
        // never reach onItemChecked.
        holder.cbSelected.setChecked(false);
        holder.cbSelected.setChecked(filteredApps.getApps().contains(entry.packageName));
        holder.cbSelected.setOnClickListener(v -> onItemChecked(holder, entry, v));
    }

    @Override
    public FilterListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_filter, viewGroup, false);

        return new FilterListViewHolder(view);
    }

    public void loadInstalledApps() {
        visibleApps.clear();
        allApps.clear();

        for (ApplicationInfo entry : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Keeps apps granted INTERNET and skips uid 0.
            if (context.getPackageManager().checkPermission(Manifest.permission.INTERNET, entry.packageName) == PackageManager.PERMISSION_GRANTED && entry.uid != 0) {
                visibleApps.add(entry);
            }
        }
        Collections.sort(visibleApps, new ApplicationInfo.DisplayNameComparator(context.getPackageManager()));
        // allApps receives the same name-sorted entries.
        allApps.addAll(visibleApps);

    }

    public void sortApps() {

        Collections.sort(visibleApps, (lhs, rhs) -> compareByChecked(lhs, rhs));
        this.notifyDataSetChanged();
    }

    public void selectAll() {
        // Adds only the visible apps, so with a filter active only the matches are selected. The
        // change listener is not called.
        for (ApplicationInfo info : visibleApps) {
            filteredApps.getApps().add(info.packageName);
        }
        this.notifyDataSetChanged();
    }

    public void setChangeListener(FilterListAdapter.FilterChangeListener listener) {
        this.changeListener = listener;
    }

    public void clearSelection() {
        // Empties the shared set without calling the change listener.
        filteredApps.getApps().clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    public void filterApps(String filter) {
        visibleApps.clear();

        // A null or empty filter goes to resetFilter, which also re-sorts and notifies.
        if (filter == null || filter.isEmpty()) {
            resetFilter();
            return;
        }

        for (ApplicationInfo entry : allApps) {
            String name = entry != null && context != null && context.getPackageManager() != null
                    ? entry.loadLabel(context.getPackageManager()).toString()
                    : "";

            name = name.isEmpty() ? entry.packageName : name;

            // The match is a case-insensitive substring of the label: "chr" matches "Chrome".
            // Matches keep allApps order, not checked-first.
            if (name.toLowerCase().contains(filter.toLowerCase())) {
                visibleApps.add(entry);
            }
        }

        notifyDataSetChanged();
    }

    public void resetFilter() {
        visibleApps.clear();
        visibleApps.addAll(allApps);
        sortApps();
    }

    public FilteredApps getIncludedApplications() {
        return filteredApps;
    }

    public interface FilterChangeListener {
        void onFilterChanged();
    }

    class FilterListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_selected)
        CheckBox cbSelected;
        @BindView(R.id.app_icon)
        ImageView ivIcon;
        @BindView(R.id.app_name)
        TextView tvName;

        FilterListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
