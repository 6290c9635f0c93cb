/*
 * Identifies the client an MQTT callback is about by its id.
 */
package com.obronex.mqtt;

public interface IMQTTClient {
    String getClientId();
}
