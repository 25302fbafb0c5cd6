package com.sydato.android.stetho;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug inspector hook: does nothing unless the app is debuggable. No inspector library is
 * bundled, so a debuggable build only logs that.
 */
public class Stetho {
    public static void initialize(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.i("Stetho", "Debuggable build; no inspector bundled");
        }
    }
}
