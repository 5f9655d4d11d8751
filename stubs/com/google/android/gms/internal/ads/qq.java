package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's marker annotation under its obfuscated name.
 */
public @interface qq {
}
