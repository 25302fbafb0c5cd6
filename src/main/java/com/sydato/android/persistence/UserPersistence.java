package com.sydato.android.persistence;

import com.sydato.android.DaoSession;

/**
 * The user's data in the app database.
 */
public class UserPersistence {

    private final DaoSession session;

    public UserPersistence(DaoSession session) {
        this.session = session;
    }
}
