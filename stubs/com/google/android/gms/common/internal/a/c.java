package com.google.android.gms.common.internal.a;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Stand-in for the SDK's parcel writer under its obfuscated name: a(parcel) opens an object with
 * a header and a length slot, each field goes out as its number and value, and a(parcel, start)
 * fills in the length.
 */
public final class c {
    public static int a(Parcel parcel) {
        parcel.writeInt(0x4f45);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void a(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void a(Parcel parcel, int field, boolean value) {
        // Writes the bare field number, where the SDK packs the value's size into this int.
        parcel.writeInt(field);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void a(Parcel parcel, int field, IBinder binder, boolean writeNull) {
        if (binder != null || writeNull) {
            parcel.writeInt(field);
            parcel.writeStrongBinder(binder);
        }
    }
}
