// Stand-in for PAX's device access layer (a device, not to be had here).
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
