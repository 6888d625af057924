/*
 * No-argument callback signalling a refresh.
 */
package flex.vpn.util;

public interface RefreshCallback {

    void onRefresh();

}
