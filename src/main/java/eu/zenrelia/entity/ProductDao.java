/*
 * Maps Product entities to the PRODUCT SQLite table: it creates and drops the table, binds an
 * entity's ten fields to statement parameters for writes, and rebuilds entities from cursor rows
 * for reads. One column order runs through all of it: property ordinal n is column n in the CREATE
 * statement, cursor column offset + n when reading, and bind parameter n + 1 when writing. After
 * an insert, the row id becomes the entity's GUID, and each attached entity receives this DAO's
 * session.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRODUCT".
*/
public class ProductDao extends EternalDao<Product, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out literally instead of using
     * this constant, so a rename must change both.
     */
    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must match the column order in createTable and the offsets in
         * readEntity; Guid is the only property flagged as primary key.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property StoreId = new Property(1, String.class, "storeId", false, "STORE_ID");
        public final static Property ThumbnailPath = new Property(2, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property WestLongitude = new Property(3, Float.class, "westLongitude", false, "WEST_LONGITUDE");
        public final static Property EastLongitude = new Property(4, Float.class, "eastLongitude", false, "EAST_LONGITUDE");
        public final static Property NorthLatitude = new Property(5, Float.class, "northLatitude", false, "NORTH_LATITUDE");
        public final static Property SouthLatitude = new Property(6, Float.class, "southLatitude", false, "SOUTH_LATITUDE");
        public final static Property Longitude = new Property(7, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(8, Float.class, "latitude", false, "LATITUDE");
        public final static Property Type = new Property(9, Short.class, "type", false, "TYPE");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;


    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for the index, so a call with ifNotExists true succeeds where
        // both table and index already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is INTEGER PRIMARY KEY, which SQLite treats as an alias of the row id, so a row
        // inserted with a NULL GUID gets a fresh id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT' (" +
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'STORE_ID' TEXT," + // 1: storeId
                "'THUMBNAIL_PATH' TEXT," + // 2: thumbnailPath
                "'WEST_LONGITUDE' REAL," + // 3: westLongitude
                "'EAST_LONGITUDE' REAL," + // 4: eastLongitude
                "'NORTH_LATITUDE' REAL," + // 5: northLatitude
                "'SOUTH_LATITUDE' REAL," + // 6: southLatitude
                "'LONGITUDE' REAL," + // 7: longitude
                "'LATITUDE' REAL," + // 8: latitude
                "'TYPE' INTEGER);"); // 9: type
        db.execSQL("CREATE INDEX " + constraint + "IDX_PRODUCT_GUID ON PRODUCT" +
                " (GUID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so IDX_PRODUCT_GUID needs no separate
        // statement.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // A statement may be reused across entities; clearing first makes every parameter whose
        // field is null bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // Parameter indexes are 1-based, one above the property ordinal: guid is property 0
            // and parameter 1.
            stmt.bindLong(1, guid);
        }
        String storeId = entity.getStoreId();
        if (storeId != null) {
            stmt.bindString(2, storeId);
        }
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(3, thumbnailPath);
        }
        Float westLongitude = entity.getWestLongitude();
        if (westLongitude != null) {
            // The Float is widened to double for binding; readEntity narrows it back with
            // getFloat, and TYPE is likewise written as long and read back with getShort.
            stmt.bindDouble(4, westLongitude);
        }
        Float eastLongitude = entity.getEastLongitude();
        if (eastLongitude != null) {
            stmt.bindDouble(5, eastLongitude);
        }
        Float northLatitude = entity.getNorthLatitude();
        if (northLatitude != null) {
            stmt.bindDouble(6, northLatitude);
        }
        Float southLatitude = entity.getSouthLatitude();
        if (southLatitude != null) {
            stmt.bindDouble(7, southLatitude);
        }
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(8, longitude);
        }
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(9, latitude);
        }
        Short type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }
    }

    @Override
    protected void attachEntity(Product entity) {
        // The session given to the entity is null if the one-argument constructor built this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column, at offset + 0; a NULL GUID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // offset lets the ten Product columns start anywhere in a wider row; each column is
        // checked with isNull first so a NULL becomes a null field rather than whatever the getter
        // returns for NULL.
        Product entity = new Product(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // storeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnailPath
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // westLongitude
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // eastLongitude
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // northLatitude
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // southLatitude
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // longitude
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // latitude
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Overwrites all ten fields of an existing instance in place, guid included, using the
        // same offsets as the constructor form above.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoreId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbnailPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWestLongitude(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setEastLongitude(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setNorthLatitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setSouthLatitude(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setLatitude(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Product entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row, which equals GUID here; an entity
        // inserted with a null guid that lands in row 42 leaves with guid 42.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Product entity) {
        // A null entity yields a null key instead of an exception.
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
    
/** @inheritdoc */
    @Override
    public void deleteCascade(Product object) {
        // Deletes only this Product's own row; no other table is touched here.
        delete(object);
    }
    

}
