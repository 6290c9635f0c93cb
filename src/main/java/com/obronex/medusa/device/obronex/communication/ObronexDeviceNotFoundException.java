package com.obronex.medusa.device.obronex.communication;

/**
 * The card reader is not connected.
 */
public class ObronexDeviceNotFoundException extends Exception {
    public ObronexDeviceNotFoundException(String message) {
        super(message);
    }
}
