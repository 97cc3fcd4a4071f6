/*
 * Maps TherapyInfo records to the THERAPY_INFO table through greenDAO's AbstractDao, using
 * startTime rather than id as the primary key stored in _id. The id and userId fields are ordinary
 * NOT NULL integer columns, so key-based lookups go through startTime, and two records with the
 * same startTime cannot both be stored. All nine columns are NOT NULL integers, so readEntity
 * reads every column unconditionally and bindValues binds every parameter. Each Properties ordinal
 * n is read at offset + n and bound at index n + 1.
 */
package com.daltalix.tenstherapy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.daltalix.tenstherapy.modle.TherapyInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TherapyInfoDao extends AbstractDao<TherapyInfo, Long> {

    public static final String TABLENAME = "THERAPY_INFO";

    /**
     * Properties of entity TherapyInfo.
    */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag, so greenDAO's key-based load, update and delete
         * calls take a startTime value.
         */
        public final static Property startTime = new Property(0, long.class, "startTime", true, "_id");
        public final static Property endTime = new Property(1, long.class, "endTime", false, "END_TIME");
        /**
         * Not the key: this id is stored in the ID column, which createTable gives no uniqueness
         * constraint.
         */
        public final static Property id = new Property(2, long.class, "id", false, "ID");
        public final static Property userId = new Property(3, long.class, "userId", false, "USER_ID");
        /**
         * The five length fields are int in the entity but are stored as SQLite INTEGER, bound
         * with bindLong and read back with getInt.
         */
        public final static Property comprehensiveLength = new Property(4, int.class, "comprehensiveLength", false, "COMPREHENSIVE_LENGTH");
        public final static Property acupunctureLength = new Property(5, int.class, "acupunctureLength", false, "ACUPUNCTURE_LENGTH");
        public final static Property beatLength = new Property(6, int.class, "beatLength", false, "BEAT_LENGTH");
        public final static Property scrapingLength = new Property(7, int.class, "scrapingLength", false, "SCRAPING_LENGTH");
        public final static Property massageLength = new Property(8, int.class, "massageLength", false, "MASSAGE_LENGTH");
    }

    public TherapyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid, so each startTime may
        // appear only once in the table.
        db.execSQL("CREATE TABLE " + constraint + "\"THERAPY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 1: endTime
                "\"ID\" INTEGER NOT NULL ," + // 2: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"COMPREHENSIVE_LENGTH\" INTEGER NOT NULL ," + // 4: comprehensiveLength
                "\"ACUPUNCTURE_LENGTH\" INTEGER NOT NULL ," + // 5: acupunctureLength
                "\"BEAT_LENGTH\" INTEGER NOT NULL ," + // 6: beatLength
                "\"SCRAPING_LENGTH\" INTEGER NOT NULL ," + // 7: scrapingLength
                "\"MASSAGE_LENGTH\" INTEGER NOT NULL );"); // 8: massageLength
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THERAPY_INFO\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    public TherapyInfo readEntity(Cursor cursor, int offset) {
        TherapyInfo entity = new TherapyInfo( //
            cursor.getLong(offset + 0), // startTime
            cursor.getLong(offset + 1), // endTime
            cursor.getLong(offset + 2), // id
            cursor.getLong(offset + 3), // userId
            cursor.getInt(offset + 4), // comprehensiveLength
            cursor.getInt(offset + 5), // acupunctureLength
            cursor.getInt(offset + 6), // beatLength
            cursor.getInt(offset + 7), // scrapingLength
            cursor.getInt(offset + 8) // massageLength
        );
        return entity;
    }
    
    /**
     * Refills an existing instance in the same column order used by the constructor-based
     * readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, TherapyInfo entity, int offset) {
        entity.startTime = cursor.getLong(offset + 0);
        entity.endTime = cursor.getLong(offset + 1);
        entity.id = cursor.getLong(offset + 2);
        entity.userId = cursor.getLong(offset + 3);
        entity.comprehensiveLength = cursor.getInt(offset + 4);
        entity.acupunctureLength = cursor.getInt(offset + 5);
        entity.beatLength = cursor.getInt(offset + 6);
        entity.scrapingLength = cursor.getInt(offset + 7);
        entity.massageLength = cursor.getInt(offset + 8);
    }

    @Override
    public Long getKey(TherapyInfo entity) {
        // Only a null entity gives a null key; otherwise startTime is boxed and used as the key.
        return entity != null ? entity.startTime : null;
    }

    @Override
    public boolean hasKey(TherapyInfo entity) {
        // Every entity counts as keyed, because the primitive startTime always holds a value.
        return true;
    }

    /**
     * The row id SQLite returns is written into startTime; since startTime was bound to the rowid
     * alias _id, a record inserted with startTime 5000 gets row id 5000 and the field is
     * unchanged.
     */
    protected final Long updateKeyAfterInsert(TherapyInfo entity, long rowId) {
        entity.setStartTime(rowId);
        return rowId;
    }

    protected final void bindValues(SQLiteStatement stmt, TherapyInfo entity) {
        // Every column is NOT NULL, so all nine parameters are bound after clearing.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStartTime());
        stmt.bindLong(2, entity.getEndTime());
        stmt.bindLong(3, entity.getId());
        stmt.bindLong(4, entity.getUserId());
        // An int length such as 90 widens to long 90 without change.
        stmt.bindLong(5, entity.getComprehensiveLength());
        stmt.bindLong(6, entity.getAcupunctureLength());
        stmt.bindLong(7, entity.getBeatLength());
        stmt.bindLong(8, entity.getScrapingLength());
        stmt.bindLong(9, entity.getMassageLength());
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's statement wrapper, so any edit to one
     * must also be made to the other.
     */
    protected final void bindValues(DatabaseStatement stmt, TherapyInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStartTime());
        stmt.bindLong(2, entity.getEndTime());
        stmt.bindLong(3, entity.getId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getComprehensiveLength());
        stmt.bindLong(6, entity.getAcupunctureLength());
        stmt.bindLong(7, entity.getBeatLength());
        stmt.bindLong(8, entity.getScrapingLength());
        stmt.bindLong(9, entity.getMassageLength());
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
