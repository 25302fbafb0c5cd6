package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GUIDE_MENU_ITEM".
 */
public class GuideMenuItemDao extends AbstractDao<GuideMenuItem, Long> {

    public static final String TABLENAME = "GUIDE_MENU_ITEM";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property GuideId = new Property(1, Integer.class, "guideId", false, "GUIDE_ID");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property Purpose = new Property(3, String.class, "purpose", false, "PURPOSE");
        public static final Property Rank = new Property(4, Integer.class, "rank", false, "RANK");
        public static final Property ParentId = new Property(5, Integer.class, "parentId", false, "PARENT_ID");
        public static final Property Url = new Property(6, String.class, "url", false, "URL");
    }

    public GuideMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GUIDE_MENU_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"GUIDE_ID\" INTEGER," +
                "\"NAME\" TEXT," +
                "\"PURPOSE\" TEXT," +
                "\"RANK\" INTEGER," +
                "\"PARENT_ID\" INTEGER," +
                "\"URL\" TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuItem entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getGuideId() != null) {
            stmt.bindLong(2, entity.getGuideId());
        }
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
        if (entity.getPurpose() != null) {
            stmt.bindString(4, entity.getPurpose());
        }
        if (entity.getRank() != null) {
            stmt.bindLong(5, entity.getRank());
        }
        if (entity.getParentId() != null) {
            stmt.bindLong(6, entity.getParentId());
        }
        if (entity.getUrl() != null) {
            stmt.bindString(7, entity.getUrl());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected GuideMenuItem readEntity(Cursor cursor, int offset) {
        GuideMenuItem entity = new GuideMenuItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GuideMenuItem entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPurpose(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideMenuItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GuideMenuItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
