/*
 * Mutable connection settings, filled through setters and read field by field inside the package
 * by DefaultMQTTClientManager.connect. A null username or password is simply not passed on. Both
 * booleans start false.
 */
package com.obronex.mqtt;

/**
 * How a client connects to the MQTT server.
 */
public class MQTTConnectionParams {
    String clientId, username, password, serverURI;
    boolean autoReconnect, cleanSession;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }
}
