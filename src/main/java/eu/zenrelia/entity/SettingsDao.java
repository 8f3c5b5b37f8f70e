/*
 * Maps the Settings entity to the SETTINGS SQLite table with four columns: an integer key, a date
 * stored as epoch milliseconds, and two text values. Static createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement by 1-based parameter index, and
 * readKey and both readEntity methods read a cursor row from a column offset the caller supplies.
 * The column order in Properties, in CREATE TABLE, in bindValues and in the cursor reads must stay
 * identical, because each addresses columns only by position.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SETTINGS".
*/
public class SettingsDao extends EternalDao<Settings, Long> {

    public static final String TABLENAME = "SETTINGS";

    /**
     * Properties of entity Settings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal that the cursor reads use, and
         * bindValues binds at ordinal plus one, so Guid is read at offset + 0 and bound as
         * parameter 1.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property ExpirationDate = new Property(1, java.util.Date.class, "expirationDate", false, "EXPIRATION_DATE");
        public final static Property ExpirationDateHash = new Property(2, String.class, "expirationDateHash", false, "EXPIRATION_DATE_HASH");
        public final static Property Promocode = new Property(3, String.class, "promocode", false, "PROMOCODE");
    }


    public SettingsDao(DaoConfig config) {
        super(config);
    }
    
    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'SETTINGS' (...), so
        // calling this on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SETTINGS' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'EXPIRATION_DATE' INTEGER," + // 1: expirationDate
                "'EXPIRATION_DATE_HASH' TEXT," + // 2: expirationDateHash
                "'PROMOCODE' TEXT);"); // 3: promocode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SETTINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Settings entity) {
        // The statement may be reused, so clearing it first lets each null field below stay
        // unbound and be written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        java.util.Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            // Dates are stored as milliseconds since the epoch, which matches the INTEGER column
            // and the new Date(long) call in readEntity.
            stmt.bindLong(2, expirationDate.getTime());
        }
 
        String expirationDateHash = entity.getExpirationDateHash();
        if (expirationDateHash != null) {
            stmt.bindString(3, expirationDateHash);
        }
 
        String promocode = entity.getPromocode();
        if (promocode != null) {
            stmt.bindString(4, promocode);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Settings readEntity(Cursor cursor, int offset) {
        Settings entity = new Settings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // expirationDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // expirationDateHash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // promocode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Settings entity, int offset) {
        // This variant fills an existing instance in place; every column is reassigned, so NULLs
        // in the row overwrite earlier values with null.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExpirationDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setExpirationDateHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPromocode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Settings entity, long rowId) {
        // GUID is declared INTEGER PRIMARY KEY, which makes it the row id, so when guid was null
        // at insert the id SQLite chose is copied back here.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Settings entity) {
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public void deleteCascade(Settings object) {
        delete(object);

    }
}
