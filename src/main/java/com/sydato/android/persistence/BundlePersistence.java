package com.sydato.android.persistence;

import android.content.res.Resources;

/**
 * A guide's bundle files, found through the bundle location.
 */
public class BundlePersistence {

    private final BundleLocationPersistence location;
    private final Resources resources;

    public BundlePersistence(BundleLocationPersistence location, Resources resources) {
        this.location = location;
        this.resources = resources;
    }
}
