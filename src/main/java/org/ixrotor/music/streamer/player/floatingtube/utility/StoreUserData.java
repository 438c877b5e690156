package org.ixrotor.music.streamer.player.floatingtube.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences.
 */
public class StoreUserData {

    private static final String PREFS_NAME = "floatingtube_user_data";

    private final SharedPreferences preferences;

    public StoreUserData(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when the key is unset.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
