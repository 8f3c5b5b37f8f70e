/*
 * Maps the TileSize entity to the TILE_SIZE SQLite table of five INTEGER columns: GUID plus X, Y,
 * Z and SIZE. createTable also builds an index on GUID. bindValues copies entity fields into a
 * prepared statement by 1-based parameter index, and readKey and the two readEntity variants read
 * a cursor row from a column offset the caller supplies. Properties ordinals, the CREATE TABLE
 * column order, the bind indexes and the cursor offsets must stay aligned, since all of them
 * address columns only by position.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TILE_SIZE".
*/
public class TileSizeDao extends EternalDao<TileSize, Long> {

    public static final String TABLENAME = "TILE_SIZE";

    /**
     * Properties of entity TileSize.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the cursor offsets used in readEntity, and bindValues binds each at
         * ordinal plus one, so Size is parameter 5.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property X = new Property(1, Long.class, "x", false, "X");
        public final static Property Y = new Property(2, Long.class, "y", false, "Y");
        public final static Property Z = new Property(3, Long.class, "z", false, "Z");
        public final static Property Size = new Property(4, Long.class, "size", false, "SIZE");
    }


    public TileSizeDao(DaoConfig config) {
        super(config);
    }
    
    public TileSizeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TILE_SIZE' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'X' INTEGER," + // 1: x
                "'Y' INTEGER," + // 2: y
                "'Z' INTEGER," + // 3: z
                "'SIZE' INTEGER);"); // 4: size
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_TILE_SIZE_GUID ON TILE_SIZE" +
                " (GUID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TILE_SIZE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TileSize entity) {
        // Clearing stops values from a previously bound entity from carrying over into null
        // fields, which are skipped below and so are written as NULL.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        Long x = entity.getX();
        if (x != null) {
            stmt.bindLong(2, x);
        }
 
        Long y = entity.getY();
        if (y != null) {
            stmt.bindLong(3, y);
        }
 
        Long z = entity.getZ();
        if (z != null) {
            stmt.bindLong(4, z);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; a NULL there yields a null key instead of being
        // read as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TileSize readEntity(Cursor cursor, int offset) {
        // Builds a new entity from five consecutive columns; with offset 3, for example, guid
        // comes from column 3 and size from column 7.
        TileSize entity = new TileSize( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // x
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // y
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // z
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TileSize entity, int offset) {
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setX(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setY(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setZ(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TileSize entity, long rowId) {
        // GUID is INTEGER PRIMARY KEY and so is the table's row id; the id SQLite assigned on
        // insert is written back into the entity and returned as its key.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TileSize entity) {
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
    public void deleteCascade(TileSize object) {
        delete(object);

    }
}
