/*
 * Maps GuideMenuState to the GUIDE_MENU_STATE table, one row per saved menu position, keyed by a
 * long _id that SQLite can assign. bindValues and readEntity convert each boxed field to and from
 * its column, keeping Java null as SQL NULL in both directions. Column order is shared by the
 * Properties ordinals, bind indexes 1 to 5 and cursor offsets offset to offset + 4.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GUIDE_MENU_STATE".
 */
public class GuideMenuStateDao extends AbstractDao<GuideMenuState, Long> {

    public static final String TABLENAME = "GUIDE_MENU_STATE";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property GuideId = new Property(1, Integer.class, "guideId", false, "GUIDE_ID");
        public static final Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public static final Property CurrentFolderId = new Property(3, Long.class, "currentFolderId", false, "CURRENT_FOLDER_ID");
        public static final Property SelectedMenuItemId = new Property(4, Long.class, "selectedMenuItemId", false, "SELECTED_MENU_ITEM_ID");
    }

    public GuideMenuStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so a row inserted with a
        // NULL id gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GUIDE_MENU_STATE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"GUIDE_ID\" INTEGER," +
                "\"USER_ID\" TEXT," +
                "\"CURRENT_FOLDER_ID\" INTEGER," +
                "\"SELECTED_MENU_ITEM_ID\" INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuState entity) {
        // The statement is reused, so stale bindings from the previous entity are dropped; each
        // null field below then stays NULL.
        stmt.clearBindings();
        // A null id is left unbound so that SQLite assigns one on insert.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getGuideId() != null) {
            // The Integer guide id widens to long for bindLong, and readEntity narrows it back
            // with getInt.
            stmt.bindLong(2, entity.getGuideId());
        }
        if (entity.getUserId() != null) {
            stmt.bindString(3, entity.getUserId());
        }
        if (entity.getCurrentFolderId() != null) {
            stmt.bindLong(4, entity.getCurrentFolderId());
        }
        if (entity.getSelectedMenuItemId() != null) {
            stmt.bindLong(5, entity.getSelectedMenuItemId());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected GuideMenuState readEntity(Cursor cursor, int offset) {
        GuideMenuState entity = new GuideMenuState();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GuideMenuState entity, int offset) {
        // With offset 0, _id comes from column 0 and SELECTED_MENU_ITEM_ID from column 4; each
        // column is null-checked first, because getLong on NULL would give 0 instead of null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentFolderId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSelectedMenuItemId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideMenuState entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a later update or delete of the
        // same object targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GuideMenuState entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
