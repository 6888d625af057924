/*
 * Calls public helpers directly in Robolectric without launching the app. The helpers are
 * VpnState's observable flag, RxUtils' scheduler transformer and its quiet dispose, and the Signal
 * and Status converters. The certificate provider stub is used two ways. Within one process,
 * asInterface returns the stub itself. Through a Binder that has no local interface and forwards
 * every transaction to the stub, asInterface returns a proxy, and the proxy marshals each call
 * into parcels that the stub's methods answer.
 */
package flex.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import flex.vpn.data.local.converter.SignalConverter;
import flex.vpn.data.local.converter.StatusConverter;
import flex.vpn.entity.Signal;
import flex.vpn.entity.Status;
import flex.vpn.util.RxUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The public calls that no screen uses. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void whatSetVpnActiveSetsReachesObservers() {
        // The first observer receives only the two values set after it subscribed, with no value
        // before them.
        TestSubscriber<Boolean> observer = VpnState.observeVpnActive().test();
        VpnState.setVpnActive(true);
        VpnState.setVpnActive(false);
        observer.assertValuesOnly(true, false);
        // A later observer starts from the latest value.
        VpnState.observeVpnActive().test().assertValuesOnly(false);
    }

    @Test
    public void applySchedulersWorksOnAnIoThreadAndDeliversOnTheMainThread() {
        // The two slots record the thread that ran the callable and the thread that delivered the
        // value.
        Thread[] threads = new Thread[2];
        TestSubscriber<String> subscriber = Flowable.fromCallable(() -> {
                    threads[0] = Thread.currentThread();
                    return "done";
                })
                .compose(RxUtils.applySchedulers())
                .doOnNext(value -> threads[1] = Thread.currentThread())
                .test();
        // The value is delivered on the main thread, so the test waits for it rather than
        // asserting at once.
        AppTestBase.waitFor(() -> subscriber.valueCount() == 1);
        subscriber.assertResult("done");
        // RxJava names the threads of its io scheduler with this prefix.
        assertTrue(threads[0].getName(), threads[0].getName().startsWith("RxCachedThreadScheduler"));
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void disposeQuietlyDisposesAndSkipsNull() {
        Disposable disposable = Disposables.empty();
        RxUtils.disposeQuietly(disposable);
        assertTrue(disposable.isDisposed());
        // A second call on a disposed object and a call with null must both return without
        // throwing.
        RxUtils.disposeQuietly(disposable);
        RxUtils.disposeQuietly(null);
    }

    @Test
    public void convertersStoreTheTextsAndReadBackOnlyThoseTexts() {
        for (Signal signal : Signal.values()) {
            // Every constant must survive a round trip through its stored text.
            assertSame(signal, SignalConverter.fromString(SignalConverter.fromObject(signal)));
        }
        assertEquals("High", SignalConverter.fromObject(Signal.HIGH));
        // Reading back needs the exact stored text: "HIGH" is not "High", "Free" is not "free",
        // and null reads as null.
        assertNull(SignalConverter.fromString("HIGH"));
        assertEquals("free", StatusConverter.fromObject(Status.FREE));
        assertEquals("pro", StatusConverter.fromObject(Status.PRO));
        assertSame(Status.PRO, StatusConverter.fromString("pro"));
        assertNull(StatusConverter.fromString("Free"));
        assertNull(StatusConverter.fromString(null));
    }

    /** Answers each call with what it was given, marked with the call's name. */
    static class Provider extends ExternalCertificateProvider.ExternalCertificateProviderStub {
        @Override public byte[] getCertificate(String alias) {
            return ("cert:" + alias).getBytes(StandardCharsets.UTF_8);
        }

        @Override public byte[] signWithOptions(String alias, byte[] data, Bundle options) {
            // The "hash" option is echoed back, showing that the Bundle crossed the binder.
            return ("opts:" + alias + ":" + new String(data, StandardCharsets.UTF_8) + ":" + options.getString("hash")).getBytes(StandardCharsets.UTF_8);
        }

        @Override public Bundle getBundleInfo(String alias) {
            // A null alias answers null, which covers a null Bundle passing back through the
            // proxy.
            if (alias == null) return null;
            Bundle info = new Bundle();
            info.putString("alias", alias);
            return info;
        }

        @Override public byte[] signBytes(String alias, byte[] data) {
            return ("sign:" + alias + ":" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
    }

    @Test
    public void inProcessTheStubIsItsOwnInterface() {
        Provider provider = new Provider();
        // The stub's own binder resolves to the stub itself. A null binder gives null.
        assertSame(provider, ExternalCertificateProvider.ExternalCertificateProviderStub.asInterface(provider.asBinder()));
        assertNull(ExternalCertificateProvider.ExternalCertificateProviderStub.asInterface(null));
    }

    @Test
    public void theProxyCallsTheStubThroughBinderTransactions() throws Exception {
        Provider provider = new Provider();
        // A binder of another process: it has no local interface and hands each transaction over.
        IBinder remote = new Binder() {
            // provider.transact runs the stub's transaction handling, which unmarshals the call
            // and invokes the Provider methods above.
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return provider.transact(code, data, reply, flags);
            }
        };
        ExternalCertificateProvider proxy = ExternalCertificateProvider.ExternalCertificateProviderStub.asInterface(remote);
        assertNotSame(provider, proxy);
        // The proxy reports the forwarding binder as its binder, not the stub.
        assertSame(remote, proxy.asBinder());

        byte[] data = "data".getBytes(StandardCharsets.UTF_8);
        assertEquals("cert:alias", new String(proxy.getCertificate("alias"), StandardCharsets.UTF_8));
        assertEquals("sign:alias:data", new String(proxy.signBytes("alias", data), StandardCharsets.UTF_8));
        Bundle options = new Bundle();
        options.putString("hash", "SHA256");
        assertEquals("opts:alias:data:SHA256", new String(proxy.signWithOptions("alias", data, options), StandardCharsets.UTF_8));
        assertEquals("alias", proxy.getBundleInfo("alias").getString("alias"));
        assertNull(proxy.getBundleInfo(null));
    }
}
