package com.obronex.medusa.sdk;

/**
 * An image to print, as the bytes of its file.
 */
public class EzeImage {
    private final EzeBlob dataBlob;

    public EzeImage(EzeBlob dataBlob) {
        this.dataBlob = dataBlob;
    }

    public EzeBlob getDataBlob() {
        return dataBlob;
    }
}
