/*
 * Adapts the SDK printer to the app-facing EPrinterInterface. getInstance resolves
 * IPrinterInterface from MedusaConfig and wraps it, and each call is forwarded to it. Each
 * EzeStatus result or listener update is converted to EPrintStatus by name. init also registers
 * the app's Context as the IContextWrapper that MedusaConfig gives to services such as P2PStorage.
 */
package com.obronex.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.obronex.medusa.config.MedusaConfig;
import com.obronex.medusa.device.printer.IPrinterInterface;
import com.obronex.medusa.platform.android.IContextWrapper;
import com.obronex.medusa.sdk.EzeBlob;
import com.obronex.medusa.sdk.EzeImage;
import com.obronex.medusa.sdk.EzeStatus;

import java.io.ByteArrayOutputStream;

/**
 * The printer of this terminal, which MedusaConfig picks; getInstance fails on a device with none.
 */
public class EPrinterImplementation implements EPrinterInterface {
    private final IPrinterInterface printer;

    private EPrinterImplementation(IPrinterInterface printer) {
        this.printer = printer;
    }

    /**
     * Builds a new wrapper on every call, but MedusaConfig caches the printer, so all wrappers
     * share one. On a terminal that is neither TELPO nor PAX, resolve throws IllegalStateException
     * unless a printer was registered.
     */
    public static EPrinterInterface getInstance() {
        return new EPrinterImplementation(MedusaConfig.resolve(IPrinterInterface.class));
    }

    private static EPrintStatus status(EzeStatus status) {
        // valueOf by name works because both enums declare the same five constants; a constant
        // present in only EzeStatus would throw IllegalArgumentException.
        return EPrintStatus.valueOf(status.name());
    }

    private static IPrinterInterface.PrintListener listener(PrintListener listener) {
        return (status, data) -> listener.statusUpdate(status(status), data);
    }

    @Override
    public EPrintStatus init(Context context) {
        MedusaConfig.register(IContextWrapper.class, () -> context);
        return status(printer.init());
    }

    @Override
    public boolean isPrinterSupported() {
        return printer.isPrinterSupported();
    }

    @Override
    public EPrintStatus printBitmap(Bitmap bitmap, PrintListener listener) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bitmap is encoded as a JPEG at quality 100, and those bytes become the EzeImage's
        // blob.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return status(printer.printImage(new EzeImage(new EzeBlob(jpeg.toByteArray())), listener(listener)));
    }

    @Override
    public EPrintStatus printText(String text, PrintListener listener) {
        return status(printer.printText(text, listener(listener)));
    }

    @Override
    public EPrintStatus printTextPairs(String[] keys, String[] values, PrintListener listener) {
        return status(printer.printTextPairs(keys, values, listener(listener)));
    }
}
