/*
 * Connection states reported to an IP2PListener through handleStatus.
 */
package com.obronex.medusa.sdk;

public enum P2PStatus {
    CONNECTED, NOT_CONNECTED, RECONNECTED, DISCONNECTED
}
