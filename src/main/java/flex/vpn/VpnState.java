package flex.vpn;

public class VpnState {

    private static h.a.o.b<Long> timerSubject = h.a.o.b.i();
    private static h.a.o.a<Boolean> vpnActiveSubject = h.a.o.a.i();
    private static h.a.o.b<Boolean> vpnActiveEvents = h.a.o.b.i();

    public static void setVpnActive(boolean active) {
        vpnActiveSubject.d(active);
    }

    public static h.a.b<Boolean> observeVpnActive() {
        return vpnActiveEvents.g(h.a.a.LATEST);
    }

    /**
     * The field is replaced, so code still holding the old instance receives nothing from the new
     * one.
     */
    public static void resetTimer() {
        timerSubject.a();
        timerSubject = h.a.o.b.i();
    }
}
