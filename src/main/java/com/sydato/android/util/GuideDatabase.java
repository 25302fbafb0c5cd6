package com.sydato.android.util;

import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.guide.DaoSession;

/**
 * A downloaded guide's own database (menu items), opened once per guide.
 */
public class GuideDatabase {

    private final DaoSession session;

    GuideDatabase(String path) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        session = new DaoSession(db);
    }

    public DaoSession getSession() {
        return session;
    }
}
