package com.obronex.printer;

/**
 * Outcome of a print, as the terminal's printer reports it.
 */
public enum EPrintStatus {
    SUCCESS, PENDING, PRINTER_ERROR, NOT_SUPPORTED, DEV_NOT_CONNECTED
}
