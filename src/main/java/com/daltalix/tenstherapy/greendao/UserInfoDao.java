/*
 * Maps UserInfo records to the USER_INFO table through greenDAO's AbstractDao, with id as the _id
 * primary key at ordinal 1, after parentId. The Properties ordinals fix a single column order
 * shared by createTable, both readEntity methods and both bindValues methods: column n is read at
 * cursor offset + n and bound at statement index n + 1. Adding, removing or reordering a property
 * therefore means changing all five together. Numeric and boolean fields map to NOT NULL columns,
 * while text fields map to nullable TEXT columns so that null values survive a round trip.
 */
package com.daltalix.tenstherapy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.daltalix.tenstherapy.modle.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type matches the primitive id field, which is boxed whenever greenDAO needs a key
 * object.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.
    */
    public static class Properties {
        /**
         * Because parentId holds ordinal 0, the key sits at ordinal 1, which is cursor position
         * offset + 1 and bind index 2.
         */
        public final static Property parentId = new Property(0, long.class, "parentId", false, "PARENT_ID");
        /**
         * This is the only property whose primary-key flag is true.
         */
        public final static Property id = new Property(1, long.class, "id", true, "_id");
        public final static Property createDate = new Property(2, String.class, "createDate", false, "CREATE_DATE");
        public final static Property angelId = new Property(3, String.class, "angelId", false, "ANGEL_ID");
        public final static Property sex = new Property(4, int.class, "sex", false, "SEX");
        public final static Property idCard = new Property(5, String.class, "idCard", false, "ID_CARD");
        public final static Property nickName = new Property(6, String.class, "nickName", false, "NICK_NAME");
        /**
         * height is a float field kept in a REAL column; it is bound with bindDouble and read back
         * with getFloat, so a stored 172.5 reads back as 172.5 because the value started as a
         * float.
         */
        public final static Property height = new Property(7, float.class, "height", false, "HEIGHT");
        public final static Property age = new Property(8, int.class, "age", false, "AGE");
        public final static Property birthday = new Property(9, String.class, "birthday", false, "BIRTHDAY");
        public final static Property country = new Property(10, long.class, "country", false, "COUNTRY");
        public final static Property mobile = new Property(11, String.class, "mobile", false, "MOBILE");
        public final static Property mailbox = new Property(12, String.class, "mailbox", false, "MAILBOX");
        public final static Property passWord = new Property(13, String.class, "passWord", false, "PASS_WORD");
        public final static Property headPortrait = new Property(14, String.class, "headPortrait", false, "HEAD_PORTRAIT");
        public final static Property registerTime = new Property(15, String.class, "registerTime", false, "REGISTER_TIME");
        public final static Property passWordAg = new Property(16, String.class, "passWordAg", false, "PASS_WORD_AG");
        public final static Property pregnancyStatus = new Property(17, int.class, "pregnancyStatus", false, "PREGNANCY_STATUS");
        public final static Property expectedDate = new Property(18, String.class, "expectedDate", false, "EXPECTED_DATE");
        public final static Property lastMenstruation = new Property(19, String.class, "lastMenstruation", false, "LAST_MENSTRUATION");
        /**
         * The boolean loginOut is kept as an INTEGER holding 1 or 0.
         */
        public final static Property loginOut = new Property(20, boolean.class, "loginOut", false, "LOGIN_OUT");
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets the statement succeed even when USER_INFO already exists, leaving its
        // rows and columns untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column is declared second, after PARENT_ID, so it sits at position 1 of a
        // full-row cursor; being INTEGER PRIMARY KEY also makes it the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 0: parentId
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: id
                "\"CREATE_DATE\" TEXT," + // 2: createDate
                "\"ANGEL_ID\" TEXT," + // 3: angelId
                "\"SEX\" INTEGER NOT NULL ," + // 4: sex
                "\"ID_CARD\" TEXT," + // 5: idCard
                "\"NICK_NAME\" TEXT," + // 6: nickName
                "\"HEIGHT\" REAL NOT NULL ," + // 7: height
                "\"AGE\" INTEGER NOT NULL ," + // 8: age
                "\"BIRTHDAY\" TEXT," + // 9: birthday
                "\"COUNTRY\" INTEGER NOT NULL ," + // 10: country
                "\"MOBILE\" TEXT," + // 11: mobile
                "\"MAILBOX\" TEXT," + // 12: mailbox
                "\"PASS_WORD\" TEXT," + // 13: passWord
                "\"HEAD_PORTRAIT\" TEXT," + // 14: headPortrait
                "\"REGISTER_TIME\" TEXT," + // 15: registerTime
                "\"PASS_WORD_AG\" TEXT," + // 16: passWordAg
                "\"PREGNANCY_STATUS\" INTEGER NOT NULL ," + // 17: pregnancyStatus
                "\"EXPECTED_DATE\" TEXT," + // 18: expectedDate
                "\"LAST_MENSTRUATION\" TEXT," + // 19: lastMenstruation
                "\"LOGIN_OUT\" INTEGER NOT NULL );"); // 20: loginOut
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    // The primary key is the second column
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row, so with offset 3 the
        // key is read from position 4.
        return cursor.getLong(offset + 1);
    }    

    /**
     * Builds a new UserInfo through its 21-argument constructor, whose argument order must match
     * the column order; each text column is checked with isNull so that a NULL column is passed as
     * null.
     */
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo( //
            cursor.getLong(offset + 0), // parentId
            cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // angelId
            cursor.getInt(offset + 4), // sex
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // idCard
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickName
            cursor.getFloat(offset + 7), // height
            cursor.getInt(offset + 8), // age
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // birthday
            cursor.getLong(offset + 10), // country
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mobile
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mailbox
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // passWord
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // headPortrait
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // registerTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // passWordAg
            cursor.getInt(offset + 17), // pregnancyStatus
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // expectedDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // lastMenstruation
            cursor.getShort(offset + 20) != 0 // loginOut
        );
        return entity;
    }
    
    /**
     * Refills an existing instance field by field, in the same order and with the same null
     * handling as the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.parentId = cursor.getLong(offset + 0);
        entity.id = cursor.getLong(offset + 1);
        entity.createDate = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.angelId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.sex = cursor.getInt(offset + 4);
        entity.idCard = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.nickName = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.height = cursor.getFloat(offset + 7);
        entity.age = cursor.getInt(offset + 8);
        entity.birthday = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.country = cursor.getLong(offset + 10);
        entity.mobile = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.mailbox = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.passWord = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.headPortrait = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.registerTime = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.passWordAg = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.pregnancyStatus = cursor.getInt(offset + 17);
        entity.expectedDate = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.lastMenstruation = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        // Any non-zero value in LOGIN_OUT reads as true, while bindValues writes only 1 or 0.
        entity.loginOut = cursor.getShort(offset + 20) != 0;
    }

    @Override
    public Long getKey(UserInfo entity) {
        // Only a null entity gives a null key; otherwise the primitive id is boxed.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Returns true for every entity, because the primitive id always has a value.
        return true;
    }

    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Writes the SQLite row id back into id; since id was bound to the rowid alias _id, an
        // insert with id 7 returns row id 7 and id stays 7.
        entity.setId(rowId);
        return rowId;
    }

    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clearing leaves all 21 parameters as NULL, so any null text field skipped below is
        // stored as NULL instead of keeping the previous row's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getParentId());
        // id goes to index 2, not 1, because PARENT_ID comes first in the column order.
        stmt.bindLong(2, entity.getId());
        String createDate = entity.getCreateDate();
        // createDate is bound at index 3 only when it is non-null; otherwise the NULL left by
        // clearBindings is stored.
        if (createDate != null) {
            stmt.bindString(3, createDate);
        }
        String angelId = entity.getAngelId();
        if (angelId != null) {
            stmt.bindString(4, angelId);
        }
        // Numeric columns are NOT NULL, so they are bound unconditionally, with the int sex
        // widened to long.
        stmt.bindLong(5, entity.getSex());
        String idCard = entity.getIdCard();
        if (idCard != null) {
            stmt.bindString(6, idCard);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
        // The float height widens to double for the REAL column without changing its value.
        stmt.bindDouble(8, entity.getHeight());
        stmt.bindLong(9, entity.getAge());
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }
        // country is a long kept in a NOT NULL column, bound at index 11 to match ordinal 10.
        stmt.bindLong(11, entity.getCountry());
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
        String mailbox = entity.getMailbox();
        if (mailbox != null) {
            stmt.bindString(13, mailbox);
        }
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(14, passWord);
        }
        String headPortrait = entity.getHeadPortrait();
        if (headPortrait != null) {
            stmt.bindString(15, headPortrait);
        }
        String registerTime = entity.getRegisterTime();
        if (registerTime != null) {
            stmt.bindString(16, registerTime);
        }
        String passWordAg = entity.getPassWordAg();
        if (passWordAg != null) {
            stmt.bindString(17, passWordAg);
        }
        stmt.bindLong(18, entity.getPregnancyStatus());
        String expectedDate = entity.getExpectedDate();
        if (expectedDate != null) {
            stmt.bindString(19, expectedDate);
        }
        String lastMenstruation = entity.getLastMenstruation();
        if (lastMenstruation != null) {
            stmt.bindString(20, lastMenstruation);
        }
        // The boolean is stored as 1 for true and 0 for false in the NOT NULL INTEGER column.
        stmt.bindLong(21, entity.getLoginOut() ? 1L : 0L);
    }

    /**
     * Performs the same bindings through greenDAO's DatabaseStatement wrapper; both overloads must
     * keep the same index order, or inserts through the two paths would write fields into
     * different columns.
     */
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getParentId());
        stmt.bindLong(2, entity.getId());
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(3, createDate);
        }
        String angelId = entity.getAngelId();
        if (angelId != null) {
            stmt.bindString(4, angelId);
        }
        stmt.bindLong(5, entity.getSex());
        String idCard = entity.getIdCard();
        if (idCard != null) {
            stmt.bindString(6, idCard);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
        stmt.bindDouble(8, entity.getHeight());
        stmt.bindLong(9, entity.getAge());
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }
        stmt.bindLong(11, entity.getCountry());
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
        String mailbox = entity.getMailbox();
        if (mailbox != null) {
            stmt.bindString(13, mailbox);
        }
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(14, passWord);
        }
        String headPortrait = entity.getHeadPortrait();
        if (headPortrait != null) {
            stmt.bindString(15, headPortrait);
        }
        String registerTime = entity.getRegisterTime();
        if (registerTime != null) {
            stmt.bindString(16, registerTime);
        }
        String passWordAg = entity.getPassWordAg();
        if (passWordAg != null) {
            stmt.bindString(17, passWordAg);
        }
        stmt.bindLong(18, entity.getPregnancyStatus());
        String expectedDate = entity.getExpectedDate();
        if (expectedDate != null) {
            stmt.bindString(19, expectedDate);
        }
        String lastMenstruation = entity.getLastMenstruation();
        if (lastMenstruation != null) {
            stmt.bindString(20, lastMenstruation);
        }
        // Encodes the boolean as 1 or 0, exactly as the SQLiteStatement overload does.
        stmt.bindLong(21, entity.getLoginOut() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
