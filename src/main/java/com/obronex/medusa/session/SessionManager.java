/*
 * Process-wide registry mapping auth tokens to sessions in a concurrent map. addSession replaces
 * any session already stored under the same token. getSession returns null for an unknown token.
 */
package com.obronex.medusa.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in users' sessions, by auth token.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void addSession(String authToken, Session session) {
        sessions.put(authToken, session);
    }

    public Session getSession(String authToken) {
        return sessions.get(authToken);
    }
}
