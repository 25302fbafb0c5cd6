/*
 * Builds the path of a "guides" folder inside the app's private files directory; the constructor
 * creates no directory.
 */
package com.sydato.android.persistence;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded guide bundles are stored.
 */
public class BundleLocationPersistence {

    private final File folder;

    public BundleLocationPersistence(Context context) {
        folder = new File(context.getFilesDir(), "guides");
    }
}
