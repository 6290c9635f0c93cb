package com.obronex.medusa.storage;

import com.obronex.medusa.p2p.P2PCredentials;

import java.util.LinkedList;

/**
 * Where the P2P credentials of each client are kept between starts.
 */
public interface IP2PStorage {
    void saveCredentials(String clientId, P2PCredentials credentials);

    void removeCredentials(String clientId);

    LinkedList<String> getListOfClientIds();

    P2PCredentials getCredentials(String clientId);
}
