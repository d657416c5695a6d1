/*
 * Stand-in for the AIDL-generated binder interface com.android.httpauth.IHttpAuthService (its .aidl
 * is not part of this tree). HttpAuthService serves it; a client binds the service and calls
 * IHttpAuthService.Stub.asInterface(binder).getHttpAuthUsernamePassword(host, realm).
 */
package com.android.httpauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHttpAuthService extends IInterface {

    /**
     * Returns {username, password} saved for the host, or null.
     */
    String[] getHttpAuthUsernamePassword(String host, String realm) throws RemoteException;

    abstract class Stub extends Binder implements IHttpAuthService {
        private static final String DESCRIPTOR = "com.android.httpauth.IHttpAuthService";
        static final int TRANSACTION_getHttpAuthUsernamePassword = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself for a caller in the same process, else a proxy that transacts.
         */
        public static IHttpAuthService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHttpAuthService) {
                return (IHttpAuthService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getHttpAuthUsernamePassword) {
                data.enforceInterface(DESCRIPTOR);
                String[] result = getHttpAuthUsernamePassword(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStringArray(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHttpAuthService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String[] getHttpAuthUsernamePassword(String host, String realm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(host);
                    data.writeString(realm);
                    remote.transact(TRANSACTION_getHttpAuthUsernamePassword, data, reply, 0);
                    reply.readException();
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
