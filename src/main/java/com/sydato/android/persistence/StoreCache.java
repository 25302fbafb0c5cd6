package com.sydato.android.persistence;

import android.content.Context;

import java.io.File;

/**
 * Cache folder of the guide store's listings.
 */
public class StoreCache {

    private static File folder;

    public static void initialize(Context context) {
        folder = new File(context.getCacheDir(), "store");
        folder.mkdirs();
    }
}
