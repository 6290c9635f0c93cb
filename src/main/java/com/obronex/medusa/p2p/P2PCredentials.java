/*
 * Immutable holder of the four strings a P2P client signs in with. P2PStorage writes them as the
 * JSON fields clientId, passKey, username and authToken and reads them back.
 */
package com.obronex.medusa.p2p;

/**
 * What a P2P client signs in with.
 */
public class P2PCredentials {
    private final String clientID, passKey, username, authToken;

    public P2PCredentials(String clientID, String passKey, String username, String authToken) {
        this.clientID = clientID;
        this.passKey = passKey;
        this.username = username;
        this.authToken = authToken;
    }

    public String getClientID() {
        return clientID;
    }

    public String getPassKey() {
        return passKey;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthToken() {
        return authToken;
    }
}
