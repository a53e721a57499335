/*
 * Maps MemoEntity objects to rows of the MEMO_ENTITY SQLite table for greenDAO. createTable
 * defines fifteen columns, and the two bindValues methods write an entity's fields into statement
 * parameters 1 to 15. The readEntity methods read those fields back from cursor columns offset+0
 * to offset+14, and Properties names the same columns for query builders. All four must keep one
 * column order, or the others break. Dates are stored as epoch milliseconds and the boolean as 0
 * or 1; a null id lets SQLite assign the key, which updateKeyAfterInsert copies back.
 */
package com.talsavia.scvoicememo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MemoEntityDao extends AbstractDao<MemoEntity, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MEMO_ENTITY";

    public MemoEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes a DaoSession in addition to the configuration and passes both to AbstractDao.
     */
    public MemoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "MEMO_ENTITY", so
        // running it against an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Besides the key, ALARM_TIME is the only nullable INTEGER column. MEMO_TIME, IN_TRASH and
        // POSITION are NOT NULL, matching the fields bound without null checks in bindValues. With
        // AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MEMO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"PIC_URI\" TEXT," + // 2: picUri
                "\"DRAW_URI\" TEXT," + // 3: drawUri
                "\"TEXT_EDITS\" TEXT," + // 4: textEdits
                "\"TEXT_COLORS\" TEXT," + // 5: textColors
                "\"TEXT_SIZES\" TEXT," + // 6: textSizes
                "\"TEXT_XS\" TEXT," + // 7: textXs
                "\"TEXT_YS\" TEXT," + // 8: textYs
                "\"COMBINED_PIC_URI\" TEXT," + // 9: combinedPicUri
                "\"SOUND_URI\" TEXT," + // 10: soundUri
                "\"ALARM_TIME\" INTEGER," + // 11: alarmTime
                "\"MEMO_TIME\" INTEGER NOT NULL ," + // 12: memoTime
                "\"IN_TRASH\" INTEGER NOT NULL ," + // 13: inTrash
                "\"POSITION\" INTEGER NOT NULL );"); // 14: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoEntity entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then stored as NULL, rather than as a value left over from an earlier entity bound to
        // the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Each parameter index is the Properties ordinal plus one; a null id leaves parameter
            // 1 NULL, so an insert gets a new key from SQLite.
            stmt.bindLong(1, id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String picUri = entity.getPicUri();
        if (picUri != null) {
            stmt.bindString(3, picUri);
        }
 
        String drawUri = entity.getDrawUri();
        if (drawUri != null) {
            stmt.bindString(4, drawUri);
        }
 
        String textEdits = entity.getTextEdits();
        if (textEdits != null) {
            stmt.bindString(5, textEdits);
        }
 
        String textColors = entity.getTextColors();
        if (textColors != null) {
            stmt.bindString(6, textColors);
        }
 
        String textSizes = entity.getTextSizes();
        if (textSizes != null) {
            stmt.bindString(7, textSizes);
        }
 
        String textXs = entity.getTextXs();
        if (textXs != null) {
            stmt.bindString(8, textXs);
        }
 
        String textYs = entity.getTextYs();
        if (textYs != null) {
            stmt.bindString(9, textYs);
        }
 
        String combinedPicUri = entity.getCombinedPicUri();
        if (combinedPicUri != null) {
            stmt.bindString(10, combinedPicUri);
        }
 
        String soundUri = entity.getSoundUri();
        if (soundUri != null) {
            stmt.bindString(11, soundUri);
        }
 
        java.util.Date alarmTime = entity.getAlarmTime();
        if (alarmTime != null) {
            // Stored as milliseconds; for example, a Date of 1000 ms binds 1000.
            stmt.bindLong(12, alarmTime.getTime());
        }
        // memoTime must be non-null here, since getTime() is called on it without a check; it
        // fills a NOT NULL column.
        stmt.bindLong(13, entity.getMemoTime().getTime());
        // true binds 1 and false binds 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(14, entity.getInTrash() ? 1L: 0L);
        stmt.bindLong(15, entity.getPosition());
    }

    /**
     * Binds the same values as the DatabaseStatement version, for the raw Android statement type;
     * any column change has to be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String picUri = entity.getPicUri();
        if (picUri != null) {
            stmt.bindString(3, picUri);
        }
 
        String drawUri = entity.getDrawUri();
        if (drawUri != null) {
            stmt.bindString(4, drawUri);
        }
 
        String textEdits = entity.getTextEdits();
        if (textEdits != null) {
            stmt.bindString(5, textEdits);
        }
 
        String textColors = entity.getTextColors();
        if (textColors != null) {
            stmt.bindString(6, textColors);
        }
 
        String textSizes = entity.getTextSizes();
        if (textSizes != null) {
            stmt.bindString(7, textSizes);
        }
 
        String textXs = entity.getTextXs();
        if (textXs != null) {
            stmt.bindString(8, textXs);
        }
 
        String textYs = entity.getTextYs();
        if (textYs != null) {
            stmt.bindString(9, textYs);
        }
 
        String combinedPicUri = entity.getCombinedPicUri();
        if (combinedPicUri != null) {
            stmt.bindString(10, combinedPicUri);
        }
 
        String soundUri = entity.getSoundUri();
        if (soundUri != null) {
            stmt.bindString(11, soundUri);
        }
 
        java.util.Date alarmTime = entity.getAlarmTime();
        if (alarmTime != null) {
            stmt.bindLong(12, alarmTime.getTime());
        }
        stmt.bindLong(13, entity.getMemoTime().getTime());
        stmt.bindLong(14, entity.getInTrash() ? 1L: 0L);
        stmt.bindLong(15, entity.getPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset within the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MemoEntity readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the row, so a row that carries other
        // columns first can still be read. Each nullable column maps SQL NULL back to Java null,
        // and getShort on the IN_TRASH column turns its stored 0 or 1 into the boolean.
        MemoEntity entity = new MemoEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUri
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // drawUri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // textEdits
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // textColors
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // textSizes
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // textXs
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // textYs
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // combinedPicUri
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // soundUri
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // alarmTime
            new java.util.Date(cursor.getLong(offset + 12)), // memoTime
            cursor.getShort(offset + 13) != 0, // inTrash
            cursor.getInt(offset + 14) // position
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MemoEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the readEntity
        // that constructs a new entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDrawUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTextEdits(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTextColors(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTextSizes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextXs(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTextYs(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCombinedPicUri(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSoundUri(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAlarmTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        // memoTime, inTrash and position are read without null checks because their columns are
        // NOT NULL.
        entity.setMemoTime(new java.util.Date(cursor.getLong(offset + 12)));
        entity.setInTrash(cursor.getShort(offset + 13) != 0);
        entity.setPosition(cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MemoEntity entity, long rowId) {
        // With an INTEGER PRIMARY KEY column the SQLite row id equals _id, so afterwards the
        // entity carries its stored id and later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MemoEntity entity) {
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoEntity entity) {
        // True once the entity has an id, whether set by the caller or copied back after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on these entities, which MainActivity.setPosition relies
        // on.
        return true;
    }
    
    /** Properties of entity MemoEntity.<br/>
        Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Each Property gives the column ordinal, Java type, field name, primary-key flag and
         * column name. The ordinals match the readEntity offsets, and the bind indices are the
         * ordinals plus one. Only Id is the primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property PicUri = new Property(2, String.class, "picUri", false, "PIC_URI");
        public final static Property DrawUri = new Property(3, String.class, "drawUri", false, "DRAW_URI");
        public final static Property TextEdits = new Property(4, String.class, "textEdits", false, "TEXT_EDITS");
        public final static Property TextColors = new Property(5, String.class, "textColors", false, "TEXT_COLORS");
        public final static Property TextSizes = new Property(6, String.class, "textSizes", false, "TEXT_SIZES");
        public final static Property TextXs = new Property(7, String.class, "textXs", false, "TEXT_XS");
        public final static Property TextYs = new Property(8, String.class, "textYs", false, "TEXT_YS");
        public final static Property CombinedPicUri = new Property(9, String.class, "combinedPicUri", false, "COMBINED_PIC_URI");
        public final static Property SoundUri = new Property(10, String.class, "soundUri", false, "SOUND_URI");
        public final static Property AlarmTime = new Property(11, java.util.Date.class, "alarmTime", false, "ALARM_TIME");
        public final static Property MemoTime = new Property(12, java.util.Date.class, "memoTime", false, "MEMO_TIME");
        /**
         * Declared as boolean.class though stored as an INTEGER 0 or 1; conditions such as
         * InTrash.eq(false) in MainActivity filter on this column.
         */
        public final static Property InTrash = new Property(13, boolean.class, "inTrash", false, "IN_TRASH");
        public final static Property Position = new Property(14, int.class, "position", false, "POSITION");
    }

}
