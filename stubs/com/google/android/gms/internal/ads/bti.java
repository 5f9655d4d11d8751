package com.google.android.gms.internal.ads;

import android.os.IInterface;

/**
 * Stand-in for an ads SDK binder interface under its obfuscated name.
 */
public interface bti extends IInterface {
}
