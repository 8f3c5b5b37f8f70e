package eu.zenrelia.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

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

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ProductDao.createTable(db, ifNotExists);
        ProductDescriptionDao.createTable(db, ifNotExists);
        ProductInfoDao.createTable(db, ifNotExists);
        PageDao.createTable(db, ifNotExists);
        PagePageDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ContentDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
        TileSizeDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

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
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
