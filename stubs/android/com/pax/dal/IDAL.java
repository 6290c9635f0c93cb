// Stand-in for PAX's device access layer (a device, not to be had here).
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();
}
