package com.google.android.gms.internal.ads;

import android.os.IBinder;

/**
 * Stand-in for the ads SDK's binder stub under its obfuscated name: a(binder) wraps a binder as a
 * bti.
 */
public abstract class btj {
    public static bti a(final IBinder binder) {
        // A null binder is wrapped too; the SDK's stub returns null for it.
        return new bti() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
