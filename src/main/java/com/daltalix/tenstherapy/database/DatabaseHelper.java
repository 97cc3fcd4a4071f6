/*
 * Manages the on-device SQLite file database.db at schema version 1, creating a single address
 * table with one required text column declared varchar(50) on first creation, and switching on
 * foreign-key enforcement whenever a writable connection opens.
 */
package com.daltalix.tenstherapy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored older version the
     * next time the database opens.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, "database.db", null, DATABASE_VERSION);
    }

    // Called when the database file is created for the first time
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table address(addressname varchar(50) not null);");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = 1;");
            db.execSQL(String.format("PRAGMA foreign_keys = %s", "ON"));
        }
    }

    // No upgrade steps exist yet
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            default:
                break;
        }
    }


}
