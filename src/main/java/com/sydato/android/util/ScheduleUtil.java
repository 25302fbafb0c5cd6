package com.sydato.android.util;

import android.content.Context;

/**
 * Holds the application context for schedule helpers; set once at start.
 */
public class ScheduleUtil {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
