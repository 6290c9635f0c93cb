// Stand-in for the PAX mPOS API (drives an external PAX pinpad, not to be had here).
package com.pax.mposapi;

public class ProtoException extends Exception {
    public ProtoException(String message) {
        super(message);
    }
}
