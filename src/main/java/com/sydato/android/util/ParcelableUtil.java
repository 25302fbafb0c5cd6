package com.sydato.android.util;

import android.os.Parcel;

/**
 * Null-safe string fields for Parcelables: a presence flag, then the value.
 */
public class ParcelableUtil {
    public static void write(Parcel dest, String value) {
        dest.writeByte((byte) (value != null ? 1 : 0));
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static String readString(Parcel in) {
        return in.readByte() != 0 ? in.readString() : null;
    }
}
