/*
 * Callback for a popup's three choices, each a no-argument event.
 */
package flex.vpn.util;

public interface PopupCallback {

    void onClaim();

    void onYes();

    void onNo();

}
