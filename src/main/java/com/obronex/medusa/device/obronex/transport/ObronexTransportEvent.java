/*
 * Kinds of event a transport reports to its ObronexTransportListener.
 */
package com.obronex.medusa.device.obronex.transport;

public enum ObronexTransportEvent {
    DISCONNECTED, WRITE_COMPLETE, READ_DATA
}
