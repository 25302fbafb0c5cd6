/*
 * Keeps the signed-in user as a process-wide cached copy of a single database row, and pushes each
 * change to registered observers on the main thread. getInstance keeps one instance per
 * application context. The constructor reads the row once, and after that getData serves only the
 * in-memory copy. setData rewrites the table and the cache together under the instance lock, then
 * notifies outside it.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.model.SmartObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user, kept as the one row of the app database's CurrentUser table. Null when
 * logged out. Observers are told of every change on the main thread.
 */
public class CurrentUserState {

    private static CurrentUserState instance;

    private final Context context;
    private final CurrentUserDao dao;
    private final List<SmartObserver<CurrentUser>> observers = new CopyOnWriteArrayList<>();
    private CurrentUser data;

    public static synchronized CurrentUserState getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance, and observers added to the old
        // instance stay with it.
        if (instance == null || instance.context != app) {
            instance = new CurrentUserState(app);
        }
        return instance;
    }

    /**
     * The signed-in user's id, or null when logged out.
     */
    public static String getUserId(Context context) {
        CurrentUser user = getInstance(context).getData();
        return user != null ? user.getId() : null;
    }

    private CurrentUserState(Context context) {
        this.context = context;
        dao = new GuidebookDatabase(context).newAppSession().getCurrentUserDao();
        // unique() returns null on an empty table, which is the logged-out state.
        data = dao.queryBuilder().limit(1).unique();
    }

    public synchronized CurrentUser getData() {
        return data;
    }

    /**
     * Stores the user (null deletes it) and tells the observers.
     */
    public void setData(final CurrentUser user) {
        synchronized (this) {
            // Deleting before inserting keeps the table at one row at most.
            dao.deleteAll();
            if (user != null) {
                dao.insert(user);
            }
            data = user;
        }
        // Notification runs after the lock is released. Off the main thread the call is posted, so
        // observers may run after setData has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyObservers(user);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(user);
                }
            });
        }
    }

    public void addObserver(SmartObserver<CurrentUser> observer) {
        // The contains check stops duplicate registration, so each observer is updated once per
        // change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(SmartObserver<CurrentUser> observer) {
        observers.remove(observer);
    }

    private void notifyObservers(CurrentUser user) {
        // Iteration runs over a snapshot of the copy-on-write list, so an observer may remove
        // itself inside update.
        for (SmartObserver<CurrentUser> observer : observers) {
            observer.update(user);
        }
    }
}
