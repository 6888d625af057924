/*
 * Single no-argument callback invoked when some action takes place.
 */
package flex.vpn.util;

public interface ActionCallback {

    void onAction();

}
