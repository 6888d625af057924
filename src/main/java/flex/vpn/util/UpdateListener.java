/*
 * No-argument listener notified when an update takes place.
 */
package flex.vpn.util;

public interface UpdateListener {

    void onUpdate();

}
