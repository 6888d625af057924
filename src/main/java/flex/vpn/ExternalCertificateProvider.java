/*
 * Defines a Binder interface for getting a certificate and bundle info by alias and for signing
 * bytes, with a nested stub and proxy. The proxy writes the interface token and each call's
 * arguments into a Parcel and sends it to the remote binder under a fixed code. The stub's
 * onTransact reads the same layout back and calls the implementing method. The codes must match on
 * both sides: 1 signBytes, 2 getCertificate, 3 getBundleInfo, 4 signWithOptions.
 */
package flex.vpn;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Implemented by subclasses of ExternalCertificateProviderStub; callers in other processes get a
 * proxy from asInterface.
 */
public interface ExternalCertificateProvider extends IInterface {
    byte[] getCertificate(String alias);

    byte[] signWithOptions(String alias, byte[] bytes, Bundle bundle) throws RemoteException;

    Bundle getBundleInfo(String alias);

    byte[] signBytes(String alias, byte[] bytes) throws android.os.RemoteException;

    /**
     * Subclasses supply the four methods; the constructor registers this object under DESCRIPTOR
     * so that asInterface in the same process returns it directly.
     */
    abstract class  ExternalCertificateProviderStub extends Binder implements ExternalCertificateProvider {

        private static class ExternalCertificateProviderProxy implements
                ExternalCertificateProvider {
            /**
             * Fallback for signBytes and signWithOptions when transact returns false; it is only
             * used when it is non-null.
             */
            public static ExternalCertificateProvider defaultImpl;
            private IBinder remote;

            ExternalCertificateProviderProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public byte[] getCertificate(String alias) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token lets the receiver's enforceInterface check accept the
                    // call; the argument order must match what onTransact reads for code 2.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows an exception reported by the remote side before the result is read.
                    reply.readException();
                    return reply.createByteArray();
                } catch (RemoteException e) {
                    // getCertificate declares no RemoteException, so a failed transact surfaces as
                    // an unchecked exception.
                    throw new RuntimeException(e);
                } finally {
                    // Both parcels go back to the pool on every path, including after an
                    // exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBundleInfo(String alias) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // A leading int of 0 marks a null Bundle; any other value means a parceled
                    // Bundle follows.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] signWithOptions(String alias, byte[] bytes, Bundle bundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    data.writeByteArray(bytes);
                    // The same null flag is written for the bundle argument, and onTransact reads
                    // it for code 4.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // When transact returns false and a default implementation is set, the call
                    // goes to that implementation instead of reading the reply.
                    if (this.remote.transact(4, data, reply, 0)
                            || ExternalCertificateProviderStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createByteArray();
                    }
                    return ExternalCertificateProviderStub.getDefaultImpl().signWithOptions(alias,
                            bytes,
                            bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public byte[] signBytes(String alias, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    data.writeByteArray(bytes);
                    if (this.remote.transact(1, data, reply, 0)
                            || ExternalCertificateProviderStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createByteArray();
                    }
                    return ExternalCertificateProviderStub.getDefaultImpl().signBytes(alias, bytes);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "flex.vpn.ExternalCertificateProvider";

        public ExternalCertificateProviderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder belongs to
         * this process and implements the interface; otherwise it returns a proxy that forwards
         * calls across processes.
         */
        public static ExternalCertificateProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null ||
                    !(localInterface instanceof ExternalCertificateProvider)) {
                return new ExternalCertificateProviderStub.ExternalCertificateProviderProxy(binder);
            }
            return (ExternalCertificateProvider) localInterface;
        }

        public static ExternalCertificateProvider getDefaultImpl() {
            return ExternalCertificateProviderProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Dispatches by code. Each branch checks the interface token, reads the arguments in
            // the proxy's order, writes the no-exception marker and then the result. Unknown codes
            // go to Binder, and INTERFACE_TRANSACTION answers with the descriptor.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        byte[] signWithOptions = signWithOptions(data.readString(),
                                data.createByteArray(),
                                data.readInt() != 0 ?
                                        Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeByteArray(signWithOptions);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundleInfo = getBundleInfo(data.readString());
                    reply.writeNoException();
                    if (bundleInfo != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bundle as a return value written
                        // into the reply.
                        bundleInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                byte[] certificate = getCertificate(data.readString());
                reply.writeNoException();
                reply.writeByteArray(certificate);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            byte[] signBytes = signBytes(data.readString(), data.createByteArray());
            reply.writeNoException();
            reply.writeByteArray(signBytes);
            return true;
        }
    }
}
