package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the multidex library: from API 21 the runtime loads every dex itself, so there is
 * nothing to install.
 */
public class MultiDex {
    /**
     * Does nothing on every API level, including below 21, where the library loads the secondary
     * dex files.
     */
    public static void install(Context context) {
    }
}
