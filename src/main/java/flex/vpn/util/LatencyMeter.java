/*
 * Turns an address string into a float through a helper chain; an unresolvable host surfaces as
 * UnknownHostException.
 */
package flex.vpn.util;

import java.net.UnknownHostException;

/**
 * A utility class for measuring latency
 */
public class LatencyMeter {

    public float measureLatency(String ipAddress) throws UnknownHostException {
        e.d.a.b latencyMeter = e.d.a.b.b(ipAddress);
        latencyMeter.e(3);
        return latencyMeter.a().a();
    }

}
