/*
 * Logs any object as an error, taking its text from String.valueOf.
 */
package com.sydato.android.util;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
