/*
 * A Pay call crosses the binder as one transaction; callers in the same process get the Stub
 * itself.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Alipay app's payment service interface (outside code): the binder interface
 * that the app's service implements, written by hand in the shape of an AIDL interface.
 */
public interface IAlixPay extends IInterface {
    String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

    String Pay(String orderInfo) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAlixPay asInterface(final IBinder binder) {
            // A null binder throws here, where AIDL-generated asInterface returns null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAlixPay) {
                return (IAlixPay) local;
            }
            return new IAlixPay() {
                @Override
                public String Pay(String orderInfo) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(orderInfo);
                        binder.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String result = Pay(data.readString());
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    }
}
