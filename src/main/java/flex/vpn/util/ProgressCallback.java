package flex.vpn.util;

/**
 * Single method taking an int count, so a lambda works.
 */
public interface ProgressCallback {

    void onProgressChanged(int count);

}
