package flex.vpn.entity;

/**
 * A drawer menu item: string and drawable resource ids.
 */
public class ItemMenu {

    private int title;
    private int icon;

    public ItemMenu(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
