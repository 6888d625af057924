/*
 * No-argument callback invoked once some work has finished.
 */
package flex.vpn.util;

public interface FinishCallback {

    void onFinished();

}
