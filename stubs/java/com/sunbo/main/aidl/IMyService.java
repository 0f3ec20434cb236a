// Stand-in for the robot main service's AIDL contract (com.sunbo.main, a device's system app, not
// in the tree): the calls the robot SDK makes. In-process binders only, which is how the device
// console and the tests bind the main-service stand-in.
package com.sunbo.main.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixrodex.opensdk.beans.OperationResult;

public interface IMyService extends IInterface {
    void setCurrentStatus(String functionId, int status, int arg) throws RemoteException;

    void registerCallback(IMyServiceCallback callback) throws RemoteException;

    void unregisterCallback(IMyServiceCallback callback) throws RemoteException;

    OperationResult sendCommand(String functionId, int cmd, int subCmd, String content) throws RemoteException;

    abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "com.sunbo.main.aidl.IMyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMyService asInterface(IBinder binder) {
            return binder == null ? null : (IMyService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
