/*
 * Persists each P2P client's credentials as one JSON string in the private SharedPreferences file
 * medusa_p2p, keyed by client id, so every key in that file is treated as a client id. The file is
 * looked up on each call through the IContextWrapper registered in MedusaConfig. If none is
 * registered, every method throws IllegalStateException from resolve.
 */
package com.obronex.medusa.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obronex.medusa.config.MedusaConfig;
import com.obronex.medusa.p2p.P2PCredentials;
import com.obronex.medusa.platform.android.IContextWrapper;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The P2P credentials of each client, kept in the preferences file "medusa_p2p".
 */
public class P2PStorage implements IP2PStorage {

    private SharedPreferences prefs() {
        return MedusaConfig.resolve(IContextWrapper.class).getContext().getSharedPreferences("medusa_p2p", Context.MODE_PRIVATE);
    }

    @Override
    public void saveCredentials(String clientId, P2PCredentials credentials) {
        try {
            JSONObject json = new JSONObject().put("clientId", credentials.getClientID()).put("passKey", credentials.getPassKey())
                    .put("username", credentials.getUsername()).put("authToken", credentials.getAuthToken());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getCredentials already sees the new value.
            prefs().edit().putString(clientId, json.toString()).apply();
        } catch (JSONException e) {
            // Turns the checked JSON error into an unchecked one, so the interface method needs no
            // throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void removeCredentials(String clientId) {
        prefs().edit().remove(clientId).apply();
    }

    @Override
    public LinkedList<String> getListOfClientIds() {
        // Copies the keys into a new list, so callers may change it without touching the
        // preferences.
        return new LinkedList<>(prefs().getAll().keySet());
    }

    @Override
    public P2PCredentials getCredentials(String clientId) {
        try {
            // An unknown id passes null here. That, or stored JSON that fails to parse or lacks
            // one of the four fields, ends in the catch below and returns null.
            JSONObject json = new JSONObject(prefs().getString(clientId, null));
            return new P2PCredentials(json.getString("clientId"), json.getString("passKey"), json.getString("username"), json.getString("authToken"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
