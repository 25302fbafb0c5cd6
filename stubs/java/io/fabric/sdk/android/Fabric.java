// Stand-in for Fabric (io.fabric.sdk.android): starts the given Crashlytics stand-in kit.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Crashlytics kit) {
        if (instance == null) {
            instance = new Fabric();
            kit.start();
        }
        return instance;
    }
}
