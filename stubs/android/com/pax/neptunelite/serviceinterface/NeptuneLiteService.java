// Stand-in for PAX's Neptune service (a device service, not to be had here): it authorizes the
// API levels it knows and trusts the app's files.
package com.pax.neptunelite.serviceinterface;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NeptuneLiteService extends Service {
    /** The highest API level this service serves. */
    public static final int LEVEL = 1;

    public static NeptuneLiteProvider.Stub binder() {
        return new NeptuneLiteProvider.Stub() {
            @Override
            public boolean checkLevel(int packedVersion, int apiVersion) {
                Version.VersionEntity entity = Version.getInstance().unpack(packedVersion);
                return entity != null && entity.getLevel() <= LEVEL && apiVersion <= LEVEL;
            }

            @Override
            public boolean validateCopiedFiles(String packageName) {
                return packageName != null;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder();
    }
}
