package com.google.android.gms.ads;

/**
 * Stand-in for an ads SDK type under its obfuscated name; the native ad options only hold it.
 */
public class j {
}
