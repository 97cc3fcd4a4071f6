/*
 * Maps CountryInfo objects to the COUNTRY_INFO table through greenDAO's AbstractDao, which calls
 * these methods when it inserts, loads, updates or deletes rows. The Properties ordinals fix the
 * column order: createTable declares the columns in that order, readEntity reads column n at
 * offset + n, and bindValues binds column n at index n + 1. The id field is the _id primary key,
 * and the two text columns allow NULL so that null fields are stored and read back as null.
 */
package com.daltalix.tenstherapy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.daltalix.tenstherapy.modle.CountryInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CountryInfoDao extends AbstractDao<CountryInfo, Long> {

    public static final String TABLENAME = "COUNTRY_INFO";

    /**
     * Properties of entity CountryInfo.
    */
    public static class Properties {
        public final static Property id = new Property(0, long.class, "id", true, "_id");
        public final static Property createDate = new Property(1, String.class, "createDate", false, "CREATE_DATE");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
    }

    public CountryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets the statement succeed against a database where the table already
        // exists, leaving its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CREATE_DATE\" TEXT," + // 1: createDate
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUNTRY_INFO\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin within a possibly wider cursor row, and
        // the key is the first of them.
        return cursor.getLong(offset + 0);
    }    

    public CountryInfo readEntity(Cursor cursor, int offset) {
        CountryInfo entity = new CountryInfo( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // createDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, CountryInfo entity, int offset) {
        entity.id = cursor.getLong(offset + 0);
        entity.createDate = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public Long getKey(CountryInfo entity) {
        // Only a null entity gives a null key; otherwise the primitive id is boxed into a Long.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(CountryInfo entity) {
        return true;
    }

    /**
     * SQLite returns the row id after an insert, and because _id is declared INTEGER PRIMARY KEY
     * it is the rowid itself; a row inserted with id 42 therefore returns 42, and the field keeps
     * that value.
     */
    protected final Long updateKeyAfterInsert(CountryInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    protected final void bindValues(SQLiteStatement stmt, CountryInfo entity) {
        // Clearing first leaves every parameter as NULL, so a null createDate or name that is
        // skipped below is stored as NULL rather than keeping the value from the statement's
        // previous use.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(2, createDate);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /**
     * Performs the same bindings through greenDAO's statement wrapper; the two overloads must stay
     * identical or rows written through one path would differ from the other.
     */
    protected final void bindValues(DatabaseStatement stmt, CountryInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(2, createDate);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
