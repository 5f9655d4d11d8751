package com.google.android.gms.common.internal.a;

import android.os.Parcelable;

/**
 * Stand-in for the SDK's base of parcelable objects under its obfuscated name.
 */
public abstract class a implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
