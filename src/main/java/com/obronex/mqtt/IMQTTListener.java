/*
 * Receives a client's connection status changes and its incoming messages.
 */
package com.obronex.mqtt;

public interface IMQTTListener {
    void handleConnectionStatus(MQTTConnectionStatus status, IMQTTClient client);

    void messageReceived(MQTTMessage message, IMQTTClient client);
}
