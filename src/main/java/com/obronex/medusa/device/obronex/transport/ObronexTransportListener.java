/*
 * Callback for a transport event and the bytes that come with it.
 */
package com.obronex.medusa.device.obronex.transport;

public interface ObronexTransportListener {
    void handleTransportEvent(ObronexTransportEvent event, byte[] data);
}
