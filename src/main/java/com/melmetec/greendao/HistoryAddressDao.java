/*
 * Maps HistoryAddress objects to rows of HISTORY_ADDRESS for greenDAO. Column order is fixed once
 * and shared by Properties, createTable, bindValues and readEntity: property index n is cursor
 * column offset + n and statement parameter n + 1. Booleans are stored as INTEGER 1 or 0 and dates
 * as epoch milliseconds, and a null field becomes NULL. After an insert the new row id is written
 * back into the entity, which greenDAO uses as the key.
 */
package com.melmetec.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/** 
 * DAO for table "HISTORY_ADDRESS".
*/
public class HistoryAddressDao extends AbstractDao<HistoryAddress, Long> {

    public static final String TABLENAME = "HISTORY_ADDRESS";

    /**
     * Properties of entity HistoryAddress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the primary-key property and maps to the _id column; the rest are plain columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AllInfo = new Property(1, String.class, "allInfo", false, "ALL_INFO");
        public final static Property Closed = new Property(2, Boolean.class, "closed", false, "CLOSED");
        public final static Property Rate = new Property(3, Boolean.class, "rate", false, "RATE");
        public final static Property DateCreate = new Property(4, Date.class, "dateCreate", false, "DATE_CREATE");
        public final static Property Favorite = new Property(5, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property Phone = new Property(6, String.class, "phone", false, "PHONE");
    };


    public HistoryAddressDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryAddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement leaves an existing table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HISTORY_ADDRESS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ALL_INFO' TEXT," + // 1: allInfo
                "'CLOSED' INTEGER," + // 2: closed
                "'RATE' INTEGER," + // 3: rate
                "'DATE_CREATE' INTEGER," + // 4: dateCreate
                "'FAVORITE' INTEGER," + // 5: favorite
                "'PHONE' TEXT);"); // 6: phone
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists the statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HISTORY_ADDRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryAddress entity) {
        // Clearing first matters because the statement is reused: a field skipped below as null
        // must be NULL, not the previous entity's value.
        stmt.clearBindings();
 
        // Parameters are 1-based, so property index n binds at n + 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String allInfo = entity.getAllInfo();
        if (allInfo != null) {
            stmt.bindString(2, allInfo);
        }
 
        Boolean closed = entity.getClosed();
        if (closed != null) {
            // Example: closed true binds 1 and false binds 0; readEntity turns any nonzero value
            // back into true.
            stmt.bindLong(3, closed ? 1L: 0L);
        }
 
        Boolean rate = entity.getRate();
        if (rate != null) {
            stmt.bindLong(4, rate ? 1L: 0L);
        }
 
        Date dateCreate = entity.getDateCreate();
        if (dateCreate != null) {
            // A Date is stored as its getTime milliseconds and rebuilt with new Date from the same
            // number.
            stmt.bindLong(5, dateCreate.getTime());
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(6, favorite ? 1L: 0L);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(7, phone);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read
        // rows from joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistoryAddress readEntity(Cursor cursor, int offset) {
        // Each NULL column gives a null field rather than 0 or false.
        HistoryAddress entity = new HistoryAddress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // allInfo
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // closed
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // rate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // dateCreate
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // favorite
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // phone
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryAddress entity, int offset) {
        // Fills an existing entity in place with the same column rules as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAllInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClosed(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setRate(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setDateCreate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setFavorite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HistoryAddress entity, long rowId) {
        // Called after insert with SQLite's new row id; storing it keeps the entity and its key in
        // step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistoryAddress entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
