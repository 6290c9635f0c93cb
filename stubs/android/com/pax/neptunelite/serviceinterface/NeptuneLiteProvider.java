// Stand-in for the interface of PAX's Neptune service (a device service, not to be had here).
package com.pax.neptunelite.serviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NeptuneLiteProvider extends IInterface {
    String DESCRIPTOR = "com.pax.neptunelite.serviceinterface.NeptuneLiteProvider";

    boolean checkLevel(int packedVersion, int apiVersion) throws RemoteException;

    boolean validateCopiedFiles(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements NeptuneLiteProvider {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NeptuneLiteProvider asInterface(IBinder binder) {
            // A remote binder gives null here, where generated AIDL code wraps it in a Proxy.
            return binder == null ? null : (NeptuneLiteProvider) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
