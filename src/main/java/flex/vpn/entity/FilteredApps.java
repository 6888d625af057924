/*
 * Wraps the set of strings under the JSON key "apps"; the set is null until Gson or setApps fills
 * it.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

public class FilteredApps {

    @SerializedName("apps") private HashSet<String> apps;


    public HashSet<String> getApps() {
        return apps;
    }

    public void setApps(HashSet<String> apps) {
        this.apps = apps;
    }
}
