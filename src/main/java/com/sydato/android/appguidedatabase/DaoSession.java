package com.sydato.android.appguidedatabase;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session for a guide's app database (its attendees). Opened on the app connection; the guide's
 * file is attached there by GuidebookDatabase.runWithAttachedDb while the DAO is used.
 */
public class DaoSession extends AbstractDaoSession {

    private final AttendeeDao attendeeDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        attendeeDao = new AttendeeDao(new DaoConfig(db, AttendeeDao.class), this);
        registerDao(Attendee.class, attendeeDao);
    }

    public AttendeeDao getAttendeeDao() {
        return attendeeDao;
    }
}
