/*
 * Lets the user choose which installed apps are included in a filter and saves that choice through
 * FilteredAppsStore. onCreateView binds the views and wires the back, apply, select-all and search
 * listeners. onViewCreated then calls setupList, which seeds the adapter from the saved selection
 * and loads installed apps on a background thread. Every selection change sets the shared changed
 * flag and refreshes the count label and the apply button's opacity. Apply writes the adapter's
 * included set only when changed is true, and search input is debounced by 300 ms on the
 * main-thread Handler.
 */
package flex.vpn.ui.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import flex.vpn.FilteredAppsStore;
import flex.vpn.R;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.ui.adapter.FilterListAdapter;


public class AppFilterFragment extends Fragment {

    /**
     * Captured in onCreateView; the back button casts it to NavigationActivity.
     */
    Activity activity;
    RecyclerView appsList;
    CheckBox selectAllBox;
    TextView selectText;
    FilterListAdapter adapter;
    EditText searchEdit;
    TextView countText;
    ImageView backButton;

    View progressView;

    private Handler handler;
    private Runnable pendingSearch;

    /**
     * Starts false and is set true by onFilterChanged and onSelectAllChanged. It decides the apply
     * button's opacity and whether onApplyClicked saves anything.
     */
    private boolean changed;
    View applyButton;

    public AppFilterFragment() {
    }

    private void setupList() {

        // The adapter starts from the stored filtered-apps selection, so the count shown right
        // after setup reflects what was saved before.
        FilteredAppsStore preferences = new FilteredAppsStore(getActivity(), new Gson());

        adapter = new FilterListAdapter(getActivity(), preferences.getFilteredApps());

        adapter.setChangeListener(() -> {
            onFilterChanged();
        });

        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        appsList.setAdapter(adapter);

        // The installed-app list fills in asynchronously, but refreshCount runs immediately
        // against the selection the adapter already holds.
        loadAppsInBackground();
        refreshCount();
    }

    private void onFilterChanged() {
        changed = true;
        refreshCount();
    }

    private void onApplyClicked(View v) {
        if (changed) {
            FilteredAppsStore prefs = new FilteredAppsStore(getActivity(), new Gson());
            // Persists the adapter's current included set, replacing whatever the store held.
            prefs.saveFilteredApps(adapter.getIncludedApplications());

            // Compares against the package name that onCreateView recorded with setThisPackage;
            // when this app itself is not included, setPackageOff(false) is called.
            if (!adapter.getIncludedApplications().getApps().contains(prefs.getThisPackage())) {
                prefs.setPackageOff(false
                );
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.changes_applied), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_changes), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checking selects every app and unchecking clears all of them. Either way the toggle counts
     * as a change, even if the selection ends up the same as before.
     */
    private void onSelectAllChanged(CompoundButton comp, boolean isChecked) {
        if (isChecked) {
            selectText.setText(getResources().getString(R.string.unselect));
            adapter.selectAll();
        } else {
            selectText.setText(getResources().getString(R.string.select_all));
            adapter.clearSelection();
        }

        changed = true;
        refreshCount();
    }

    private void loadAppsInBackground() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        // The installed-app query runs off the main thread. Sorting and hiding the progress view
        // are posted back through runOnUiThread, because views may only be touched on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {

                adapter.loadInstalledApps();

                // When getActivity() returns null the UI update is skipped, and the progress view
                // then stays visible.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> updateUi());
                }
            }

            private void updateUi() {
                adapter.sortApps();

                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    /**
     * The button stays clickable in both states; at 0.4 opacity a click only shows the no_changes
     * toast.
     */
    private void updateApplyButton() {
        if (changed) {
            applyButton.setAlpha(1.0f);
        } else {
            applyButton.setAlpha(0.4f);
        }
    }

    private void refreshCount() {
        updateApplyButton();
        // Shows the size of the included set as text, for example "12" when twelve apps are
        // included.
        countText.setText("" + adapter.getIncludedApplications().getApps().size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_filter, container, false);

        activity = getActivity();

        appsList = view.findViewById(R.id.serversLv);
        selectAllBox = view.findViewById(R.id.cbSelectAll);
        selectText = view.findViewById(R.id.tvSelectText);
        searchEdit = view.findViewById(R.id.searchEt);
        countText = view.findViewById(R.id.tvAppsCount);
        progressView = view.findViewById(R.id.progress);

        backButton = view.findViewById(R.id.menuBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((NavigationActivity) activity).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        FilteredAppsStore preferences = new FilteredAppsStore(getActivity(), new Gson());
        // Records this app's own package name so onApplyClicked can check whether it is in the
        // included set.
        preferences.setThisPackage(getContext().getPackageName());

        applyButton = view.findViewById(R.id.applyBtn);
        applyButton.setOnClickListener(v -> onApplyClicked(v));

        // Created in onCreateView on the main thread, so the delayed search runnables also run on
        // the main thread and may touch the adapter.
        handler = new Handler();

        selectAllBox.setOnCheckedChangeListener((comp, isChecked) -> onSelectAllChanged(comp, isChecked));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: filter only after typing pauses
                handler.removeCallbacks(pendingSearch);

                // Each keystroke cancels the previously queued runnable and queues a new one.
                // Typing "abc" with pauses shorter than 300 ms therefore produces a single
                // filterApps("abc") call, 300 ms after the last key.
                pendingSearch = () -> applyFilter(s);

                handler.postDelayed(pendingSearch, 300);
            }

            private void applyFilter(CharSequence s) {
                adapter.filterApps(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard opened by the search field whenever the fragment pauses.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound appsList, countText and applyButton, which
        // setupList uses.
        setupList();
    }
}
