package flex.vpn.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import flex.vpn.entity.DashboardServer;
import flex.vpn.entity.Server;
import flex.vpn.entity.SettingsServerLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A utilities class that helps to initialize the Server objects
 */
public class ServerStorage {

    /**
     * Builds dashboard servers
     * @param context context
     * @return arrayList with the DashboardServers
     */
    public static ArrayList<DashboardServer> loadDashboardServers(Context context) {
        ArrayList<DashboardServer> dashboardServers = new ArrayList<>();
        try {
            // Any exception leaves the returned list empty.
            String myJson = PrefsUtils.getStringPref("keyServers", "", context);
            List<DashboardServer> myModelList = new com.google.gson.GsonBuilder().create().fromJson(myJson, new TypeToken<List<DashboardServer>>() {
            }.getType());
            // The cast needs an ArrayList back; any other list type throws, and the catch returns
            // the empty list. No stored list parses to null, which leaves it empty too.
            if (myModelList != null)
                dashboardServers = (ArrayList<DashboardServer>) myModelList;

        } catch (Exception e) {

        }

        return dashboardServers;
    }

    /**
     * Builds settings levels
     * @return arrayList with Levels
     */
    public static ArrayList<SettingsServerLevel> defaultSettingsServerLevels() {
        // A fresh list on each call, BASE then PRO, both unselected.
        ArrayList<SettingsServerLevel> settingsServerLevels = new ArrayList<>();
        settingsServerLevels.add(new SettingsServerLevel("BASE", false));
        settingsServerLevels.add(new SettingsServerLevel("PRO", false));
        return settingsServerLevels;
    }

    /**
     * With switchPro, pro servers come first, then every other status. Without it, only "free"
     * servers are kept. An exception mid-loop returns what was collected, and in the pro case the
     * other servers are never appended.
     */
    public static ArrayList<Server> loadServersByStatus(boolean switchPro, Context context) {
        ArrayList<Server> servers = new ArrayList<>();
        ArrayList<Server> serversFree = new ArrayList<>();
        try {
            String myJson = PrefsUtils.getStringPref("keyServers", "", context);
            // Reads the same keyServers JSON as loadDashboardServers, parsed as Server.
            List<Server> myModelList = new com.google.gson.GsonBuilder().create().fromJson(myJson, new TypeToken<List<Server>>() {
            }.getType());

            ArrayList<Server> resultList = (ArrayList<Server>) myModelList;
            for (int i = 0; i < resultList.size(); i++) {
                if (switchPro) {
                    if (resultList.get(i).getStatus().toString().equals("pro")) {
                        servers.add(resultList.get(i));
                    } else {
                        serversFree.add(resultList.get(i));
                    }
                } else {
                    if (resultList.get(i).getStatus().toString().equals("free")) {
                        serversFree.add(resultList.get(i));
                    }
                }
            }
            if (switchPro) {
                servers.addAll(serversFree);
            }

        } catch (Exception e) {

        }
        return switchPro ? servers : serversFree;
    }
}
