// Stand-in for the robot main service's AIDL contract (com.sunbo.main, not in the tree): the
// events the main service sends to the app. In-process binders only.
package com.sunbo.main.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMyServiceCallback extends IInterface {
    void ShowData(byte[] data) throws RemoteException;

    void doCmd(int ctrlSort, int cmdIndex, int paraId, String paraBuffer) throws RemoteException;

    void sendToFunction(String functionId, int cmd, int subCmd, String content) throws RemoteException;

    abstract class Stub extends Binder implements IMyServiceCallback {
        private static final String DESCRIPTOR = "com.sunbo.main.aidl.IMyServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMyServiceCallback asInterface(IBinder binder) {
            return binder == null ? null : (IMyServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
