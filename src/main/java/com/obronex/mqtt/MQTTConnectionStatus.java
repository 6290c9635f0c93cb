/*
 * Connection states DefaultMQTTClientManager reports to each client's IMQTTListener.
 */
package com.obronex.mqtt;

public enum MQTTConnectionStatus {
    CONNECTED, NOT_CONNECTED, RECONNECTED, DIS_CONNECTED
}
