/*
 * Carries one call, newSegmenter, across a binder. The proxy from asInterface writes the
 * descriptor token, transacts, and reads a strong binder back. Stub.onTransact checks that token,
 * asks its own newSegmenter, and writes the result's binder into the reply. Both sides must agree
 * on DESCRIPTOR and the transaction code, and a null segmenter travels as a null binder.
 */
package app.segmentation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The segmentation module's creator, spoken to over its binder: it hands out new segmenters. */
public interface SegmentCreator extends IInterface {
    String DESCRIPTOR = "app.segmentation.SegmentCreator";

    IInterface newSegmenter() throws RemoteException;

    abstract class Stub extends Binder implements SegmentCreator {
        static final int TRANSACTION_NEW_SEGMENTER = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local creator behind the binder, or a proxy that calls it in its process. */
        public static SegmentCreator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The Stub constructor attaches itself under DESCRIPTOR, so a binder from this process
            // returns the Stub here and calls skip parceling; any other binder gets the proxy
            // below.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SegmentCreator) {
                return (SegmentCreator) local;
            }
            return new SegmentCreator() {
                @Override
                public IInterface newSegmenter() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        binder.transact(TRANSACTION_NEW_SEGMENTER, data, reply, 0);
                        // Rethrows on this side an exception the remote side wrote in place of
                        // writeNoException.
                        reply.readException();
                        IBinder segmenter = reply.readStrongBinder();
                        // The lambda implements IInterface's only method, asBinder, so the result
                        // merely wraps the remote binder.
                        return segmenter == null ? null : () -> segmenter;
                    } finally {
                        // Both parcels go back to the pool even when transact or readException
                        // throws.
                        reply.recycle();
                        data.recycle();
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
            // Unknown codes fall to Binder's default handling, which also answers the system's own
            // transactions.
            if (code != TRANSACTION_NEW_SEGMENTER) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose token is not DESCRIPTOR before newSegmenter runs.
            data.enforceInterface(DESCRIPTOR);
            IInterface segmenter = newSegmenter();
            reply.writeNoException();
            reply.writeStrongBinder(segmenter == null ? null : segmenter.asBinder());
            return true;
        }
    }
}
