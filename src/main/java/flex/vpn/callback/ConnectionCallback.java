/*
 * Reports whether a connection attempt succeeded or failed through two argument-free calls.
 */
package flex.vpn.callback;

public interface ConnectionCallback {
    void onSuccess();

    void onFailure();
}
