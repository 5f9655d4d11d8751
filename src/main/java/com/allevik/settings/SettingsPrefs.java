package com.allevik.settings;

import android.content.Context;

public class SettingsPrefs {
    public SettingsPrefs(Context context) {
    }

    public int getRepeat() {
        return 0;
    }

    public void setRepeat(int repeat) {
    }

    public int getShuffle() {
        return 0;
    }

    public void setShuffle(int shuffle) {
    }
}
