package com.google.android.gms.ads.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the ads SDK's creator of j under its obfuscated name: reads back what
 * j.writeToParcel writes through common.internal.a.c (a header, a length, then numbered fields).
 */
public final class n implements Parcelable.Creator<j> {
    @Override
    public j createFromParcel(Parcel parcel) {
        parcel.readInt();
        int end = parcel.readInt() + parcel.dataPosition();
        boolean flag = false;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int field = parcel.readInt();
            if (field == 1) {
                flag = parcel.readInt() != 0;
            } else {
                // Any field but 1 is read as a binder; the SDK skips unknown fields.
                binder = parcel.readStrongBinder();
            }
        }
        return new j(flag, binder);
    }

    @Override
    public j[] newArray(int size) {
        return new j[size];
    }
}
