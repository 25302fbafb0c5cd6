package com.sydato.android.app;

import android.app.Application;

/**
 * Base application of the app.
 */
public class TrackableApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
