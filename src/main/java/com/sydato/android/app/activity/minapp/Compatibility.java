/*
 * Compares the running Android API level with MIN_SDK and returns the result together with a
 * user-facing message, which is set only when the device is too old.
 */
package com.sydato.android.app.activity.minapp;

import android.content.Context;
import android.os.Build;

import com.sydato.android.R;

/**
 * Whether this device can run the app: it needs at least Android MIN_SDK.
 */
public class Compatibility {

    public static final int MIN_SDK = 16;

    public final boolean isCompatible;
    public final String message;

    private Compatibility(boolean isCompatible, String message) {
        this.isCompatible = isCompatible;
        this.message = message;
    }

    public static Compatibility getCompatibility(Context context) {
        boolean compatible = Build.VERSION.SDK_INT >= MIN_SDK;
        // On API 16 or 21 the message is null. On API 15 it holds the incompatible_android_version
        // string.
        return new Compatibility(compatible, compatible ? null : context.getString(R.string.incompatible_android_version));
    }
}
