/*
 * Holds a guide and a context for album storage. No methods use them.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;

import com.sydato.android.util.Guide;

/**
 * A guide's photo albums.
 */
public class AlbumPersistence {

    private final Guide guide;
    private final Context context;

    public AlbumPersistence(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }
}
