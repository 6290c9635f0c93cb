// Stand-in for the PAX mPOS API (drives an external PAX pinpad, not to be had here).
package com.pax.mposapi;

public class BaseSystemException extends Exception {
    public BaseSystemException(String message) {
        super(message);
    }
}
