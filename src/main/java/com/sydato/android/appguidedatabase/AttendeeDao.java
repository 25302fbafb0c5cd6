/*
 * Maps Attendee to the ATTENDEE table for greenDAO. The id text column is the primary key, and the
 * other six fields are nullable text columns. Writes bind the seven fields in column order at
 * 1-based statement indexes. Reads take the same order from a 0-based cursor offset. The
 * Properties ordinals, the CREATE TABLE column order, bindValues and readEntity must stay aligned,
 * or values land in the wrong column.
 */
package com.sydato.android.appguidedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ATTENDEE". The table lives in the guide's app database, which is attached to the
 * app connection while it is used, so its name stays unqualified.
 */
public class AttendeeDao extends AbstractDao<Attendee, String> {

    public static final String TABLENAME = "ATTENDEE";

    public static class Properties {
        /**
         * The ordinal is the column's position; true marks the primary key.
         */
        public static final Property Id = new Property(0, String.class, "id", true, "ID");
        public static final Property FirstName = new Property(1, String.class, "firstName", false, "FIRST_NAME");
        public static final Property LastName = new Property(2, String.class, "lastName", false, "LAST_NAME");
        public static final Property Gender = new Property(3, String.class, "gender", false, "GENDER");
        public static final Property Status = new Property(4, String.class, "status", false, "STATUS");
        public static final Property AvatarUrl = new Property(5, String.class, "avatarUrl", false, "AVATAR_URL");
        public static final Property CoverUrl = new Property(6, String.class, "coverUrl", false, "COVER_URL");
    }

    public AttendeeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ATTENDEE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"FIRST_NAME\" TEXT," +
                "\"LAST_NAME\" TEXT," +
                "\"GENDER\" TEXT," +
                "\"STATUS\" TEXT," +
                "\"AVATAR_URL\" TEXT," +
                "\"COVER_URL\" TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Attendee entity) {
        // Clears the values left over from the previous row so that skipped null fields end up as
        // SQL NULL.
        stmt.clearBindings();
        // Statement indexes start at 1 while cursor offsets start at 0: status is bound at 5 and
        // read at offset + 4.
        bind(stmt, 1, entity.getId());
        bind(stmt, 2, entity.getFirstName());
        bind(stmt, 3, entity.getLastName());
        bind(stmt, 4, entity.getGender());
        bind(stmt, 5, entity.getStatus());
        bind(stmt, 6, entity.getAvatarUrl());
        bind(stmt, 7, entity.getCoverUrl());
    }

    /**
     * Null fields are left unbound and therefore stored as NULL.
     */
    private static void bind(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is read from the same cursor offset as the id column.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Attendee readEntity(Cursor cursor, int offset) {
        Attendee entity = new Attendee();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Attendee entity, int offset) {
        entity.setId(string(cursor, offset));
        entity.setFirstName(string(cursor, offset + 1));
        entity.setLastName(string(cursor, offset + 2));
        entity.setGender(string(cursor, offset + 3));
        entity.setStatus(string(cursor, offset + 4));
        entity.setAvatarUrl(string(cursor, offset + 5));
        entity.setCoverUrl(string(cursor, offset + 6));
    }

    /**
     * Maps a NULL column to null instead of calling getString on it.
     */
    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected String updateKeyAfterInsert(Attendee entity, long rowId) {
        // The key is the text id already on the entity, so the SQLite row id is not used.
        return entity.getId();
    }

    @Override
    protected String getKey(Attendee entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
