// Stand-in for the maker's cz.eternal library: the importer's entity store over a greenDAO session.
package cz.eternal.http;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;

import org.taltevik.ObjectContext;
import org.taltevik.ObjectFactory;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

public class ObjectContextImpl implements ObjectContext {

    private final AbstractDaoSession session;
    private final ObjectFactory factory;

    public ObjectContextImpl(AbstractDaoSession session, ObjectFactory factory) {
        this.session = session;
        this.factory = factory;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SyncObject loadEntity(String entityName, Long guid) {
        AbstractDao dao = session.getDao(factory.resolveClass(entityName));
        return (SyncObject) dao.load(guid);
    }

    @Override
    public void persistEntity(SyncObject entity) {
        session.insertOrReplace(entity);
    }

    @Override
    public void deleteRelation(RelationObject relation) {
        session.delete(relation);
    }

    @Override
    public void runInTransaction(Runnable runnable) {
        session.runInTx(runnable);
    }
}
