/*
 * Defines the greenDAO schema for the memo database, which has a single table created and dropped
 * through MemoEntityDao. The DaoMaster registers that DAO's config, and each DaoSession it opens
 * receives that config. The nested OpenHelper builds the table when the database file is first
 * created.
 */
package com.talsavia.scvoicememo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO schema of the memo database: one table, MEMO_ENTITY.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the super constructor and to the open helper, which compares it with the
     * version stored in the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        MemoEntityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MemoEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database so both constructors register the DAO
        // the same way.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering fills daoConfigMap. Sessions get their DAOs only from that map.
        registerDaoClass(MemoEntityDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, loading the same key twice within one session returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database and creates the tables on first use.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only when the database file is new. With ifNotExists false, the CREATE fails if
            // the table is already there.
            createAllTables(db, false);
        }
    }
}
