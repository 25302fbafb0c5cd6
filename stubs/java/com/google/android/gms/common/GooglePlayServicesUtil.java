// Stand-in for Google Play services' availability check: Play services are not on this device, so
// push and native Google sign-in are unavailable.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
