package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;

/**
 * A guide's venues in its own database.
 */
public class VenuePersistence {

    private final DaoSession session;

    public VenuePersistence(DaoSession session) {
        this.session = session;
    }
}
