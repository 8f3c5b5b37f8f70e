/*
 * Gives one unit of work its own DAO objects for the ten entities over a shared database. For each
 * DAO, the constructor copies the DaoConfig from the DaoMaster's map and gives the copy the
 * requested identity scope. It then builds the DAO from that copy with this session and registers
 * it under its entity class. The get methods return DAOs from those fields, and entities attached
 * by some DAOs keep this session to load their relations.
 */
package eu.zenrelia.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configs, each carrying this session's identity
     * scope, so cached entities are not shared with other sessions.
     */
    private final DaoConfig productDaoConfig;
    private final DaoConfig productDescriptionDaoConfig;
    private final DaoConfig productInfoDaoConfig;
    private final DaoConfig pageDaoConfig;
    private final DaoConfig pagePageDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig contentDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig tileSizeDaoConfig;

    /**
     * Built once in the constructor and never replaced; Product loads its lists through
     * getProductDescriptionDao and getPhotoDao.
     */
    private final ProductDao productDao;
    private final ProductDescriptionDao productDescriptionDao;
    private final ProductInfoDao productInfoDao;
    private final PageDao pageDao;
    private final PagePageDao pagePageDao;
    private final PhotoDao photoDao;
    private final ContactDao contactDao;
    private final ContentDao contentDao;
    private final SettingsDao settingsDao;
    private final TileSizeDao tileSizeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope so the scope lands on this session's copy,
        // not on the map entry every other session clones from. If a DAO class is missing from the
        // map, get returns null and the clone call throws NullPointerException.
        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        productDescriptionDaoConfig = daoConfigMap.get(ProductDescriptionDao.class).clone();
        productDescriptionDaoConfig.initIdentityScope(type);

        productInfoDaoConfig = daoConfigMap.get(ProductInfoDao.class).clone();
        productInfoDaoConfig.initIdentityScope(type);

        pageDaoConfig = daoConfigMap.get(PageDao.class).clone();
        pageDaoConfig.initIdentityScope(type);

        pagePageDaoConfig = daoConfigMap.get(PagePageDao.class).clone();
        pagePageDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        contentDaoConfig = daoConfigMap.get(ContentDao.class).clone();
        contentDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        tileSizeDaoConfig = daoConfigMap.get(TileSizeDao.class).clone();
        tileSizeDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all configs are ready, because each constructor takes
        // its config and this session.
        productDao = new ProductDao(productDaoConfig, this);
        productDescriptionDao = new ProductDescriptionDao(productDescriptionDaoConfig, this);
        productInfoDao = new ProductInfoDao(productInfoDaoConfig, this);
        pageDao = new PageDao(pageDaoConfig, this);
        pagePageDao = new PagePageDao(pagePageDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        contentDao = new ContentDao(contentDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        tileSizeDao = new TileSizeDao(tileSizeDaoConfig, this);

        // Maps each entity class to its DAO, so the class-based operations inherited from
        // AbstractDaoSession find the right DAO.
        registerDao(Product.class, productDao);
        registerDao(ProductDescription.class, productDescriptionDao);
        registerDao(ProductInfo.class, productInfoDao);
        registerDao(Page.class, pageDao);
        registerDao(PagePage.class, pagePageDao);
        registerDao(Photo.class, photoDao);
        registerDao(Contact.class, contactDao);
        registerDao(Content.class, contentDao);
        registerDao(Settings.class, settingsDao);
        registerDao(TileSize.class, tileSizeDao);
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProductDescriptionDao getProductDescriptionDao() {
        return productDescriptionDao;
    }

    public ProductInfoDao getProductInfoDao() {
        return productInfoDao;
    }

    public PageDao getPageDao() {
        return pageDao;
    }

    public PagePageDao getPagePageDao() {
        return pagePageDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ContentDao getContentDao() {
        return contentDao;
    }

}
