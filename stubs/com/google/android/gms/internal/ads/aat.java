package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the ads SDK's logger under its obfuscated name.
 */
public final class aat {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
