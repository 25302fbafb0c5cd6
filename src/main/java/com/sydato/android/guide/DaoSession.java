package com.sydato.android.guide;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session of a downloaded guide's own database (its menu items).
 */
public class DaoSession extends AbstractDaoSession {

    private final GuideMenuItemDao guideMenuItemDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        guideMenuItemDao = new GuideMenuItemDao(new DaoConfig(db, GuideMenuItemDao.class), this);
        registerDao(GuideMenuItem.class, guideMenuItemDao);
    }

    public GuideMenuItemDao getGuideMenuItemDao() {
        return guideMenuItemDao;
    }
}
