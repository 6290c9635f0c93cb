// Stand-in for the PAX mPOS API (drives an external PAX pinpad, not to be had here): the link
// settings, kept in the app's preferences.
package com.pax.mposapi;

import android.content.Context;

public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;
    public String commType;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
        commType = this.context.getSharedPreferences("mposapi", Context.MODE_PRIVATE).getString("commType", "bluetooth");
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) instance = new ConfigManager(context);
        return instance;
    }

    public void save() {
        context.getSharedPreferences("mposapi", Context.MODE_PRIVATE).edit().putString("commType", commType).apply();
    }
}
