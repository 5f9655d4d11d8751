package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener: each obfuscated callback of a_2 reaches the plain one of
 * the same meaning, so a listener may override either set of names.
 */
public abstract class AdListener extends a_2 {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    @Override
    public void a() {
        onAdLoaded();
    }

    @Override
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    @Override
    public void b() {
        onAdOpened();
    }

    @Override
    public void c() {
        onAdClosed();
    }

    @Override
    public void d() {
        onAdLeftApplication();
    }
}
