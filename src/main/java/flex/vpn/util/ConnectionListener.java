/*
 * No-argument listener told that a connection state has changed.
 */
package flex.vpn.util;

public interface ConnectionListener {

    void onConnectionChanged();

}
