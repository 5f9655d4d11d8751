package com.google.android.gms.ads.b.c;

/**
 * Stand-in for the ads SDK's native ad image under its obfuscated name; the mediation classes
 * only hold it.
 */
public abstract class b {
}
