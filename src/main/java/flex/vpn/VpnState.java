/*
 * Holds two static RxJava subjects. One carries whether the VPN is active and hands the latest
 * flag to each new subscriber. The other is a timer stream that resetTimer completes and then
 * replaces.
 */
package flex.vpn;

public class VpnState {

    private static io.reactivex.subjects.PublishSubject<Long> timerSubject = io.reactivex.subjects.PublishSubject.create();
    private static io.reactivex.subjects.BehaviorSubject<Boolean> vpnActiveSubject = io.reactivex.subjects.BehaviorSubject.create();

    public static void setVpnActive(boolean active) {
        vpnActiveSubject.onNext(active);
    }

    public static io.reactivex.Flowable<Boolean> observeVpnActive() {
        // BehaviorSubject replays the last flag on subscribe, and LATEST keeps only the newest
        // flag when a subscriber falls behind.
        return vpnActiveSubject.toFlowable(io.reactivex.BackpressureStrategy.LATEST);
    }

    public static void resetTimer() {
        timerSubject.onComplete();
        // Earlier subscribers receive completion and are not attached to the new subject.
        timerSubject = io.reactivex.subjects.PublishSubject.create();
    }
}
