/*
 * Location source: current coordinates, and starting or stopping updates.
 */
package com.obronex.medusa.platform;

public interface IGeoUtils {
    double getLatitude();

    double getLongitude();

    void beginUpdates();

    void endUpdates();
}
