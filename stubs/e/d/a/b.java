// Stand-in for the ping library behind flex.vpn.util.LatencyMeter (no library can be told from its
// shortened name, so this keeps the name e.d.a.b that the code calls): b(address) resolves the
// address, e(times) sets how many pings, a() pings and gives a result whose a() is the mean round
// trip in milliseconds, 0 when the address does not answer.
package e.d.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class b {

    private static final int TIMEOUT_MS = 1000;

    private final InetAddress address;
    private int times = 1;

    private b(InetAddress address) {
        this.address = address;
    }

    /** Throws UnknownHostException when the address cannot be resolved. */
    public static b b(String address) throws UnknownHostException {
        return new b(InetAddress.getByName(address));
    }

    public b e(int times) {
        this.times = times;
        return this;
    }

    /**
     * Times InetAddress.isReachable (ICMP echo, or a TCP connect to port 7 where a refused
     * connection counts as an answer). Stops at the first ping that gets no answer.
     */
    public Result a() {
        float total = 0;
        int answered = 0;
        for (int i = 0; i < times; i++) {
            long start = System.nanoTime();
            try {
                if (!address.isReachable(TIMEOUT_MS)) {
                    break;
                }
            } catch (IOException e) {
                break;
            }
            total += (System.nanoTime() - start) / 1000000f;
            answered++;
        }
        return new Result(answered == times && answered > 0 ? total / answered : 0);
    }

    public static class Result {
        private final float timeTaken;

        Result(float timeTaken) {
            this.timeTaken = timeTaken;
        }

        /** Mean round trip in milliseconds; 0 when the address did not answer. */
        public float a() {
            return timeTaken;
        }
    }
}
