/*
 * Pairs a level given as a String with a flag saying whether its list is opened; both have plain
 * accessors.
 */
package flex.vpn.entity;

public class SettingsServerLevel {

    String status;
    boolean isListOpened;

    public SettingsServerLevel() {
    }

    public SettingsServerLevel(String status, boolean isListOpened) {
        this.status = status;
        this.isListOpened = isListOpened;
    }

    public String getStatus() {
        return status;
    }

    public boolean isListOpened() {
        return isListOpened;
    }

    public void setListOpened(boolean listOpened) {
        isListOpened = listOpened;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
