package flex.vpn.util;

/**
 * Has no default methods, so every implementer handles all three states.
 */
public interface LoadStateCallback {

    void onLoading();

    void onSuccess();

    void onError();
}
