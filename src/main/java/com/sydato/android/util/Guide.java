/*
 * Holds one installed guide's id, name, purchasable key and folder, and builds the paths of its
 * two database files inside that folder. The guide database is opened lazily on first request and
 * then reused.
 */
package com.sydato.android.util;

import android.content.Context;

import java.io.File;

/**
 * A downloaded guide: its own database (menu items) and its app database (attendees), both kept
 * in the guide's folder.
 */
public class Guide {

    static final String GUIDE_DB = "guide.db";
    static final String APP_DB = "app.db";

    private final int guideId;
    private final String name;
    private final String purchasable;
    private final File folder;
    private GuideDatabase database;

    Guide(int guideId, String name, String purchasable, File folder) {
        this.guideId = guideId;
        this.name = name;
        this.purchasable = purchasable;
        this.folder = folder;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getName() {
        return name;
    }

    public String getPurchasable() {
        return purchasable;
    }

    public String getAppDatabasePath() {
        return new File(folder, APP_DB).getPath();
    }

    /**
     * Synchronized so that callers on different threads share one GuideDatabase instead of each
     * opening the file. The file must already exist, since GuideDatabase opens it read-write
     * without creating it.
     */
    public synchronized GuideDatabase getDatabase(Context context) {
        if (database == null) {
            database = new GuideDatabase(new File(folder, GUIDE_DB).getPath());
        }
        return database;
    }
}
