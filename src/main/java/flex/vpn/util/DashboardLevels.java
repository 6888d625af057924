/*
 * Builds the dashboard's two level rows, basic first and pro second. Each label is a string
 * resource with a fixed points suffix, and each row's active flag comes from a boolean preference
 * that defaults to false. The pro row has a drawable id and a coloured first word; the basic row
 * passes -1 in that place.
 */
package flex.vpn.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import flex.vpn.R;
import flex.vpn.entity.DashboardServerLevel;

import java.util.ArrayList;

public class DashboardLevels {

    /**
     * Builds dashboard levels
     * @return arrayList with Levels
     */
    public static ArrayList<DashboardServerLevel> buildDashboardLevels(Context context) {
        ArrayList<DashboardServerLevel> dashboardServerLevels = new ArrayList<>();
        // A failure partway returns the rows already added, so a caller may get zero, one or two
        // rows.
        try {
            String baseText = context.getResources().getString(R.string.basic_caps)+" (1000 pts)";
            SpannableString basicLvlName = new SpannableString(baseText);
            boolean active = PrefsUtils.getBooleanPref("keyBaseLevelIsActive", false, context);
            dashboardServerLevels.add(new DashboardServerLevel(-1, basicLvlName, active, false));
            String proText = context.getResources().getString(R.string.pro_caps)+" (4500 pts)";
            SpannableString proLvlName = new SpannableString(proText);
            // The span runs from 0 to the first space, and the appended " (4500 pts)" always
            // supplies one; e.g. "PRO (4500 pts)" colours "PRO".
            proLvlName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.coral)), 0, proText.indexOf(" "), 0);
            active = PrefsUtils.getBooleanPref("keyProLevelIsActive", false, context);
            dashboardServerLevels.add(new DashboardServerLevel(R.drawable.ic_king, proLvlName, active, false));

        } catch (Exception e) {
        }

        return dashboardServerLevels;
    }
}
