package com.google.android.gms.ads;

/**
 * Stand-in for an ads SDK type under its obfuscated name; the mediation classes only hold it.
 */
public class i {
}
