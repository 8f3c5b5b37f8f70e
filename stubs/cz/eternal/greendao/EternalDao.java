// Stand-in for the maker's cz.eternal library: greenDAO DAO base whose entities can be deleted
// together with what belongs to them.
package cz.eternal.greendao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

public abstract class EternalDao<T, K> extends AbstractDao<T, K> {

    public EternalDao(DaoConfig config) {
        super(config);
    }

    public EternalDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Deletes the entity and whatever the DAO counts as belonging to it. */
    public abstract void deleteCascade(T entity);
}
