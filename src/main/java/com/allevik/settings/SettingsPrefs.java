/*
 * Stores the player's repeat and shuffle modes as two integers in a private preferences file; what
 * each value means is left to callers.
 */
package com.allevik.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's repeat and shuffle modes, kept in the app's SharedPreferences so they survive a
 * restart.
 */
public class SettingsPrefs {
    private static final String PREFS_NAME = "player_settings";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_SHUFFLE = "shuffle";

    private final SharedPreferences prefs;

    public SettingsPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getRepeat() {
        // Returns 0 until a value has been saved; getShuffle does the same.
        return prefs.getInt(KEY_REPEAT, 0);
    }

    public void setRepeat(int repeat) {
        // apply updates memory at once and writes to disk later, so a getRepeat call right after
        // already sees the new value.
        prefs.edit().putInt(KEY_REPEAT, repeat).apply();
    }

    public int getShuffle() {
        return prefs.getInt(KEY_SHUFFLE, 0);
    }

    public void setShuffle(int shuffle) {
        prefs.edit().putInt(KEY_SHUFFLE, shuffle).apply();
    }
}
