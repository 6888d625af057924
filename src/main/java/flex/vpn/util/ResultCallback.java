/*
 * Reports an outcome as one of two no-argument calls: success or failure.
 */
package flex.vpn.util;

public interface ResultCallback {

    void onSuccessResult();

    void onFailureResult();

}
