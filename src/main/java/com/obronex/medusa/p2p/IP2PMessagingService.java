/*
 * Declares the P2P notification channel: connecting a client with P2PCredentials, registering its
 * IP2PListener, completing or cancelling a notification request, restoring connections, and
 * connection checks.
 */
package com.obronex.medusa.p2p;

import com.obronex.medusa.sdk.IP2PListener;

import org.json.JSONObject;

public interface IP2PMessagingService {
    void createConnection(P2PCredentials credentials);

    void disconnect(String client);

    void registerListener(String client, IP2PListener listener);

    void completeP2PNotification(String client, JSONObject req, String txnId);

    void cancelP2PNotification(String client, JSONObject req);

    void restoreConnections(IP2PListener listener);

    boolean isConnected(String clientId);
}
