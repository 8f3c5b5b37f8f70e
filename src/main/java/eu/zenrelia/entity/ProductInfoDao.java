/*
 * Maps ProductInfo to the SQLite table PRODUCT_INFO through EternalDao. createTable builds the
 * schema, bindValues writes an entity into a prepared statement, and readKey and both readEntity
 * methods turn a cursor row back into one. All of them keep the same column order: Properties
 * ordinal N is table column N, cursor position offset + N and bind index N + 1. The date is stored
 * as epoch milliseconds in an INTEGER column, and the row id of an insert is copied back to the
 * entity's guid.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRODUCT_INFO".
*/
public class ProductInfoDao extends EternalDao<ProductInfo, Long> {

    public static final String TABLENAME = "PRODUCT_INFO";

    /**
     * Properties of entity ProductInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the property names equal the names
         * ProductInfo.updateProperty and getProperty accept.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Phase = new Property(1, String.class, "phase", false, "PHASE");
        public final static Property Price = new Property(2, String.class, "price", false, "PRICE");
        public final static Property PurchaseKey = new Property(3, String.class, "purchaseKey", false, "PURCHASE_KEY");
        public final static Property TransactionDate = new Property(4, java.util.Date.class, "transactionDate", false, "TRANSACTION_DATE");
        public final static Property TransactionId = new Property(5, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property Size = new Property(6, Long.class, "size", false, "SIZE");
    }

    public ProductInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ProductInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'PRODUCT_INFO'
        // (...), so calling it when the table exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT_INFO' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'PHASE' TEXT," + // 1: phase
                "'PRICE' TEXT," + // 2: price
                "'PURCHASE_KEY' TEXT," + // 3: purchaseKey
                "'TRANSACTION_DATE' INTEGER," + // 4: transactionDate
                "'TRANSACTION_ID' TEXT," + // 5: transactionId
                "'SIZE' INTEGER);"); // 6: size
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProductInfo entity) {
        // Clearing first matters for a reused statement: without it, a slot skipped below for a
        // null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // A null guid leaves slot 1 NULL, and because GUID is an INTEGER PRIMARY KEY, SQLite
            // then picks the row id on insert.
            stmt.bindLong(1, guid);
        }
 
        String phase = entity.getPhase();
        if (phase != null) {
            stmt.bindString(2, phase);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(3, price);
        }
 
        String purchaseKey = entity.getPurchaseKey();
        if (purchaseKey != null) {
            stmt.bindString(4, purchaseKey);
        }
 
        java.util.Date transactionDate = entity.getTransactionDate();
        if (transactionDate != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from the same
            // number.
            stmt.bindLong(5, transactionDate.getTime());
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(6, transactionId);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProductInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because the primitive getters cannot return
        // null and an empty column must leave the field null.
        ProductInfo entity = new ProductInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phase
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // price
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // purchaseKey
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // transactionDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transactionId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProductInfo entity, int offset) {
        // Fills an existing entity instead of creating one; every field is overwritten, with null
        // for each NULL column.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhase(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPurchaseKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTransactionDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setTransactionId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProductInfo entity, long rowId) {
        // Receives the row id SQLite assigned, which equals GUID because that column is the
        // INTEGER PRIMARY KEY.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProductInfo entity) {
        // A null entity, or one never given a guid, yields a null key.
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
    
    /**
     * The cascade deletes only this row; nothing related is removed.
     */
    @Override
    public void deleteCascade(ProductInfo object) {
        delete(object);
    }
}
