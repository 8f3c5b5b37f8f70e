/*
 * Binds the ten entity DAO classes to one SQLite database at schema version 13 and opens
 * DaoSession objects over them. The constructor registers each DAO class, so AbstractDaoMaster
 * fills the shared daoConfigMap. Each newSession call then hands that map to a fresh DaoSession,
 * which clones the configs it uses.
 */
package eu.zenrelia.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 13): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Must equal the version DB.AssetOpenHelper opens the shipped databases with.
     */
    public static final int SCHEMA_VERSION = 13;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ProductDao.class);
        registerDaoClass(ProductDescriptionDao.class);
        registerDaoClass(ProductInfoDao.class);
        registerDaoClass(PageDao.class);
        registerDaoClass(PagePageDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ContentDao.class);
        registerDaoClass(SettingsDao.class);
        registerDaoClass(TileSizeDao.class);
    }
    
    /**
     * Defaults to a session-wide identity scope, so a row loaded twice within one session yields
     * the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
