package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request under its obfuscated name, with its builder a.
 */
public class c_2 {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
