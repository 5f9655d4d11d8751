package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener under its obfuscated names: a() loaded, a(int) failed to
 * load, b() opened, c() closed, d() left the application. AdListener is the same listener under
 * its plain names.
 */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
