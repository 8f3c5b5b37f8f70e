/*
 * Maps PagePage rows of the PAGE_PAGE table, which pair a child guid with a parent guid and a sort
 * index. Properties fixes each column's ordinal, and createTable, bindValues and both readEntity
 * methods follow that same order: ordinal n is bound at index n + 1 and read at offset + n. Loaded
 * entities receive this DAO's session in attachEntity, and _queryPage_Children lists the rows that
 * belong to one parent.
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
 * DAO for table "PAGE_PAGE".
*/
public class PagePageDao extends EternalDao<PagePage, Long> {

    public static final String TABLENAME = "PAGE_PAGE";

    /**
     * Properties of entity PagePage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ID is the primary key; the other three columns are plain nullable integers.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property SortIndex = new Property(1, Long.class, "sortIndex", false, "SORT_INDEX");
        public final static Property PagePageChildGuid = new Property(2, Long.class, "pagePageChildGuid", false, "PAGE_PAGE_CHILD_GUID");
        public final static Property PagePageParentGuid = new Property(3, Long.class, "pagePageParentGuid", false, "PAGE_PAGE_PARENT_GUID");
    }

    /**
     * Stays null when the one-argument constructor was used, in which case attachEntity hands
     * entities a null session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryPage_Children and reused afterwards.
     */
    private Query<PagePage> page_ChildrenQuery;

    public PagePageDao(DaoConfig config) {
        super(config);
    }
    
    public PagePageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring ID as INTEGER PRIMARY KEY makes it the SQLite rowid, which is why
        // updateKeyAfterInsert can copy the row id into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'PAGE_PAGE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SORT_INDEX' INTEGER," + // 1: sortIndex
                "'PAGE_PAGE_CHILD_GUID' INTEGER," + // 2: pagePageChildGuid
                "'PAGE_PAGE_PARENT_GUID' INTEGER);"); // 3: pagePageParentGuid
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PagePage entity) {
        // The statement may be reused across entities, so clearing it first makes every null field
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(2, sortIndex);
        }
 
        Long pagePageChildGuid = entity.getPagePageChildGuid();
        if (pagePageChildGuid != null) {
            stmt.bindLong(3, pagePageChildGuid);
        }
 
        Long pagePageParentGuid = entity.getPagePageParentGuid();
        if (pagePageParentGuid != null) {
            stmt.bindLong(4, pagePageParentGuid);
        }
    }

    @Override
    protected void attachEntity(PagePage entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session once the superclass has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is ID; a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PagePage readEntity(Cursor cursor, int offset) {
        PagePage entity = new PagePage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sortIndex
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // pagePageChildGuid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // pagePageParentGuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PagePage entity, int offset) {
        // Fills an existing object in place, in the same column order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortIndex(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPagePageChildGuid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPagePageParentGuid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PagePage entity, long rowId) {
        // In an INTEGER PRIMARY KEY table the new row id is the ID, so the entity gains its key
        // here; for example, rowId 7 sets id to 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PagePage entity) {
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
    
    /** Internal query to resolve the "children" to-many relationship of Page. */
    public List<PagePage> _queryPage_Children(Long pagePageParentGuid) {
        // The lock stops two threads from building the query at the same time. The eq(null) only
        // reserves a '=?' placeholder, which is filled below.
        synchronized (this) {
            if (page_ChildrenQuery == null) {
                QueryBuilder<PagePage> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PagePageParentGuid.eq(null));
                page_ChildrenQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting parameter 0 to the
        // parent guid does not change a query another thread is running.
        Query<PagePage> query = page_ChildrenQuery.forCurrentThread();
        query.setParameter(0, pagePageParentGuid);
        return query.list();
    }

    /**
     * The cascade deletes only this row; nothing related is removed.
     */
    @Override
    public void deleteCascade(PagePage object) {
        delete(object);
    }
}
