/*
 * Keeps the user's set of filtered app package names as JSON in the private "preference_setting"
 * preferences, next to a stored package name and an on/off flag. getFilteredApps decodes the JSON,
 * or starts from an empty object, and makes sure the set is not null. When the flag is on, it also
 * adds the stored package name. saveFilteredApps writes an object back as JSON under the same key.
 */
package flex.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import flex.vpn.entity.FilteredApps;

import java.util.HashSet;

public class FilteredAppsStore {

    private final SharedPreferences prefs;
    private final Gson gson;

    public FilteredAppsStore(Context context, Gson gson) {
        this.prefs = context.getSharedPreferences("preference_setting", Context.MODE_PRIVATE);
        this.gson = gson;
    }

    public FilteredApps getFilteredApps() {
        String json = prefs.getString("key_vpn_filter", "");
        FilteredApps res;
        // An empty string is the default when nothing has been saved yet, so an empty object is
        // built instead of parsing.
        if (json.isEmpty()) {
            res = new FilteredApps();
        } else {
            res = gson.fromJson(json,
                    FilteredApps.class);
        }
        // Either branch can yield a null set. Replacing it here lets the code below, and callers,
        // add to the set without a null check.
        if (res.getApps() == null) {
            res.setApps(new HashSet<String>());
        }
        // The package is added only to the returned object. It reaches storage only if that object
        // is later passed to saveFilteredApps.
        if (isPackageOff()) {
            // add this app's own package to the filtered apps
            res.getApps().add(getThisPackage());
        }
        return res;
    }

    public boolean isPackageOff() {
        // Defaults to true, so the stored package is added until setPackageOff(false) is saved.
        return prefs.getBoolean("key_package_off", true);
    }

    public void saveFilteredApps(FilteredApps apps) {
        String json = gson.toJson(apps);
        prefs.edit().putString("key_vpn_filter", json).apply();
    }

    public void setThisPackage(String packageName) {
        prefs.edit().putString("key_this_package", packageName).apply();
    }

    public void setPackageOff(boolean packageOff) {
        prefs.edit().putBoolean("key_package_off", packageOff).apply();
    }

    public String getThisPackage() {
        // Returns the default when setThisPackage was never called.
        return prefs.getString("key_this_package", "");
    }
}
