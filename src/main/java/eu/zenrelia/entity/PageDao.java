/*
 * Maps Page objects to rows of the PAGE SQLite table: createTable and dropTable manage the schema,
 * bindValues writes an entity's 28 fields into an insert or update statement, and readKey and the
 * two readEntity methods turn cursor rows back into objects. The column order is shared by
 * Properties, the CREATE TABLE text, the bind indexes and the cursor offsets, so all four must
 * change together. The deep-load methods join PRODUCT onto PAGE through PAGE_PRODUCT_GUID and read
 * both objects from one row. They depend on the DaoSession passed to the two-argument constructor.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageDao extends EternalDao<Page, Long> {

    public static final String TABLENAME = "PAGE";

    /**
     * Properties of entity Page.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 27 are the column positions: bindValues binds at ordinal + 1 because
         * statement parameters count from 1, and the cursor readers read at offset + ordinal. Only
         * Guid is flagged as the primary key.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Altitude = new Property(1, Float.class, "altitude", false, "ALTITUDE");
        public final static Property CreateDate = new Property(2, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property Difficulty = new Property(3, Short.class, "difficulty", false, "DIFFICULTY");
        public final static Property Distance = new Property(4, Float.class, "distance", false, "DISTANCE");
        public final static Property ElevationImagePath = new Property(5, String.class, "elevationImagePath", false, "ELEVATION_IMAGE_PATH");
        public final static Property GoDown = new Property(6, Float.class, "goDown", false, "GO_DOWN");
        public final static Property GoUp = new Property(7, Float.class, "goUp", false, "GO_UP");
        public final static Property GpxPath = new Property(8, String.class, "gpxPath", false, "GPX_PATH");
        public final static Property LanguageId = new Property(9, Short.class, "languageId", false, "LANGUAGE_ID");
        public final static Property Latitude = new Property(10, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(11, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Name = new Property(12, String.class, "name", false, "NAME");
        public final static Property Text = new Property(13, String.class, "text", false, "TEXT");
        public final static Property ThumbnailPath = new Property(14, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property ThumbnailUrl = new Property(15, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Time = new Property(16, String.class, "time", false, "TIME");
        public final static Property TripNumber = new Property(17, String.class, "tripNumber", false, "TRIP_NUMBER");
        public final static Property Type = new Property(18, Short.class, "type", false, "TYPE");
        public final static Property TripColor = new Property(19, Short.class, "tripColor", false, "TRIP_COLOR");
        public final static Property SearchIndex = new Property(20, String.class, "searchIndex", false, "SEARCH_INDEX");
        public final static Property Perex = new Property(21, String.class, "perex", false, "PEREX");
        public final static Property PoiType = new Property(22, Integer.class, "poiType", false, "POI_TYPE");
        public final static Property NumberOfPhotos = new Property(23, Integer.class, "numberOfPhotos", false, "NUMBER_OF_PHOTOS");
        public final static Property NumberOfPois = new Property(24, Integer.class, "numberOfPois", false, "NUMBER_OF_POIS");
        public final static Property UpdateTimestamp = new Property(25, Long.class, "updateTimestamp", false, "UPDATE_TIMESTAMP");
        public final static Property ServerId = new Property(26, String.class, "serverId", false, "SERVER_ID");
        public final static Property PageProductGuid = new Property(27, Long.class, "pageProductGuid", false, "PAGE_PRODUCT_GUID");
    };

    /**
     * Kept from the two-argument constructor, handed to every attached entity, and used to reach
     * ProductDao for the join; it stays null with the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * SELECT ... LEFT JOIN prefix, built on the first getSelectDeep call and reused after that.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so attachEntity hands null to each entity and getSelectDeep and
     * loadCurrentDeep cannot reach ProductDao; deep loads need the other constructor.
     */
    public PageDao(DaoConfig config) {
        super(config);
    }
    
    public PageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists a
        // second call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid: an insert with
        // no GUID gets one assigned, and updateKeyAfterInsert copies it back. CREATE_DATE holds
        // epoch milliseconds and Float fields are stored as REAL.
        db.execSQL("CREATE TABLE " + constraint + "'PAGE' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'ALTITUDE' REAL," + // 1: altitude
                "'CREATE_DATE' INTEGER," + // 2: createDate
                "'DIFFICULTY' INTEGER," + // 3: difficulty
                "'DISTANCE' REAL," + // 4: distance
                "'ELEVATION_IMAGE_PATH' TEXT," + // 5: elevationImagePath
                "'GO_DOWN' REAL," + // 6: goDown
                "'GO_UP' REAL," + // 7: goUp
                "'GPX_PATH' TEXT," + // 8: gpxPath
                "'LANGUAGE_ID' INTEGER," + // 9: languageId
                "'LATITUDE' REAL," + // 10: latitude
                "'LONGITUDE' REAL," + // 11: longitude
                "'NAME' TEXT," + // 12: name
                "'TEXT' TEXT," + // 13: text
                "'THUMBNAIL_PATH' TEXT," + // 14: thumbnailPath
                "'THUMBNAIL_URL' TEXT," + // 15: thumbnailUrl
                "'TIME' TEXT," + // 16: time
                "'TRIP_NUMBER' TEXT," + // 17: tripNumber
                "'TYPE' INTEGER," + // 18: type
                "'TRIP_COLOR' INTEGER," + // 19: tripColor
                "'SEARCH_INDEX' TEXT," + // 20: searchIndex
                "'PEREX' TEXT," + // 21: perex
                "'POI_TYPE' INTEGER," + // 22: poiType
                "'NUMBER_OF_PHOTOS' INTEGER," + // 23: numberOfPhotos
                "'NUMBER_OF_POIS' INTEGER," + // 24: numberOfPois
                "'UPDATE_TIMESTAMP' INTEGER," + // 25: updateTimestamp
                "'SERVER_ID' TEXT," + // 26: serverId
                "'PAGE_PRODUCT_GUID' INTEGER);"); // 27: pageProductGuid
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PAGE_GUID ON PAGE" +
                " (GUID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The table name is quoted the same way as in createTable; without ifExists a missing
        // table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Page entity) {
        // A compiled statement can be reused across entities, and a null field below is simply not
        // bound, so clearing first is what makes that parameter NULL instead of the previous
        // entity's value.
        stmt.clearBindings();

        // When guid is null, parameter 1 stays NULL and SQLite chooses the rowid on insert.
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            // The Float widens to double for bindDouble; readEntity narrows it back with getFloat,
            // so a stored float value comes back unchanged.
            stmt.bindDouble(2, altitude);
        }
 
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Stored as milliseconds since the epoch from Date.getTime; both readEntity methods
            // rebuild it with new Date(long).
            stmt.bindLong(3, createDate.getTime());
        }
 
        Short difficulty = entity.getDifficulty();
        if (difficulty != null) {
            // Short, Integer and Long fields all go through bindLong, matching their INTEGER
            // columns.
            stmt.bindLong(4, difficulty);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(5, distance);
        }
 
        String elevationImagePath = entity.getElevationImagePath();
        if (elevationImagePath != null) {
            stmt.bindString(6, elevationImagePath);
        }
 
        Float goDown = entity.getGoDown();
        if (goDown != null) {
            stmt.bindDouble(7, goDown);
        }
 
        Float goUp = entity.getGoUp();
        if (goUp != null) {
            stmt.bindDouble(8, goUp);
        }
 
        String gpxPath = entity.getGpxPath();
        if (gpxPath != null) {
            stmt.bindString(9, gpxPath);
        }
 
        Short languageId = entity.getLanguageId();
        if (languageId != null) {
            stmt.bindLong(10, languageId);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(11, latitude);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(12, longitude);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(14, text);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(15, thumbnailPath);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(16, thumbnailUrl);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(17, time);
        }
 
        String tripNumber = entity.getTripNumber();
        if (tripNumber != null) {
            stmt.bindString(18, tripNumber);
        }
 
        Short type = entity.getType();
        if (type != null) {
            stmt.bindLong(19, type);
        }
 
        Short tripColor = entity.getTripColor();
        if (tripColor != null) {
            stmt.bindLong(20, tripColor);
        }
 
        String searchIndex = entity.getSearchIndex();
        if (searchIndex != null) {
            stmt.bindString(21, searchIndex);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(22, perex);
        }
 
        Integer poiType = entity.getPoiType();
        if (poiType != null) {
            stmt.bindLong(23, poiType);
        }
 
        Integer numberOfPhotos = entity.getNumberOfPhotos();
        if (numberOfPhotos != null) {
            stmt.bindLong(24, numberOfPhotos);
        }
 
        Integer numberOfPois = entity.getNumberOfPois();
        if (numberOfPois != null) {
            stmt.bindLong(25, numberOfPois);
        }
 
        Long updateTimestamp = entity.getUpdateTimestamp();
        if (updateTimestamp != null) {
            stmt.bindLong(26, updateTimestamp);
        }
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(27, serverId);
        }
 
        Long pageProductGuid = entity.getPageProductGuid();
        if (pageProductGuid != null) {
            // Index 28 is the last parameter, matching ordinal 27, the column getSelectDeep joins
            // on.
            stmt.bindLong(28, pageProductGuid);
        }
    }

    @Override
    protected void attachEntity(Page entity) {
        // After the base attach, the entity also receives this DAO's session, which is null if the
        // one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row segment starting at offset; a NULL GUID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Page readEntity(Cursor cursor, int offset) {
        // Each column feeds one constructor argument in ordinal order. The isNull checks keep NULL
        // columns as null wrappers rather than a primitive value from the getters. The offset lets
        // the same reader work on joined rows, where PAGE columns need not start at 0.
        Page entity = new Page( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // altitude
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // createDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3), // difficulty
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // distance
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // elevationImagePath
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // goDown
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // goUp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gpxPath
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // languageId
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // latitude
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // longitude
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // text
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thumbnailPath
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnailUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // time
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // tripNumber
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18), // type
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19), // tripColor
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // searchIndex
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // perex
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // poiType
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // numberOfPhotos
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // numberOfPois
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // updateTimestamp
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // serverId
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27) // pageProductGuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Page entity, int offset) {
        // Overwrites every field of an existing object from the row, setting a field to null
        // wherever its column is NULL, so no value from before the read survives.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAltitude(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setCreateDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDifficulty(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3));
        entity.setDistance(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setElevationImagePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGoDown(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setGoUp(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setGpxPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLanguageId(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setLatitude(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setLongitude(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setText(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThumbnailPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbnailUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTripNumber(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setType(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18));
        entity.setTripColor(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19));
        entity.setSearchIndex(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPerex(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPoiType(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setNumberOfPhotos(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setNumberOfPois(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setUpdateTimestamp(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setServerId(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPageProductGuid(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Page entity, long rowId) {
        // Called after an insert: because GUID is the INTEGER PRIMARY KEY, the new rowid is the
        // GUID, so it is written into the entity and returned as the key.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Page entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates on Page rows.
        return true;
    }

    /** Returns a new statement that loads related entities by performing a JOIN. Must be updated if nested relations are added or other relations are changed. */
    protected String getSelectDeep() {
        // Built once and cached. Each result row holds the PAGE columns under alias T first,
        // followed by the PRODUCT columns under alias T0, which is the layout loadCurrentDeep
        // reads; building it needs daoSession to get ProductDao's columns.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getProductDao().getAllColumns());
            builder.append(" FROM PAGE T");
            // LEFT JOIN keeps pages whose PAGE_PRODUCT_GUID is null or matches no product; their
            // T0 columns come back NULL.
            builder.append(" LEFT JOIN PRODUCT T0 ON T.\"PAGE_PRODUCT_GUID\"=T0.\"GUID\"");
            // The trailing space lets loadDeep and queryDeep append a clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Page loadCurrentDeep(Cursor cursor, boolean lock) {
        // The Page is read from offset 0, and lock is passed through to the base loader.
        Page entity = loadCurrent(cursor, 0, lock);
        // PRODUCT columns begin right after the PAGE columns: with 28 PAGE columns, the product is
        // read from offset 28.
        int offset = getAllColumns().length;

        Product product = loadCurrentOther(daoSession.getProductDao(), cursor, offset);
        entity.setProduct(product);

        return entity;    
    }
    
    public Page loadDeep(Long key) {
        // The WHERE clause built below binds exactly one key value, so a single-column primary key
        // is required.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder for each primary-key column under alias T,
        // here only GUID.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as its decimal string, for example 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null and more than one row throws; in both cases the finally block
            // still closes the cursor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true makes the base loader take the identity-scope lock for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Page objects. */
    public List<Page> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity-scope reservation up front.
        int count = cursor.getCount();
        List<Page> list = new ArrayList<Page>(count);
        
        if (cursor.moveToFirst()) {
            // When an identity scope exists it is locked once for the whole loop, which is why
            // each row is loaded with lock false. The finally block unlocks even if a row fails,
            // and an empty cursor skips locking and returns an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed whether loading succeeds or throws, so callers must not use it
     * afterwards.
     */
    protected List<Page> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Page> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the prefix, so it must start with a keyword such as
        // WHERE. Column names should carry the T or T0 alias because both tables have a GUID
        // column, and the selectionArg values bind to its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
	@Override
	public void deleteCascade(Page t) {
		// Removes only this Page row through delete; nothing related to it is deleted here.
		this.delete(t);
	}

}
