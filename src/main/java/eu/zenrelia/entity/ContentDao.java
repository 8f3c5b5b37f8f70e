/*
 * Maps Content objects to the three-column CONTENT table through greenDAO's DAO methods via
 * EternalDao, in the same pattern as ContactDao: createTable, bindValues and readEntity share the
 * Properties ordinals as column order, and the guid doubles as the SQLite row id.
 */
package eu.zenrelia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.eternal.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTENT".
*/
public class ContentDao extends EternalDao<Content, Long> {

    public static final String TABLENAME = "CONTENT";

    /**
     * Properties of entity Content.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the column positions used by createTable and the cursor offsets and,
         * plus one, the bind indexes.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property HelpUrl = new Property(1, String.class, "helpUrl", false, "HELP_URL");
        public final static Property TermsUrl = new Property(2, String.class, "termsUrl", false, "TERMS_URL");
    }

    public ContentDao(DaoConfig config) {
        super(config);
    }
    
    public ContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation skip an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'HELP_URL' TEXT," + // 1: helpUrl
                "'TERMS_URL' TEXT);"); // 2: termsUrl
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Content entity) {
        // Clearing first matters because the statement is reused; a null field is then stored as
        // NULL, e.g. a Content with only guid and helpUrl set binds indexes 1 and 2 and leaves 3
        // empty.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String helpUrl = entity.getHelpUrl();
        if (helpUrl != null) {
            stmt.bindString(2, helpUrl);
        }
 
        String termsUrl = entity.getTermsUrl();
        if (termsUrl != null) {
            stmt.bindString(3, termsUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Content readEntity(Cursor cursor, int offset) {
        // Each column is null-checked so SQL NULL stays null; columns are read from offset on,
        // e.g. offset 2 takes termsUrl from column 4.
        Content entity = new Content( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // helpUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // termsUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Content entity, int offset) {
        // Overwrites all three fields of the given object, guid included.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHelpUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTermsUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Content entity, long rowId) {
        // Copies the row id SQLite assigned into guid, since GUID is the INTEGER PRIMARY KEY.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Content entity) {
        // A null entity has a null key.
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
    public void deleteCascade(Content object) {
        delete(object);
    }
}
