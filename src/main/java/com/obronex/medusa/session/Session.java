/*
 * Immutable record of a signed-in user, holding only the username.
 */
package com.obronex.medusa.session;

/**
 * A signed-in user.
 */
public class Session {
    private final String username;

    public Session(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
