package flex.vpn.util;

import h.a.h.b.a;

/**
 * General Rx operations
 */
public class RxUtils {

    /**
     * Disposes subscription
     *
     * @param disposable the subscription to dispose
     */
    public static void disposeQuietly(h.a.i.b disposable) {
        // Null is skipped, so this can be called before anything is subscribed.
        if (disposable != null && !disposable.n()) {
            disposable.g();
        }
    }

    /**
     * Transformers
     */
    @SuppressWarnings("unchecked")
    public static <T> h.a.d_2<T, T> applySchedulers() {
        return upstream -> upstream
                .p(h.a.n.a.a())
                .e(a.a());
    }

}
