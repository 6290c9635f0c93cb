package com.obronex.medusa.device.obronex.transport.data;

/**
 * A command for the card reader, as the bytes the transport frames and sends.
 */
public abstract class ObronexBaseCommand {
    public abstract byte[] toData() throws Exception;
}
