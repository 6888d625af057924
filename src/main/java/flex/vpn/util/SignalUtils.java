package flex.vpn.util;

import flex.vpn.R;

/**
 * A utilities class for the signal strength icon manipulations
 */
public class SignalUtils {

    /**
     * Load proper icon by measure
     * @param measure measure
     * @return drawable signal strength id
     */
    public static int signalIconFor(float measure) {
        // Below 50 gives high, below 150 gives middle, else bad. So 49.9 is high, 50 middle, 150
        // bad.
        if (measure < 50)
            return R.drawable.ic_high_signal;
        if (measure < 150)
            return R.drawable.ic_middle_signal;
        return R.drawable.ic_bad_signal;
    }

}
