/*
 * Maps Photo objects to the PHOTO table and back. Properties gives each column an ordinal that
 * createTable, bindValues, readKey and both readEntity methods follow, binding ordinal n at index
 * n + 1 and reading it at offset + n. The two cached queries list the photos of one page or of one
 * product by the matching guid column. Unlike the other DAOs here, this one neither stores a
 * session nor passes one to loaded photos.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "PHOTO".
*/
public class PhotoDao extends EternalDao<Photo, Long> {

    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * GUID is the primary key. PHOTO_PAGE_GUID and PHOTO_PRODUCT_GUID hold the owners' guids,
         * and either may be null.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property SortIndex = new Property(1, Long.class, "sortIndex", false, "SORT_INDEX");
        /**
         * TYPE is a Short in Java but is stored in an INTEGER column.
         */
        public final static Property Type = new Property(2, Short.class, "type", false, "TYPE");
        public final static Property Caption = new Property(3, String.class, "caption", false, "CAPTION");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property PhotoPageGuid = new Property(6, Long.class, "photoPageGuid", false, "PHOTO_PAGE_GUID");
        public final static Property PhotoProductGuid = new Property(7, Long.class, "photoProductGuid", false, "PHOTO_PRODUCT_GUID");
    }

    /**
     * Each query is built on the first call of its query method and reused afterwards.
     */
    private Query<Photo> page_PhotosQuery;
    private Query<Photo> product_PhotosQuery;

    public PhotoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed to the superclass; this DAO keeps no reference to it.
     */
    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID INTEGER PRIMARY KEY is the SQLite rowid, which updateKeyAfterInsert relies on.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'SORT_INDEX' INTEGER," + // 1: sortIndex
                "'TYPE' INTEGER," + // 2: type
                "'CAPTION' TEXT," + // 3: caption
                "'URL' TEXT," + // 4: url
                "'PATH' TEXT," + // 5: path
                "'PHOTO_PAGE_GUID' INTEGER," + // 6: photoPageGuid
                "'PHOTO_PRODUCT_GUID' INTEGER);"); // 7: photoProductGuid
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Photo entity) {
        // Clears the previous entity's bindings first, so each null field below is written as
        // NULL.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        Long sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(2, sortIndex);
        }
 
        Short type = entity.getType();
        if (type != null) {
            // The Short widens to long for binding; for example, type 3 is stored as the integer 3
            // and read back with getShort.
            stmt.bindLong(3, type);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            // Only non-null strings are bound, so a null caption, url or path stays NULL in the
            // row.
            stmt.bindString(4, caption);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
 
        Long photoPageGuid = entity.getPhotoPageGuid();
        if (photoPageGuid != null) {
            stmt.bindLong(7, photoPageGuid);
        }
 
        Long photoProductGuid = entity.getPhotoProductGuid();
        if (photoProductGuid != null) {
            stmt.bindLong(8, photoProductGuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, which is GUID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Each column is read only when it is not NULL, so a NULL column gives a null field rather
        // than 0.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sortIndex
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // caption
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // photoPageGuid
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // photoProductGuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refills an existing Photo in place, column by column, in the same order as the
        // constructor call above.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortIndex(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setCaption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhotoPageGuid(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPhotoProductGuid(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Photo entity, long rowId) {
        // The new row id becomes the guid, so a photo inserted without a guid gets one; for
        // example, rowId 12 sets guid 12.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "photos" to-many relationship of Page. */
    public List<Photo> _queryPage_Photos(Long photoPageGuid) {
        // The lock keeps two threads from building the query at once. The eq(null) only reserves
        // the '=?' placeholder.
        synchronized (this) {
            if (page_PhotosQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PhotoPageGuid.eq(null));
                page_PhotosQuery = queryBuilder.build();
            }
        }
        Query<Photo> query = page_PhotosQuery.forCurrentThread();
        // Parameter 0 is that placeholder; with guid 5, the list holds every photo whose
        // PHOTO_PAGE_GUID is 5.
        query.setParameter(0, photoPageGuid);
        return query.list();
    }

    /** Internal query to resolve the "photos" to-many relationship of Product. */
    public List<Photo> _queryProduct_Photos(Long photoProductGuid) {
        synchronized (this) {
            if (product_PhotosQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PhotoProductGuid.eq(null));
                product_PhotosQuery = queryBuilder.build();
            }
        }
        // Follows the same pattern as the page query but filters on PHOTO_PRODUCT_GUID.
        // forCurrentThread keeps each thread's parameter separate.
        Query<Photo> query = product_PhotosQuery.forCurrentThread();
        query.setParameter(0, photoProductGuid);
        return query.list();
    }

    /**
     * The cascade deletes only this row; nothing related is removed.
     */
    @Override
    public void deleteCascade(Photo object) {
        delete(object);
    }
}
