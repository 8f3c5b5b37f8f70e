package eu.zenrelia.billing;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.entity.ContactDao;
import eu.zenrelia.entity.DaoSession;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.PageDao;
import eu.zenrelia.entity.PagePage;
import eu.zenrelia.entity.PagePageDao;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.entity.PhotoDao;
import eu.zenrelia.util.DB;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.taltevik.StorageHelper;

/**
 * Removes from the read-write database, and from the storage, what a product download or the
 * user brought there: pages with their links, photos, contacts and files.
 */
public final class ProductRemover {

    private ProductRemover() {
    }

    /**
     * Deletes the product's pages (its product page and every page below it), the product's own
     * photos, their files, and then the product's offline maps. progress, if not null, hears the
     * percent done.
     */
    public static void deleteProduct(long productGuid, Progress progress) {
        DaoSession session = DB.createSessionRW();
        Set<Long> pageGuids = new LinkedHashSet<Long>();
        for (Page page : session.getPageDao().queryBuilder().where(PageDao.Properties.PageProductGuid.eq(productGuid)).list()) {
            collectPages(session, page.getGuid(), pageGuids);
        }
        int done = 0;
        for (Long pageGuid : pageGuids) {
            deletePage(session, pageGuid);
            done++;
            if (progress != null) {
                progress.deleting(100 * done / pageGuids.size());
            }
        }
        PhotoDao photoDao = session.getPhotoDao();
        deletePhotos(photoDao, photoDao.queryBuilder().where(PhotoDao.Properties.PhotoProductGuid.eq(productGuid)).list());
        ZenreLia.App.getMapOfflineManager().deleteOfflineMapsForProduct(productGuid);
    }

    /**
     * Deletes one page with its files, photos, contacts and the links to and from it.
     */
    public static void deletePage(long pageGuid) {
        deletePage(DB.createSessionRW(), pageGuid);
    }

    /**
     * Deletes the page's own files (GPX, thumbnail) and its photos with their files; the page
     * itself stays.
     */
    public static void deletePageFiles(Page page) {
        deleteFile(page.getGpxPath());
        deleteFile(page.getThumbnailPath());
        PhotoDao photoDao = DB.createSessionRW().getPhotoDao();
        deletePhotos(photoDao, photoDao.queryBuilder().where(PhotoDao.Properties.PhotoPageGuid.eq(page.getGuid())).list());
    }

    private static void collectPages(DaoSession session, Long pageGuid, Set<Long> pageGuids) {
        if (pageGuids.add(pageGuid)) {
            for (PagePage link : session.getPagePageDao().queryBuilder().where(PagePageDao.Properties.PagePageParentGuid.eq(pageGuid)).list()) {
                collectPages(session, link.getPagePageChildGuid(), pageGuids);
            }
        }
    }

    private static void deletePage(DaoSession session, Long pageGuid) {
        Page page = session.getPageDao().load(pageGuid);
        if (page != null) {
            deletePageFiles(page);
            session.getContactDao().queryBuilder().where(ContactDao.Properties.ContactPageGuid.eq(pageGuid))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            PagePageDao pagePageDao = session.getPagePageDao();
            pagePageDao.queryBuilder().whereOr(PagePageDao.Properties.PagePageParentGuid.eq(pageGuid), PagePageDao.Properties.PagePageChildGuid.eq(pageGuid))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            session.getPageDao().delete(page);
        }
    }

    private static void deletePhotos(PhotoDao photoDao, List<Photo> photos) {
        for (Photo photo : photos) {
            deleteFile(photo.getPath());
        }
        photoDao.deleteInTx(photos);
    }

    private static void deleteFile(String name) {
        File file = StorageHelper.getInstance().findFile(name);
        if (file != null) {
            file.delete();
        }
    }
}
