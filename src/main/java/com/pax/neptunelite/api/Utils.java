/*
 * Prepares the device access layer in the order DALProxyClient.getDal calls it. First it confirms
 * that the provider package is installed and that its service resolves to exactly one component.
 * It then polls the system service registry for the provider binder, starting the service between
 * polls, and asks the provider whether this client's API level is authorized. Next it has the
 * provider validate this app's copied files. Last it loads the implementation class from a dex
 * file by reflection. A failed authorization, a failed validation or a binder that never appears
 * ends the whole process through System.exit instead of throwing.
 */
package com.pax.neptunelite.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.pax.dal.IDAL;
import com.pax.dal.proxy.IDALProxy;
import com.pax.neptunelite.serviceinterface.LiteApiLevel;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;
import com.pax.neptunelite.serviceinterface.Version;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

class Utils {

    /**
     * Loaded from the dex by name, so the class must implement IDALProxy and have a public
     * constructor taking a Context.
     */
    private static final String DALPROXY_CLASS_NAME = "com.pax.dal.impl.DALProxy";
    /**
     * One string serves both as the intent action and as the name the binder is registered under.
     */
    private static final String SERVICE_ACTION = "com.pax.neptunelite.provider.NeptuneLiteProvider";

    public static NeptuneLiteProvider checkNeptuneLiteService(Context context) throws Exception {
        // check if Neptune installed
        boolean installed = neptuneInstalled(context);
        if (!installed) {
            throw new Exception("PLS INSTALL NEPTUNE");
        }
        // check Neptune version
        Intent mIntent = new Intent(SERVICE_ACTION);
        // The result is null both when no service matches and when several do, and both cases are
        // reported as an outdated install.
        Intent intent = Utils.getExplicitIntent(context, mIntent);
        if (intent == null) {
            throw new Exception("PLS UPDATE NEPTUNE");
        }

        int i = 0;
        // The loop ends only by returning a service, by returning null on a RemoteException, or by
        // exiting the process.
        for (; ; ) {
            // The result stays null until the started service has registered its binder, so each
            // miss leads to another startService call and a 200 ms wait.
            IBinder binder = ServiceManager.getService(SERVICE_ACTION);
            if (binder != null) {
                NeptuneLiteProvider liteService = null;
                try {
                    liteService = NeptuneLiteProvider.Stub.asInterface(binder);

                    // The entity holds a fixed date string, sub-version 0 and this client's API
                    // level, and Version.pack turns it into one int for the provider to check.
                    Version.VersionEntity entity = Version.getInstance().createEntity("20180208", 0,
                            LiteApiLevel.getLevel());
                    boolean isAuthorized = liteService.checkLevel(
                            Version.getInstance().pack(entity),
                            LiteApiLevel.getVer());
                    // A refused level waits five seconds and then kills the process, so the method
                    // never returns a service that failed authorization.
                    if (!isAuthorized) {
                        SystemClock.sleep(5 * 1000);
                        System.exit(0);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The error returns null rather than throwing; validateCopiedFiles then skips
                    // its check for a null service.
                    return null;
                }
                return liteService;
            }

            context.startService(intent);
            SystemClock.sleep(200);
            i++;

            // Fifteen misses at 200 ms each give the service about three seconds to register
            // before the process exits.
            if (i >= 15) {
                Toast.makeText(context, "Need update your Android OS!", Toast.LENGTH_SHORT).show();
                System.exit(0);
            }
        }

    }

    public static void validateCopiedFiles(Context context, NeptuneLiteProvider liteService) {
        // A null service skips validation, and a RemoteException is only printed, so in both cases
        // loading goes on.
        if (liteService != null)
            try {
                boolean result = liteService.validateCopiedFiles(context.getPackageName());
                if (!result) {
                    SystemClock.sleep(5 * 1000);
                    System.exit(0);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public static IDAL loadDalDex(Context context) throws Exception {
        IDAL dal;
        try {
            // The optimized dex output goes to the app's private "dex" directory, and the same
            // public resource directory serves as the native library path.
            final File dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE);
            final DexClassLoader classloader = new DexClassLoader("/data/resource/public/PaxDALImpl.dex",
                    dexOutputDir.getAbsolutePath(), "/data/resource/public/", context.getClassLoader());
            final Class<?> libProviderClazz = classloader.loadClass(DALPROXY_CLASS_NAME);
            final Constructor<?> istructor = libProviderClazz.getConstructor(Context.class);
            IDALProxy dalProxy = (IDALProxy) istructor.newInstance(context);
            dal = dalProxy.getDal();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("LOAD DAL ERR");
        }
        return dal;
    }

    private static boolean neptuneInstalled(Context context) {
        PackageInfo packageInfo;

        try {
            // A missing package shows up as NameNotFoundException and is turned into false rather
            // than thrown.
            packageInfo = context.getPackageManager().getPackageInfo("com.pax.ipp.neptune", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (packageInfo != null);
    }

    private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // The copy keeps the action of the implicit intent and only adds the single resolved
        // component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

}
