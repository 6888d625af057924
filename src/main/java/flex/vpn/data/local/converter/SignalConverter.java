/*
 * Converts a Signal to its display text with toString and back with Signal.fromString, so a stored
 * value round-trips as, for example, "High" to HIGH.
 */
package flex.vpn.data.local.converter;

import flex.vpn.entity.Signal;

public class SignalConverter {

    public static String fromObject(Signal signal) {
        return signal.toString();
    }

    public static Signal fromString(String value) {
        return Signal.fromString(value);
    }
}
