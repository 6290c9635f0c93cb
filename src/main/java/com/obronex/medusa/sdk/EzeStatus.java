package com.obronex.medusa.sdk;

/**
 * Outcome of a device call.
 */
public enum EzeStatus {
    SUCCESS, PENDING, PRINTER_ERROR, NOT_SUPPORTED, DEV_NOT_CONNECTED
}
