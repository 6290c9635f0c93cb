/*
 * Receives P2P connection status and incoming notifications with an auth token.
 */
package com.obronex.medusa.sdk;

import org.json.JSONObject;

public interface IP2PListener {
    void handleStatus(P2PStatus status);

    void handleNotification(JSONObject notification, String authToken);
}
