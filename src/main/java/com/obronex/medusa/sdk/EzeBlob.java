package com.obronex.medusa.sdk;

/**
 * Bytes of a file the SDK hands on.
 */
public class EzeBlob {
    private final byte[] data;

    public EzeBlob(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }
}
