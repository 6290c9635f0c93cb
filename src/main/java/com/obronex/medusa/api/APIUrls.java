package com.obronex.medusa.api;

/**
 * Addresses of the SDK's servers. The system property "obronex.p2p.host", when set, replaces the
 * P2P (MQTT) server's address.
 */
public class APIUrls {
    private static final APIUrls INSTANCE = new APIUrls();
    private static final String P2P_HOST = "ssl://p2p.walletapp.example:8883";

    public static APIUrls getInstance() {
        return INSTANCE;
    }

    public String getP2PHost() {
        return System.getProperty("obronex.p2p.host", P2P_HOST);
    }
}
