package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;

/**
 * A guide's sponsors in its own database.
 */
public class SponsorPersistence {

    private final DaoSession session;

    public SponsorPersistence(DaoSession session) {
        this.session = session;
    }
}
