/*
 * No-argument listener notified when a status changes.
 */
package flex.vpn.util;

public interface StatusListener {

    void onStatusChanged();

}
