/*
 * Stores one link between two Page rows, a parent and a child, kept as the foreign keys
 * pagePageParentGuid and pagePageChildGuid, plus a sortIndex exposed through Sortable. The parent
 * and child objects load lazily through the session's PageDao and are cached with the key they
 * were loaded for, so changing a foreign key makes the next getter reload. The lazy loads and the
 * delete, update and refresh calls need a session set through __setDaoSession. getProperty and
 * updateProperty give name-based access to the four stored columns and pass every other name to
 * SyncObject.
 */
package eu.zenrelia.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

public class PagePage extends SyncObject  implements Sortable {

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PagePageDao myDao;

    private Long id;
    private Long sortIndex;
    private Long pagePageChildGuid;
    private Long pagePageParentGuid;
    private Page parent;
    /**
     * The key the cached parent was loaded or set for; getParent reloads whenever it is null or
     * differs from pagePageParentGuid.
     */
    private Long parent__resolvedKey;

    private Page child;
    private Long child__resolvedKey;

    public PagePage() {
    }

    public PagePage(Long id) {
        this.id = id;
    }

    public PagePage(Long id, Long sortIndex, Long pagePageChildGuid, Long pagePageParentGuid) {
        this.id = id;
        this.sortIndex = sortIndex;
        this.pagePageChildGuid = pagePageChildGuid;
        this.pagePageParentGuid = pagePageParentGuid;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, and the DAO-backed methods
        // then throw DaoException.
        myDao = daoSession != null ? daoSession.getPagePageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Long getPagePageChildGuid() {
        return pagePageChildGuid;
    }

    public void setPagePageChildGuid(Long pagePageChildGuid) {
        this.pagePageChildGuid = pagePageChildGuid;
    }

    public Long getPagePageParentGuid() {
        return pagePageParentGuid;
    }

    public void setPagePageParentGuid(Long pagePageParentGuid) {
        this.pagePageParentGuid = pagePageParentGuid;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Page getParent() {
        Long __key = this.pagePageParentGuid;
        // With a null foreign key the resolved key also stays null, so each call goes back to
        // PageDao instead of using the cache.
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PageDao targetDao = daoSession.getPageDao();
            // The load runs outside the lock; only storing the object together with its key is
            // synchronized, so the pair is written as one step.
            Page parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
            	parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    public void setParent(Page parent) {
        synchronized (this) {
            this.parent = parent;
            // Keeps the foreign key and the resolved key in step with the object, so the next
            // getParent returns it without a load; setting a Page whose guid is 7 stores 7 in
            // both.
            pagePageParentGuid = parent == null ? null : parent.getGuid();
            parent__resolvedKey = pagePageParentGuid;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Page getChild() {
        Long __key = this.pagePageChildGuid;
        // Same caching rule as getParent, applied to pagePageChildGuid and child__resolvedKey.
        if (child__resolvedKey == null || !child__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PageDao targetDao = daoSession.getPageDao();
            Page childNew = targetDao.load(__key);
            synchronized (this) {
                child = childNew;
            	child__resolvedKey = __key;
            }
        }
        return child;
    }

    public void setChild(Page child) {
        synchronized (this) {
            this.child = child;
            // Mirrors setParent for the child side, so getChild returns this object without a
            // load.
            pagePageChildGuid = child == null ? null : child.getGuid();
            child__resolvedKey = pagePageChildGuid;
        }
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity that was never attached, or was
        // detached, throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    
    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Delegates to PagePageDao.deleteCascade, whose behaviour is defined there rather than
        // here.
        myDao.deleteCascade(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String name, Object value) {
    	// The cast throws ClassCastException unless value is a Long or null. Changing a foreign
    	// key here leaves the resolved key untouched, so the next getParent or getChild sees the
    	// mismatch and reloads.
    	if (name.equals("id")) { id = (Long)value; }
    	else if (name.equals("sortIndex")) { sortIndex = (Long)value; }
    	else if (name.equals("pagePageChildGuid")) { pagePageChildGuid = (Long)value; }
    	else if (name.equals("pagePageParentGuid")) { pagePageParentGuid = (Long)value; }
    	else { super.updateProperty(name, value); }
    }
    
    @Override
    public Object getProperty(String name) {
    	// Only the four stored columns are reachable by name here; the parent and child objects
    	// are not.
    	if (name.equals("id")) { return id; }
    	else if (name.equals("sortIndex")) { return sortIndex; }
    	else if (name.equals("pagePageChildGuid")) { return pagePageChildGuid; }
    	else if (name.equals("pagePageParentGuid")) { return pagePageParentGuid; }
    	else { return super.getProperty(name); }
    }

}
