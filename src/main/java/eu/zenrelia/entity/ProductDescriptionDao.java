/*
 * Maps rows of the PRODUCT_DESCRIPTION table to ProductDescription objects and back. Each row
 * carries a language id, name, size, search index, four counts, a version string and the owning
 * product's guid. Properties orders the eleven columns, and createTable, bindValues, readKey and
 * both readEntity methods follow that order, so ordinal n is bound at index n + 1 and read at
 * offset + n. Loaded entities get this DAO's session through attachEntity.
 * _queryProduct_ProductDescriptions lists the rows of one product for
 * Product.getProductDescriptions.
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
 * DAO for table "PRODUCT_DESCRIPTION".
*/
public class ProductDescriptionDao extends EternalDao<ProductDescription, Long> {

    public static final String TABLENAME = "PRODUCT_DESCRIPTION";

    /**
     * Properties of entity ProductDescription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 must match the createTable column order. Adding a column means updating
         * this list, createTable, bindValues and both readEntity methods together.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        /**
         * LANGUAGE_ID is a Short in Java and an INTEGER column in the table.
         */
        public final static Property LanguageId = new Property(1, Short.class, "languageId", false, "LANGUAGE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property SearchIndex = new Property(4, String.class, "searchIndex", false, "SEARCH_INDEX");
        /**
         * The four count columns are Integer in Java, bound with bindLong and read with getInt.
         */
        public final static Property NumberOfArticles = new Property(5, Integer.class, "numberOfArticles", false, "NUMBER_OF_ARTICLES");
        public final static Property NumberOfPhotos = new Property(6, Integer.class, "numberOfPhotos", false, "NUMBER_OF_PHOTOS");
        public final static Property NumberOfPois = new Property(7, Integer.class, "numberOfPois", false, "NUMBER_OF_POIS");
        public final static Property NumberOfTracks = new Property(8, Integer.class, "numberOfTracks", false, "NUMBER_OF_TRACKS");
        public final static Property Version = new Property(9, String.class, "version", false, "VERSION");
        /**
         * This is the owning product's guid, the column the to-many query filters on.
         */
        public final static Property ProductDescriptionProductGuid = new Property(10, Long.class, "productDescriptionProductGuid", false, "PRODUCT_DESCRIPTION_PRODUCT_GUID");
    }

    /**
     * Stays null if the one-argument constructor was used; attachEntity then passes null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use, then reused by every call.
     */
    private Query<ProductDescription> product_ProductDescriptionsQuery;

    public ProductDescriptionDao(DaoConfig config) {
        super(config);
    }
    
    public ProductDescriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID INTEGER PRIMARY KEY aliases the rowid, so a row inserted without a guid gets the
        // new row id through updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT_DESCRIPTION' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'LANGUAGE_ID' INTEGER," + // 1: languageId
                "'NAME' TEXT," + // 2: name
                "'SIZE' INTEGER," + // 3: size
                "'SEARCH_INDEX' TEXT," + // 4: searchIndex
                "'NUMBER_OF_ARTICLES' INTEGER," + // 5: numberOfArticles
                "'NUMBER_OF_PHOTOS' INTEGER," + // 6: numberOfPhotos
                "'NUMBER_OF_POIS' INTEGER," + // 7: numberOfPois
                "'NUMBER_OF_TRACKS' INTEGER," + // 8: numberOfTracks
                "'VERSION' TEXT," + // 9: version
                "'PRODUCT_DESCRIPTION_PRODUCT_GUID' INTEGER);"); // 10: productDescriptionProductGuid
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProductDescription entity) {
        // Clearing first matters because the statement is reused: any null field below is then
        // left as NULL rather than keeping the last entity's value.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        Short languageId = entity.getLanguageId();
        if (languageId != null) {
            // The Short widens to long; language id 2 is stored as the integer 2.
            stmt.bindLong(2, languageId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            // Size is bound as a 64-bit integer, so values beyond the int range keep their value.
            stmt.bindLong(4, size);
        }
 
        String searchIndex = entity.getSearchIndex();
        if (searchIndex != null) {
            stmt.bindString(5, searchIndex);
        }
 
        Integer numberOfArticles = entity.getNumberOfArticles();
        if (numberOfArticles != null) {
            // Integer counts widen to long for binding. For example, numberOfArticles 12 has
            // ordinal 5, so it is bound at index 6 and read back from offset + 5.
            stmt.bindLong(6, numberOfArticles);
        }
 
        Integer numberOfPhotos = entity.getNumberOfPhotos();
        if (numberOfPhotos != null) {
            stmt.bindLong(7, numberOfPhotos);
        }
 
        Integer numberOfPois = entity.getNumberOfPois();
        if (numberOfPois != null) {
            stmt.bindLong(8, numberOfPois);
        }
 
        Integer numberOfTracks = entity.getNumberOfTracks();
        if (numberOfTracks != null) {
            stmt.bindLong(9, numberOfTracks);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(10, version);
        }
 
        Long productDescriptionProductGuid = entity.getProductDescriptionProductGuid();
        if (productDescriptionProductGuid != null) {
            // Index 11 is the last parameter, matching ordinal 10 and the eleventh column in
            // createTable.
            stmt.bindLong(11, productDescriptionProductGuid);
        }
    }

    @Override
    protected void attachEntity(ProductDescription entity) {
        super.attachEntity(entity);
        // Gives each attached description this DAO's session after the superclass has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // GUID sits at offset + 0 in any cursor this DAO reads.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProductDescription readEntity(Cursor cursor, int offset) {
        // Each read first checks isNull, so a NULL column becomes a null field rather than 0; for
        // example, a row with no NAME gives name null.
        ProductDescription entity = new ProductDescription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1), // languageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // size
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // searchIndex
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // numberOfArticles
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // numberOfPhotos
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // numberOfPois
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // numberOfTracks
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // version
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // productDescriptionProductGuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProductDescription entity, int offset) {
        // Overwrites every field of an existing object from the cursor, in the same order as the
        // constructor call above.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLanguageId(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSearchIndex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNumberOfArticles(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setNumberOfPhotos(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNumberOfPois(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setNumberOfTracks(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setVersion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setProductDescriptionProductGuid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProductDescription entity, long rowId) {
        // The row id is the guid for this table; rowId 40 sets guid 40 and is returned as the key.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProductDescription entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /** Internal query to resolve the "productDescriptions" to-many relationship of Product. */
    public List<ProductDescription> _queryProduct_ProductDescriptions(Long productDescriptionProductGuid) {
        // The lock lets only one thread build the query. The eq(null) just reserves the '=?'
        // placeholder that is filled below.
        synchronized (this) {
            if (product_ProductDescriptionsQuery == null) {
                QueryBuilder<ProductDescription> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ProductDescriptionProductGuid.eq(null));
                product_ProductDescriptionsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameter 0 cannot change another thread's
        // running query. With guid 9, the list holds every description whose
        // PRODUCT_DESCRIPTION_PRODUCT_GUID is 9.
        Query<ProductDescription> query = product_ProductDescriptionsQuery.forCurrentThread();
        query.setParameter(0, productDescriptionProductGuid);
        return query.list();
    }

    /**
     * The cascade deletes only this row; nothing related is removed.
     */
    @Override
    public void deleteCascade(ProductDescription object) {
        delete(object);
    }
}
