/*
 * Holds one catalogue product row with its store id, thumbnail path, four edge coordinates, a
 * point position and a type, plus two lazily loaded to-many lists. The lists come from the
 * DaoSession set through __setDaoSession. The first call of getProductDescriptions or getPhotos
 * asks that session's DAO for the rows whose owner guid equals this product's guid, then caches
 * the result. updateProperty and getProperty give name-based access to the same fields, and the
 * two lists can only be read that way.
 */
package eu.zenrelia.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

/**
 * A guide in the catalogue: store id (empty for a free guide), bounds and type, with to-many lists of its
 * descriptions and photos, loaded lazily through the DaoSession given to __setDaoSession.
 */
public class Product extends SyncObject {

    /**
     * The four edge fields and the point pair are all nullable Float values.
     */
    private String storeId;
    private String thumbnailPath;
    private Float westLongitude;
    private Float eastLongitude;
    private Float northLatitude;
    private Float southLatitude;
    private Float longitude;
    private Float latitude;
    private Short type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null means the list has not been loaded yet.
     */
    private List<ProductDescription> productDescriptions;
    private List<Photo> photos;

    public Product() {
    }

    /**
     * Only the guid is set, which is all the list getters need to query by.
     */
    public Product(Long guid) {
        this.guid = guid;
    }

    public Product(Long guid, String storeId, String thumbnailPath, Float westLongitude, Float eastLongitude, Float northLatitude, Float southLatitude, Float longitude, Float latitude, Short type) {
        this.guid = guid;
        this.storeId = storeId;
        this.thumbnailPath = thumbnailPath;
        this.westLongitude = westLongitude;
        this.eastLongitude = eastLongitude;
        this.northLatitude = northLatitude;
        this.southLatitude = southLatitude;
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Without this call, the list getters throw DaoException unless the list is already
        // cached.
        this.daoSession = daoSession;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Float getWestLongitude() {
        return westLongitude;
    }

    public void setWestLongitude(Float westLongitude) {
        this.westLongitude = westLongitude;
    }

    public Float getEastLongitude() {
        return eastLongitude;
    }

    public void setEastLongitude(Float eastLongitude) {
        this.eastLongitude = eastLongitude;
    }

    public Float getNorthLatitude() {
        return northLatitude;
    }

    public void setNorthLatitude(Float northLatitude) {
        this.northLatitude = northLatitude;
    }

    public Float getSouthLatitude() {
        return southLatitude;
    }

    public void setSouthLatitude(Float southLatitude) {
        this.southLatitude = southLatitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ProductDescription> getProductDescriptions() {
        if (productDescriptions == null) {
            // A detached product cannot load its list, so this fails fast instead of querying with
            // no DAO.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDescriptionDao targetDao = daoSession.getProductDescriptionDao();
            // The query runs outside the lock, so two threads may both query. The lock then lets
            // only the first result be stored, and every caller returns that same stored list.
            List<ProductDescription> productDescriptionsNew = targetDao._queryProduct_ProductDescriptions(guid);
            synchronized (this) {
                if(productDescriptions == null) {
                    productDescriptions = productDescriptionsNew;
                }
            }
        }
        return productDescriptions;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Photo> getPhotos() {
        // A list given to setPhotos is returned as it is, so a detached copy keeps its photos.
        if (photos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            // Lists the photos whose PHOTO_PRODUCT_GUID equals this product's guid; for example,
            // guid 9 gives every photo linked to product 9.
            List<Photo> photosNew = targetDao._queryProduct_Photos(guid);
            synchronized (this) {
                // Keeps a list stored by another thread, or by setPhotos, in the meantime rather
                // than overwriting it.
                if(photos == null) {
                    photos = photosNew;
                }
            }
        }
        return photos;
    }

    /**
     * Replaces only the cached list. Nothing is persisted.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    // KEEP METHODS - put your custom methods here

    @Override
    public void updateProperty(String property, Object value) {
        // The name must not be null, and each value is cast to its field's type. Names not listed
        // here, including the two list names, go to SyncObject.updateProperty.
        if (property.equals("storeId")) {
            storeId = (String) value;
        } else if (property.equals("thumbnailPath")) {
            thumbnailPath = (String) value;
        } else if (property.equals("westLongitude")) {
            westLongitude = (Float) value;
        } else if (property.equals("eastLongitude")) {
            eastLongitude = (Float) value;
        } else if (property.equals("northLatitude")) {
            northLatitude = (Float) value;
        } else if (property.equals("southLatitude")) {
            southLatitude = (Float) value;
        } else if (property.equals("longitude")) {
            longitude = (Float) value;
        } else if (property.equals("latitude")) {
            latitude = (Float) value;
        } else if (property.equals("type")) {
            type = (Short) value;
        } else {
            super.updateProperty(property, value);
        }
    }

    @Override
    public Object getProperty(String property) {
        // Plain fields are returned as stored. "productDescriptions" and "photos" go through the
        // lazy getters, so asking for them may query the database, or throw DaoException on a
        // detached product.
        if (property.equals("storeId")) {
            return storeId;
        } else if (property.equals("thumbnailPath")) {
            return thumbnailPath;
        } else if (property.equals("westLongitude")) {
            return westLongitude;
        } else if (property.equals("eastLongitude")) {
            return eastLongitude;
        } else if (property.equals("northLatitude")) {
            return northLatitude;
        } else if (property.equals("southLatitude")) {
            return southLatitude;
        } else if (property.equals("longitude")) {
            return longitude;
        } else if (property.equals("latitude")) {
            return latitude;
        } else if (property.equals("type")) {
            return type;
        } else if (property.equals("productDescriptions")) {
            return getProductDescriptions();
        } else if (property.equals("photos")) {
            return getPhotos();
        } else {
            return super.getProperty(property);
        }
    }

    // KEEP METHODS END

}
