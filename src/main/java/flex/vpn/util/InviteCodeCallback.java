/*
 * Declares three no-argument callbacks, so an implementer must define all three and a lambda
 * cannot be used.
 */
package flex.vpn.util;

public interface InviteCodeCallback {

    void onCodeAccepted();

    void onCodeRejected();

    void onDismissed();
}
