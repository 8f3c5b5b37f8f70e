/*
 * Maps Contact objects to the CONTACT table in SQLite through greenDAO's DAO methods, via the
 * EternalDao base. createTable defines eleven columns in the same order as the Properties
 * ordinals, bindValues writes an entity into a statement at those positions plus one, and both
 * readEntity methods read them back from a cursor offset. updateKeyAfterInsert and getKey tie the
 * guid to the row id, and _queryPage_Contacts lazily builds and reuses the query behind a page's
 * contacts.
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
 * DAO for table "CONTACT".
*/
public class ContactDao extends EternalDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is the column ordinal, the true flag marks the primary
         * key, and the last is the column name; ordinals must stay in step with createTable and
         * the cursor offsets.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Tel1 = new Property(4, String.class, "tel1", false, "TEL1");
        public final static Property Tel2 = new Property(5, String.class, "tel2", false, "TEL2");
        public final static Property Web1 = new Property(6, String.class, "web1", false, "WEB1");
        public final static Property Web2 = new Property(7, String.class, "web2", false, "WEB2");
        public final static Property Email1 = new Property(8, String.class, "email1", false, "EMAIL1");
        public final static Property Email2 = new Property(9, String.class, "email2", false, "EMAIL2");
        public final static Property ContactPageGuid = new Property(10, Long.class, "contactPageGuid", false, "CONTACT_PAGE_GUID");
    }

    /**
     * Built on first use by _queryPage_Contacts and reused afterwards; its creation is guarded by
     * synchronizing on this DAO.
     */
    private Query<Contact> page_ContactsQuery;

    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table exists; without it, SQLite
        // raises an error on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID as INTEGER PRIMARY KEY is SQLite's row id alias, which is why updateKeyAfterInsert
        // can copy the row id into guid.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'NAME' TEXT," + // 1: name
                "'TEXT' TEXT," + // 2: text
                "'ADDRESS' TEXT," + // 3: address
                "'TEL1' TEXT," + // 4: tel1
                "'TEL2' TEXT," + // 5: tel2
                "'WEB1' TEXT," + // 6: web1
                "'WEB2' TEXT," + // 7: web2
                "'EMAIL1' TEXT," + // 8: email1
                "'EMAIL2' TEXT," + // 9: email2
                "'CONTACT_PAGE_GUID' INTEGER);"); // 10: contactPageGuid
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The statement is reused between entities, so old bindings are cleared first; a null
        // field is then simply left unbound and stored as NULL.
        stmt.clearBindings();
 
        // A null guid leaves column 1 NULL, and SQLite then assigns a new row id on insert.
        Long guid = entity.getGuid();
        if (guid != null) {
            // Bind indexes are one-based, so each is the Property ordinal plus one, e.g. name at
            // ordinal 1 binds at 2.
            stmt.bindLong(1, guid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
 
        String tel1 = entity.getTel1();
        if (tel1 != null) {
            stmt.bindString(5, tel1);
        }
 
        String tel2 = entity.getTel2();
        if (tel2 != null) {
            stmt.bindString(6, tel2);
        }
 
        String web1 = entity.getWeb1();
        if (web1 != null) {
            stmt.bindString(7, web1);
        }
 
        String web2 = entity.getWeb2();
        if (web2 != null) {
            stmt.bindString(8, web2);
        }
 
        String email1 = entity.getEmail1();
        if (email1 != null) {
            stmt.bindString(9, email1);
        }
 
        String email2 = entity.getEmail2();
        if (email2 != null) {
            stmt.bindString(10, email2);
        }
 
        Long contactPageGuid = entity.getContactPageGuid();
        if (contactPageGuid != null) {
            stmt.bindLong(11, contactPageGuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, found at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Columns are read starting at offset, e.g. with offset 3 name comes from column 4; each
        // column is null-checked so SQL NULL becomes a Java null rather than 0 or an empty value.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tel1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tel2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // web1
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // web2
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // email1
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email2
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // contactPageGuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructing
        // readEntity.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTel1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTel2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWeb1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeb2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContactPageGuid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // After an insert the assigned row id becomes the entity's guid, e.g. a Contact inserted
        // with guid null and given row 17 ends with guid 17.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True allows rows of this table to be updated through the DAO.
        return true;
    }
    
    /** Internal query to resolve the "contacts" to-many relationship of Page. */
    public List<Contact> _queryPage_Contacts(Long contactPageGuid) {
        // Only building the shared query is locked; forCurrentThread then gives each thread its
        // own query object, so setting the parameter doesn't disturb other threads.
        synchronized (this) {
            if (page_ContactsQuery == null) {
                QueryBuilder<Contact> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ContactPageGuid.eq(null));
                page_ContactsQuery = queryBuilder.build();
            }
        }
        Query<Contact> query = page_ContactsQuery.forCurrentThread();
        // Parameter 0 is the value of the CONTACT_PAGE_GUID condition, set anew on every call.
        query.setParameter(0, contactPageGuid);
        // list() runs the query at once and returns the matching rows as Contact objects.
        return query.list();
    }

    /**
     * The cascade deletes only this row; nothing related is removed.
     */
    @Override
    public void deleteCascade(Contact object) {
        delete(object);
    }
}
