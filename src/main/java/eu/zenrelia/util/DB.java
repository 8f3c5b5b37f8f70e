/*
 * Opens two SQLite databases shipped as app assets and wraps each in its own greenDAO DaoMaster: a
 * read-only content store (ro.db) and a writable user store (rw.db). The static helpers get the
 * single instance through ZenreLia.App.getDB() and open a new session on every call, so no entity
 * cache is shared between calls. Product and content queries read ro only. Product info and the
 * user's pages and tracks are read and written in rw. Page and photo lookups try rw first and fall
 * back to ro. Language filtering uses the codes of the languages chosen in the app preferences.
 */
package eu.zenrelia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.entity.Content;
import eu.zenrelia.entity.ContentDao;
import eu.zenrelia.entity.DaoMaster;
import eu.zenrelia.entity.DaoSession;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.PageDao;
import eu.zenrelia.entity.PagePage;
import eu.zenrelia.entity.PagePageDao;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.entity.PhotoDao;
import eu.zenrelia.entity.Product;
import eu.zenrelia.entity.ProductDao;
import eu.zenrelia.entity.ProductDescription;
import eu.zenrelia.entity.ProductDescriptionDao;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.entity.ProductInfoDao;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.ProductPhase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DB {

	private static final String TAG = DB.class.getSimpleName();

	public static final String DB_NAME_RO = "ro.db";
	/**
	 * The ro handle and its DaoMaster are set once in the constructor and serve every RO session.
	 */
	private SQLiteDatabase dbRO;
	private DaoMaster daoMasterRO;

	public static final String DB_NAME_RW = "rw.db";
	private SQLiteDatabase dbRW;
	private DaoMaster daoMasterRW;

	/**
	 * Open assets DB
	 */
	public DB(Context context) {

		// Both helpers take the application context from ZenreLia.App. The ro helper is set for
		// forced upgrade in AssetOpenHelper, so opening it can recopy the file from assets.
		AssetOpenHelper helperRO = new AssetOpenHelper(ZenreLia.App.getContext(), DB_NAME_RO);
		dbRO = helperRO.getReadableDatabase();
		daoMasterRO = new DaoMaster(dbRO);

		AssetOpenHelper helperRW = new AssetOpenHelper(ZenreLia.App.getContext(), DB_NAME_RW);
		// Opened writable because product info and the user's pages are inserted and updated
		// through this handle.
		dbRW = helperRW.getWritableDatabase();
		daoMasterRW = new DaoMaster(dbRW);
	}

	public DaoSession newSessionRO() {
		return daoMasterRO.newSession();
	}

	public DaoSession newSessionRW() {
		DaoSession result = daoMasterRW.newSession();
		return result;
	}
	/**
	 * Deletes Product rows in rw only. loadAllProducts reads ro, so it still returns the same
	 * products after this call.
	 */
	public void cleanDB(){
		DaoSession session = daoMasterRW.newSession();
		ProductDao pd = session.getProductDao();
		pd.deleteAll();
	}

	// sessions

	public static DaoSession createSessionRO() {
		// Each call opens a fresh session on the shared DB instance, so entities loaded by
		// separate calls are separate objects.
		return ZenreLia.App.getDB().newSessionRO();
	}

	public static DaoSession createSessionRW() {
		return ZenreLia.App.getDB().newSessionRW();
	}

	// Products

	public static Set<Product> loadAllProducts() {
		Set<Product> list = new HashSet<Product>();
		DaoSession session = createSessionRO();
		ProductDao dao = session.getProductDao();
		List<Product> result = dao.loadAll();
		list.addAll(result);
		return list;
	}

	/**
	 * Collects the guids of products that have a named description in a preferred language, then
	 * loads those products in a single IN query. A product described in two preferred languages is
	 * loaded once, because its guid goes into a Set.
	 */
	public static Set<Product> loadProductsByPrefLanguages() {
		// result
		Set<Product> list = new HashSet<Product>();

		// session
		DaoSession session = createSessionRO();
		ProductDescriptionDao dao = session.getProductDescriptionDao();

		// languages
		Set<Short> langCodes = getPreferedLanguageCodes();

		// query
		QueryBuilder<ProductDescription> qb = dao.queryBuilder();
		// A description whose Name is null does not make its product visible, even if its language
		// matches.
		qb.where(qb.and(ProductDescriptionDao.Properties.LanguageId.in(langCodes),
				ProductDescriptionDao.Properties.Name.isNotNull()));

		// product guids;
		Set<Long> guids = new HashSet<Long>();
		for (ProductDescription pd : qb.list()) {
			guids.add(pd.getProductDescriptionProductGuid());
		}

		// load products by guids
		list.addAll(loadProducts(guids));

		return list;
	}

	public static Set<Product> loadProducts(Set<Long> guids) {
		DaoSession session = createSessionRO();
		ProductDao dao = session.getProductDao();
		QueryBuilder<Product> qb = dao.queryBuilder();
		// Reads ro only. The result is a Set, so the caller gets no ordering.
		qb.where(ProductDao.Properties.Guid.in(guids));
		return new HashSet<Product>(qb.list());
	}

	public static Product loadProduct(Long productGuid) {
		Product product = null;
		// A null guid returns null without opening a session.
		if (productGuid != null) {
			DaoSession session = createSessionRO();
			ProductDao dao = session.getProductDao();
			product = dao.load(productGuid);
		}
		return product;
	}

	public static Set<Product> searchProducts(String searchText) {
		DaoSession session = createSessionRO();

		ProductDescriptionDao pdDao = session.getProductDescriptionDao();
		Set<Short> langCodes = getPreferedLanguageCodes();

		QueryBuilder<ProductDescription> qb = pdDao.queryBuilder();
		// searchText is placed between % signs as given, so any % or _ in it also act as
		// wildcards. SQLite LIKE ignores ASCII case, so "ber" matches a SearchIndex containing
		// "Berlin".
		qb.where(qb.and(ProductDescriptionDao.Properties.LanguageId.in(langCodes),
				ProductDescriptionDao.Properties.SearchIndex.like("%" + searchText + "%")));

		Set<Long> productGuids = new HashSet<Long>();
		for (ProductDescription resultPD : qb.list()) {
			productGuids.add(resultPD.getProductDescriptionProductGuid());
		}

		// A product matched by descriptions in several languages appears once, because the guids
		// are collected in a Set.
		return loadProducts(productGuids);

	}

	// preferred languages

	private static Set<Short> getPreferedLanguageCodes() {
		Set<Short> langCodes = new HashSet<Short>();
		for (Language l : ZenreLia.App.getPreferences().getLanguages()) {
			// The code is cast to short to match the type of the LanguageId values in the IN
			// clauses.
			langCodes.add((short) l.getCode());
		}
		return langCodes;
	}

	// MyPoi objects

	public static List<Page> searchPages(String searchText) {
		List<Page> pages = new ArrayList<>();

		// The imported and custom POI types are always searched.
		Set<Short> typeIds = new HashSet<>();
		typeIds.add(PageType.STANDARD_POI_IMPORTED.getCode());
		typeIds.add(PageType.CUSTOM_TEXT_POI.getCode());
		typeIds.add(PageType.CUSTOM_PHOTO_POI.getCode());
		typeIds.add(PageType.MAP_POI_IMPORTED.getCode());

		// STANDARD_POI pages join only for a non-empty search, so an empty text lists only the
		// user's own and imported POIs. searchText must be non-null, since equals is called on it.
		if(!searchText.equals(""))
			typeIds.add(PageType.STANDARD_POI.getCode());

		Set<Short> langIds = getPreferedLanguageCodes();

		// Pages are searched in rw only.
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		List<Page> standardPagesNative = search(dao, searchText, langIds, typeIds);
		pages.addAll(standardPagesNative);

		return pages;
	}

	private static List<Page> search(PageDao pageDao, String searchText, Set<Short> langIds, Set<Short> typeIds) {
		QueryBuilder<Page> qb = pageDao.queryBuilder();
		// Every condition must hold. The index must contain the text, the type must be in the set,
		// and the language must be preferred or unset (null), so language-neutral pages always
		// pass that test. Latitude, longitude and name must all be present. With "" the pattern is
		// "%%", which matches any non-null index.
		qb.where(qb.and(PageDao.Properties.SearchIndex.like("%" + searchText + "%"), PageDao.Properties.Type.in(typeIds),
				qb.or(PageDao.Properties.LanguageId.in(langIds), PageDao.Properties.LanguageId.isNull()),
				PageDao.Properties.Latitude.isNotNull(), PageDao.Properties.Longitude.isNotNull(),
				PageDao.Properties.Name.isNotNull()));
		return qb.list();
	}

	/**
	 * Merges the product's own photos with the photos of the product's page and all of that page's
	 * descendants. Product photos come first, then the page tree, depth first.
	 */
	public static List<Photo> loadPhotos(Long productGuid) {
		List<Photo> photos = new ArrayList<>();

		if (productGuid != null) {
			DaoSession sessionRO = ZenreLia.App.getDB().newSessionRO();
			DaoSession sessionRW = ZenreLia.App.getDB().newSessionRW();

			// The rw copy of the product wins. The ro copy is read only when rw has no row for
			// this guid.
			Product product = sessionRW.getProductDao().load(productGuid);
			if (product == null) {
				product = sessionRO.getProductDao().load(productGuid);
			}
			if (product != null) {
				photos.addAll(product.getPhotos());
			}

			// The page is chosen by preferred language in rw. The ro pages are consulted only if
			// rw yields none.
			Page page = loadProductPage(productGuid, sessionRW.getPageDao());
			if (page == null) {
				page = loadProductPage(productGuid, sessionRO.getPageDao());
			}
			addPhoto(page, photos);
		}

		return photos;
	}

	/**
	 * Unlike loadPhotos, rw and ro results are not merged. Any photo in rw hides every ro photo of
	 * that product. For a non-null guid the returned list is the query's own list, not the initial
	 * empty one.
	 */
	public static List<Photo> loadProductPhotos(Long productGuid) {
		List<Photo> photos = new ArrayList<>();

		if (productGuid != null) {

			// query
			DaoSession sessionRW = ZenreLia.App.getDB().newSessionRW();
			PhotoDao dao = sessionRW.getPhotoDao();
			QueryBuilder<Photo> qb = dao.queryBuilder();
			qb.where(PhotoDao.Properties.PhotoProductGuid.eq(productGuid));
			photos = qb.list();

			// no photos found in RW -> search in RO
			if (photos.isEmpty()) {
				DaoSession sessionRO = ZenreLia.App.getDB().newSessionRO();
				PhotoDao daoRO = sessionRO.getPhotoDao();
				QueryBuilder<Photo> qbRO = daoRO.queryBuilder();
				qbRO.where(PhotoDao.Properties.PhotoProductGuid.eq(productGuid));
				photos = qbRO.list();
			}
		}

		return photos;
	}

	public static Photo loadPhoto(Long photoGuid) {
		Photo photo = null;

		if (photoGuid != null) {

			DaoSession sessionRO = ZenreLia.App.getDB().newSessionRO();
			DaoSession sessionRW = ZenreLia.App.getDB().newSessionRW();

			// search in RW
			photo = sessionRW.getPhotoDao().load(photoGuid);

			// search in RO
			if (photo == null) {
				photo = sessionRO.getPhotoDao().load(photoGuid);
			}

		}

		return photo;
	}

	/**
	 * Adds the page's own photos, then recurses into each child page, giving a depth-first order.
	 * A null page adds nothing.
	 */
	private static void addPhoto(Page page, List<Photo> photos) {
		if (page != null) {
			photos.addAll(page.getPhotos());

			if (page.getChildren() != null) {
				for (PagePage pp : page.getChildren()) {
					addPhoto(pp.getChild(), photos);
				}
			}
		}
	}

	/**
	 * Maps store ids to product guids, seeded with one fixed store id mapped to guid 1. Guid 1 is
	 * also the guid loadPremiumProductInfo loads. Products without a store id are skipped, and a
	 * product carrying the seeded id would overwrite its entry.
	 */
	public static Map<String, Long> mapProductIdsByStoreIds() {
		Map<String, Long> map = new HashMap<>();
		map.put("eu.zenrelia.guides.one_year_remove_ads_1_1", 1L);
		for (Product p : loadAllProducts()) {
			if (StringUtils.isNotEmpty(p.getStoreId())) {
				map.put(p.getStoreId(), p.getGuid());
			}
		}
		return map;
	}

	public static List<ProductInfo> listPurchasedProducts() {
		DaoSession session = createSessionRW();
		ProductInfoDao dao = session.getProductInfoDao();
		QueryBuilder<ProductInfo> qb = dao.queryBuilder();
		// DOWNLOADED rows count as purchased too, so this list is a superset of
		// listDownloadedProducts.
		qb.where(ProductInfoDao.Properties.Phase.in(ProductPhase.DOWNLOADED, ProductPhase.PURCHASED));
		return qb.list();
	}

	public static List<ProductInfo> listDownloadedProducts() {
		DaoSession session = createSessionRW();
		ProductInfoDao dao = session.getProductInfoDao();
		QueryBuilder<ProductInfo> qb = dao.queryBuilder();
		qb.where(ProductInfoDao.Properties.Phase.in(ProductPhase.DOWNLOADED));
		return qb.list();
	}

	// ProductInfo, Guide

	public static List<ProductInfo> listProductInfos(Set<Long> productGuids) {
		DaoSession session = createSessionRW();
		ProductInfoDao dao = session.getProductInfoDao();
		QueryBuilder<ProductInfo> qb = dao.queryBuilder();
		qb.where(ProductInfoDao.Properties.Guid.in(productGuids));
		return qb.list();
	}

	public static Content loadContent() {
		DaoSession session = createSessionRO();
		ContentDao dao = session.getContentDao();
		// The content record is the single row with key 1 in ro. The result is null when that row
		// is absent.
		return dao.load(1L);
	}

	public static ProductInfo loadPremiumProductInfo() {
		// Guid 1 stands for the premium product, the same guid seeded in mapProductIdsByStoreIds.
		return loadProductInfo(1L);
	}

	public static ProductInfo loadProductInfo(Long productGuid) {
		// A null guid returns null without opening a session. Otherwise the rw lookup may create
		// the row.
		if (productGuid != null) {
			DaoSession session = createSessionRW();
			ProductInfoDao dao = session.getProductInfoDao();
			return loadProductInfo(productGuid, dao);
		}
		return null;
	}

	/**
	 * Load-or-create. For example, if guid 7 has no row, a row {guid 7, FORSALE} is inserted and
	 * read back, so the caller always gets a row for a non-null guid. An existing row with a null
	 * phase gets FORSALE only in memory. That value is not written unless the caller saves it.
	 */
	public static ProductInfo loadProductInfo(Long productGuid, ProductInfoDao dao) {
		ProductInfo pi = null;
		if (productGuid != null) {
			pi = dao.load(productGuid);

			if (pi == null) {
				ProductInfo newPI = new ProductInfo();
				newPI.setGuid(productGuid);
				newPI.setPhase(ProductPhase.FORSALE.getCode());
				dao.insert(newPI);
				pi = dao.load(productGuid);
			} else if (pi.getPhase() == null) {
				pi.setPhase(ProductPhase.FORSALE.getCode());
			}

		}
		return pi;
	}

	public static void saveProductInfo(ProductInfo productInfo) {
		DaoSession session = createSessionRW();
		ProductInfoDao dao = session.getProductInfoDao();
		Long guid = productInfo.getGuid();
		// A null guid means the row is new, so it is inserted. Otherwise the existing row is
		// updated by its guid.
		if (guid == null) {
			dao.insert(productInfo);
		} else {
			dao.update(productInfo);
		}
	}

	// my pages

	public static void savePage(Page page) {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		Long guid = page.getGuid();
		// Uses the same insert-or-update rule as saveProductInfo. Insert is chosen only when the
		// page has no guid yet.
		if (guid == null) {
			dao.insert(page);
		} else {
			dao.update(page);
		}
	}

	public static List<Page> listMyTracks() {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		QueryBuilder<Page> qb = dao.queryBuilder();
		// Covers the four custom track types. The same set appears in listMyTracksWithNullServerId
		// and tracksWithServerIdToDelete.
		qb.where(PageDao.Properties.Type.in(PageType.TRACK_CUSTOM.getCode(), PageType.TRACK_CUSTOM_BIKE.getCode(),
				PageType.TRACK_CUSTOM_CAR.getCode(), PageType.TRACK_CUSTOM_WALK.getCode()));
		return qb.list();
	}

	public static List<Page> listPages(List<Long> pageGuids) {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		QueryBuilder<Page> qb = dao.queryBuilder();
		// Looks in rw only, unlike loadPage. The order follows the query, not pageGuids.
		qb.where(PageDao.Properties.Guid.in(pageGuids));
		return qb.list();
	}

	public static List<Page> listMyPois() {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		QueryBuilder<Page> qb = dao.queryBuilder();
		// Uses the same types as searchPages without STANDARD_POI, with no text, language or
		// coordinate filter.
		qb.where(PageDao.Properties.Type.in(PageType.CUSTOM_TEXT_POI.getCode(), PageType.CUSTOM_PHOTO_POI.getCode(),
                PageType.MAP_POI_IMPORTED.getCode(), PageType.STANDARD_POI_IMPORTED.getCode()));
		return qb.list();
	}

	public static List<Page> listMyTracksWithNullServerId() {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		QueryBuilder<Page> qb = dao.queryBuilder();
		// Successive where calls on one builder are combined with AND, so this selects tracks
		// without a server id.
		qb.where(PageDao.Properties.ServerId.isNull());
		qb.where(PageDao.Properties.Type.in(PageType.TRACK_CUSTOM.getCode(), PageType.TRACK_CUSTOM_BIKE.getCode(),
				PageType.TRACK_CUSTOM_CAR.getCode(), PageType.TRACK_CUSTOM_WALK.getCode()));
		return qb.list();
	}

	/**
	 * Selects tracks that carry a server id absent from serverIds, for example server ids 3 and 5
	 * stored locally with serverIds [3] give the track with id 5.
	 */
	public static List<Page> tracksWithServerIdToDelete(List<Long> serverIds) {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		QueryBuilder<Page> qb = dao.queryBuilder();
		qb.where(PageDao.Properties.ServerId.isNotNull());
		qb.where(PageDao.Properties.ServerId.notIn(serverIds));
		qb.where(PageDao.Properties.Type.in(PageType.TRACK_CUSTOM.getCode(), PageType.TRACK_CUSTOM_BIKE.getCode(),
				PageType.TRACK_CUSTOM_CAR.getCode(), PageType.TRACK_CUSTOM_WALK.getCode()));
		return qb.list();
	}

	public static Page loadPage(Long pageGuid) {
		Page page = null;

		// A null guid returns null. Otherwise rw is checked first, and ro only when rw has no row.
		if (pageGuid != null) {
			DaoSession sessionRW = ZenreLia.App.getDB().newSessionRW();
			page = sessionRW.getPageDao().load(pageGuid);

			if (page == null) {
				DaoSession sessionRO = ZenreLia.App.getDB().newSessionRO();
				page = sessionRO.getPageDao().load(pageGuid);
			}
		}

		return page;
	}

	public static Page loadMyPageByServerId(Long serverId) {
		DaoSession session = createSessionRW();
		PageDao dao = session.getPageDao();
		QueryBuilder<Page> qb = dao.queryBuilder();
		qb.where(PageDao.Properties.ServerId.eq(serverId));
		List<Page> pages = qb.list();
		// Any page type matches. When several pages share the server id, only the first in query
		// order is returned.
		if (pages.isEmpty()) {
			return null;
		}
		return pages.get(0);
	}

	public static Page loadProductPageRO(Long productGuid) {
		return loadProductPage(productGuid, ZenreLia.App.getDB().newSessionRO().getPageDao());
	}

	private static Page loadProductPage(Long productGuid, PageDao pageDao) {
		if (productGuid != null) {
			// query
			QueryBuilder<Page> qb = pageDao.queryBuilder();
			// Loads every page of the product. Products.selectByPreferredLanguage then picks the
			// one that is returned.
			qb.where(PageDao.Properties.PageProductGuid.in(productGuid));

			// page selection
			Page standardPageSelected = Products.selectByPreferredLanguage(qb.list());
			return standardPageSelected;
		}
		return null;
	}

	public static Map<Long, Page> loadProductPagesFromRW(Set<Long> productGuids) {
		Map<Long, Page> result = new HashMap<Long, Page>();

		DaoSession sessionRW = ZenreLia.App.getDB().newSessionRW();

		// A null set gives an empty map. When several pages share a product guid, the last one in
		// query order overwrites the earlier ones.
		if (productGuids != null) {
			PageDao pageDao = sessionRW.getPageDao();
			QueryBuilder<Page> qb = pageDao.queryBuilder();
			qb.where(PageDao.Properties.PageProductGuid.in(productGuids));
			for (Page page : qb.list()) {
				result.put(page.getPageProductGuid(), page);
			}
		}

		return result;
	}

	/**
	 * Climbs from the page through its parents until a page carries a product guid. For example,
	 * page 5 without a product whose parent 3 has product 42 gives 42. The result is null if the
	 * top is reached without one.
	 */
	public static Long loadProductGuidByPageGuid(Long pageGuid) {
		if (pageGuid != null) {

			DaoSession sessionRW = DB.createSessionRW();
			PageDao pageDao = sessionRW.getPageDao();
			PagePageDao pagePageDao = sessionRW.getPagePageDao();

			Page page = pageDao.load(pageGuid);
			// The DAOs are swapped to ro together, so the whole parent walk stays in the database
			// where the start page was found.
			if (page == null) {
				DaoSession sessionRO = DB.createSessionRO();
				pageDao = sessionRO.getPageDao();
				pagePageDao = sessionRO.getPagePageDao();
				page = pageDao.load(pageGuid);
			}

			while (page != null) {
				if (page.getPageProductGuid() != null) {
					return page.getPageProductGuid();
				}

				Page parent = loadParentPage(pagePageDao, page);
				page = parent;
			}
		}
		return null;
	}

	/**
	 * limit(1) follows a single parent link, so a page with several parents is traced through
	 * whichever link the query returns first.
	 */
	private static Page loadParentPage(PagePageDao dao, Page page) {
		if (page != null) {
			QueryBuilder<PagePage> qb = dao.queryBuilder();
			qb.where(PagePageDao.Properties.PagePageChildGuid.in(page.getGuid()));
			qb.limit(1);
			List<PagePage> list = qb.list();
			if (EmptinessChecker.isNotEmpty(list)) {
				PagePage pp = list.get(0);
				return pp.getParent();
			}
		}
		return null;
	}

	/**
	 * Open db & perform migration
	 */
	public static class AssetOpenHelper extends SQLiteAssetHelper {

		/**
		 * Passes SCHEMA_VERSION as the expected version. The name test ignores case.
		 */
		public AssetOpenHelper(Context context, String dbName) {
			super(context, dbName, null, DaoMaster.SCHEMA_VERSION);

			if (DB_NAME_RO.equalsIgnoreCase(dbName)) {
				Log.i("greenDAO", "SETTING FORCE UPGRADE name=" + dbName);
				// For ro, SQLiteAssetHelper recopies the asset file when the stored version is
				// older, instead of running onUpgrade.
				setForcedUpgrade(DaoMaster.SCHEMA_VERSION);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
			// Runs for rw, which is not force-upgraded. From version 12 both columns are added.
			// From 13 or later nothing changes here.
			if (oldVersion < 13) {
				db.execSQL("ALTER TABLE PAGE ADD COLUMN 'UPDATE_TIMESTAMP' INTEGER;");
				db.execSQL("ALTER TABLE PAGE ADD COLUMN 'SERVER_ID' TEXT;");
			}
		}


	}
}
