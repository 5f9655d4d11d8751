package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

/**
 * Stand-in for the ads SDK's banner state under its obfuscated name: it keeps the sizes, the ad
 * unit id and the listener it is given.
 */
public final class buo {
    private d_2[] sizes;
    private String adUnitId;
    private a_2 listener;

    public void a(d_2[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public String e() {
        return adUnitId;
    }

    public a_2 b() {
        return listener;
    }

    public d_2 c() {
        return sizes == null || sizes.length == 0 ? null : sizes[0];
    }
}
