package com.sydato.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session of the app database ("guidebook.db"): the signed-in user and the guides' menu states.
 * No identity scope, so several sessions on the same database always read fresh rows.
 */
public class DaoSession extends AbstractDaoSession {

    private final CurrentUserDao currentUserDao;
    private final GuideMenuStateDao guideMenuStateDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        currentUserDao = new CurrentUserDao(new DaoConfig(db, CurrentUserDao.class), this);
        guideMenuStateDao = new GuideMenuStateDao(new DaoConfig(db, GuideMenuStateDao.class), this);
        registerDao(CurrentUser.class, currentUserDao);
        registerDao(GuideMenuState.class, guideMenuStateDao);
    }

    public CurrentUserDao getCurrentUserDao() {
        return currentUserDao;
    }

    public GuideMenuStateDao getGuideMenuStateDao() {
        return guideMenuStateDao;
    }
}
