package flex.vpn.util;

import flex.vpn.R;
import flex.vpn.entity.ItemMenu;

import java.util.ArrayList;

/**
 * A utilities class for building a navigation menu
 */
public class NavigationMenus {

    /**
     * Builds a navigation menu items
     * @return array list with menu items
     */
    public static ArrayList<ItemMenu> buildNavigationMenu() {
        // A new list on each call, in display order: connection, servers, filter, points,
        // settings, feedback, rate us.
        ArrayList<ItemMenu> itemMenus = new ArrayList<>();
        itemMenus.add(new ItemMenu(R.string.nav_connection, R.drawable.ic_nav_connection));
        itemMenus.add(new ItemMenu(R.string.nav_servers, R.drawable.ic_nav_servers));
        itemMenus.add(new ItemMenu(R.string.vpn_filter, R.drawable.ic_nav_filter));
        itemMenus.add(new ItemMenu(R.string.nav_points, R.drawable.ic_nav_coins));
        itemMenus.add(new ItemMenu(R.string.nav_settings, R.drawable.ic_nav_settings));
        itemMenus.add(new ItemMenu(R.string.nav_feedback, R.drawable.ic_nav_feedback));
        itemMenus.add(new ItemMenu(R.string.nav_rate_us, R.drawable.ic_nav_rate));
        return itemMenus;
    }
}
