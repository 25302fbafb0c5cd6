package com.sydato.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydato.android.CurrentUserDao;
import com.sydato.android.DaoSession;
import com.sydato.android.GuideMenuStateDao;

/**
 * The app database "guidebook.db", one connection shared by every instance. A guide's app
 * database (attendees) is reached by attaching its file to that connection for the length of
 * runWithAttachedDb.
 */
public class GuidebookDatabase {

    private static final String NAME = "guidebook.db";
    private static final int VERSION = 1;
    private static final String ATTACHED_NAME = "app_guide";
    private static final Object ATTACH_LOCK = new Object();

    private static Helper helper;
    private static Context helperContext;

    private final SQLiteDatabase db;

    public interface SqlRunnable<T> {
        T run();
    }

    /**
     * Opens (and on first start creates) the app database for this application.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper == null || helperContext != app) {
            helper = new Helper(app);
            helperContext = app;
        }
        helper.getWritableDatabase();
    }

    public GuidebookDatabase(Context context) {
        synchronized (GuidebookDatabase.class) {
            if (helper == null) {
                initialize(context);
            }
            db = helper.getWritableDatabase();
        }
    }

    public DaoSession newAppSession() {
        return new DaoSession(db);
    }

    /**
     * A session for the tables of a guide's app database; use it inside runWithAttachedDb.
     */
    public com.sydato.android.appguidedatabase.DaoSession newGuideSession() {
        return new com.sydato.android.appguidedatabase.DaoSession(db);
    }

    /**
     * Attaches the database file at dbPath, runs the runnable and detaches the file again.
     */
    public <T> T runWithAttachedDb(SqlRunnable<T> runnable, String dbPath) {
        synchronized (ATTACH_LOCK) {
            db.execSQL("ATTACH DATABASE ? AS " + ATTACHED_NAME, new Object[]{dbPath});
            try {
                return runnable.run();
            } finally {
                db.execSQL("DETACH DATABASE " + ATTACHED_NAME);
            }
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, NAME, null, VERSION);
            // ATTACH needs the plain journal mode.
            setWriteAheadLoggingEnabled(false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CurrentUserDao.createTable(db, false);
            GuideMenuStateDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
