/*
 * Keeps one service object per interface in a static concurrent map shared by the whole process.
 * register replaces any entry for that type. resolve returns the registered object, or on the
 * first request builds a default for the printer, location and P2P storage interfaces and caches
 * it.
 */
package com.obronex.medusa.config;

import android.os.Build;

import com.obronex.medusa.device.neptune.action.printer.A920PrinterImpl;
import com.obronex.medusa.device.printer.IPrinterInterface;
import com.obronex.medusa.device.telpo.action.printer.TelpoPrinterImpl;
import com.obronex.medusa.platform.IGeoUtils;
import com.obronex.medusa.platform.android.GeoUtils;
import com.obronex.medusa.storage.IP2PStorage;
import com.obronex.medusa.storage.P2PStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's service locator: the implementation registered for each interface, else the SDK's
 * own (the printer of this terminal's make, the location helper, the P2P storage).
 */
public class MedusaConfig {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T implementation) {
        services.put(type, implementation);
    }

    public static <T> T resolve(Class<T> type) {
        Object service = services.get(type);
        // On a miss the default depends on the type, and for IPrinterInterface also on
        // Build.MANUFACTURER (case ignored); a maker other than TELPO or PAX leaves service null.
        if (service == null) {
            if (type == IPrinterInterface.class && "TELPO".equalsIgnoreCase(Build.MANUFACTURER)) service = new TelpoPrinterImpl();
            else if (type == IPrinterInterface.class && "PAX".equalsIgnoreCase(Build.MANUFACTURER)) service = new A920PrinterImpl();
            else if (type == IGeoUtils.class) service = new GeoUtils();
            else if (type == IP2PStorage.class) service = new P2PStorage();
            // Any other unregistered type ends here, for example IContextWrapper before
            // EPrinterImplementation.init has registered it.
            if (service == null) throw new IllegalStateException("Nothing registered for " + type.getName());
            // Caches the default so that later calls reuse it.
            services.put(type, service);
        }
        return type.cast(service);
    }
}
