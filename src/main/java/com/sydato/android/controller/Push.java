package com.sydato.android.controller;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Push registration, which needs Google Play services. Without them push stays off.
 */
public class Push {
    private static final String TAG = "Push";

    private static Push instance;

    private boolean available;

    public static boolean checkForPlayServices(Context context) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            Log.w(TAG, "Google Play services unavailable (" + status + "), push is off");
        }
        return status == ConnectionResult.SUCCESS;
    }

    public static synchronized Push get(Context context) {
        if (instance == null) {
            instance = new Push();
        }
        return instance;
    }

    public void initialize(Context context) {
        available = checkForPlayServices(context);
    }

    /**
     * (Re)registers this device for push; a no-op while Play services are missing.
     */
    public void refresh() {
        if (!available) {
            return;
        }
        Log.i(TAG, "Registering for push");
    }
}
