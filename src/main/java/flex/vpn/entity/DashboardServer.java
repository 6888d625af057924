/*
 * Extends Server with an isListOpened flag, which starts false under the no-argument constructor.
 */
package flex.vpn.entity;

public class DashboardServer extends Server {

    boolean isListOpened;

    public DashboardServer() {
        super();
    }

    public DashboardServer(String name, Status status, Signal signal, String flag,
                           String ip, String config, boolean isListOpened) {
        // The first six arguments go straight to Server's constructor, so signal here replaces
        // Server's HIGH default, even when null is passed.
        super(name, status, signal, flag, ip, config);
        this.isListOpened = isListOpened;
    }

    public boolean isListOpened() {
        return isListOpened;
    }

    public void setListOpened(boolean listOpened) {
        isListOpened = listOpened;
    }
}
