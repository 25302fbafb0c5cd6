/*
 * Reports whether the device's platform API level is at least the given one.
 */
package com.sydato.android.util;

import android.os.Build;

public class ApiLevel {
    public static boolean aboveEq(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
