/*
 * Defines schema version 1 over three entity tables and hands out sessions bound to one database.
 * The constructors register each DAO class, which fills daoConfigMap; newSession passes that map
 * to DaoSession, which clones the configs. createAllTables and dropAllTables touch the three
 * tables in the same fixed order. OpenHelper creates the tables on first open. DevOpenHelper
 * answers any version change by dropping every table and recreating it, so stored rows are lost on
 * upgrade.
 */
package com.daltalix.tenstherapy.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Schema version 1 here must match the version OpenHelper passes, or the helper sees a
        // version change and runs onUpgrade.
        super(db, 1);
        registerDaoClass(CountryInfoDao.class);
        registerDaoClass(TherapyInfoDao.class);
        registerDaoClass(UserInfoDao.class);
    }

    /**
     * Defaults to a session identity scope, so repeated loads of the same key within one session
     * return the same cached object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * With ifNotExists true, repeated calls are harmless when the tables already exist; with
     * false, CREATE TABLE fails on a table that is already there.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CountryInfoDao.createTable(db, ifNotExists);
        TherapyInfoDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        CountryInfoDao.dropTable(db, ifExists);
        TherapyInfoDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // False is enough here because onCreate only runs for a database that has no schema
            // yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends DaoMaster .OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so an upgrade still succeeds when some tables are missing,
            // then reuses onCreate to rebuild them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
