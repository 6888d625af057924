/*
 * RxJava helpers: one disposes a subscription only if it is non-null and not yet disposed, and the
 * other is a Flowable transformer that subscribes on the io scheduler and delivers on the Android
 * main thread.
 */
package flex.vpn.util;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * General Rx operations
 */
public class RxUtils {

    /**
     * Disposes subscription
     *
     * @param disposable the subscription to dispose
     */
    public static void disposeQuietly(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Transformers
     */
    @SuppressWarnings("unchecked")
    public static <T> io.reactivex.FlowableTransformer<T, T> applySchedulers() {
        return upstream -> upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
