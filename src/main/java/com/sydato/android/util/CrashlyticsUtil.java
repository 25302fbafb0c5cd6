package com.sydato.android.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;

public class CrashlyticsUtil {
    /**
     * Tags crash reports with the commit the app was built from. Fabric must be set up first.
     */
    public static void setKeyCommitHash(Context context) {
        Crashlytics.setString("commit_hash", context.getString(R.string.commit_hash));
    }
}
