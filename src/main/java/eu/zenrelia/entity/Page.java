/*
 * Holds one synced page record: plain nullable fields, string-keyed access to those fields, and
 * lazily loaded links to a Product, to child PagePage rows, to Photos and to Contacts. The links,
 * and the delete, update and refresh calls, need __setDaoSession to have been given a non-null
 * session first; until then they throw DaoException. The to-one link reloads whenever
 * pageProductGuid differs from the key it was last loaded with. Each to-many list is queried once
 * by guid and then cached until its reset method clears it. updateProperty and getProperty map
 * property names to fields and pass any other name to SyncObject.
 */
package eu.zenrelia.entity;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import org.taltevik.SyncObject;

/**
 * Extends SyncObject, whose guid serves as this page's id in relation queries and whose
 * updateProperty and getProperty receive every name this class does not match.
 */
public class Page extends SyncObject implements Languable {

	/**
	 * Every field uses a wrapper type, so null stands for a value never set; updateProperty and
	 * getProperty use these field names as their string keys.
	 */
	private Float altitude;
    private java.util.Date createDate;
    private Short difficulty;
    private Float distance;
    private String elevationImagePath;
    private Float goDown;
    private Float goUp;
    private String gpxPath;
    private Short languageId;
    private Float latitude;
    private Float longitude;
    private String name;
    private String text;
    private String thumbnailPath;
    private String thumbnailUrl;
    private String time;
    private String tripNumber;
    private Short type;
    private Short tripColor;
    private String searchIndex;
    private String perex;
    private Integer poiType;
    private Integer numberOfPhotos;
    private Integer numberOfPois;
    private Long updateTimestamp;
    private String serverId;
    /**
     * Guid of the linked Product; getProduct loads by this value and setProduct writes it.
     */
    private Long pageProductGuid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PageDao myDao;

    /**
     * Cached Product and the key it was loaded for; once pageProductGuid no longer equals
     * product__resolvedKey, the next getProduct reloads.
     */
    private Product productObject;
    private Long product__resolvedKey;

    /**
     * Null means not loaded yet or reset; each getter queries on null and otherwise returns the
     * cached list as it is.
     */
    private List<PagePage> children;
    private List<Photo> photos;
    private List<Contact> contacts;

    public Page() {
    }

    /**
     * Sets only the guid and leaves every field of this class null; ObjectFactoryImpl.createEntity
     * builds pages this way.
     */
    public Page(Long guid) {
        this.guid = guid;
    }

    /**
     * Fills every column field in parameter order. The session, the DAO and the relation caches
     * stay null, so the page stays detached until __setDaoSession is called.
     */
    public Page(Long guid, Float altitude, java.util.Date createDate, Short difficulty, Float distance, String elevationImagePath, Float goDown, Float goUp, String gpxPath, Short languageId, Float latitude, Float longitude, String name, String text, String thumbnailPath, String thumbnailUrl, String time, String tripNumber, Short type, Short tripColor, String searchIndex, String perex, Integer poiType, Integer numberOfPhotos, Integer numberOfPois, Long updateTimestamp, String serverId, Long pageProductGuid) {
        this.guid = guid;
        this.altitude = altitude;
        this.createDate = createDate;
        this.difficulty = difficulty;
        this.distance = distance;
        this.elevationImagePath = elevationImagePath;
        this.goDown = goDown;
        this.goUp = goUp;
        this.gpxPath = gpxPath;
        this.languageId = languageId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.text = text;
        this.thumbnailPath = thumbnailPath;
        this.thumbnailUrl = thumbnailUrl;
        this.time = time;
        this.tripNumber = tripNumber;
        this.type = type;
        this.tripColor = tripColor;
        this.searchIndex = searchIndex;
        this.perex = perex;
        this.poiType = poiType;
        this.numberOfPhotos = numberOfPhotos;
        this.numberOfPois = numberOfPois;
        this.updateTimestamp = updateTimestamp;
        this.serverId = serverId;
        this.pageProductGuid = pageProductGuid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session: passing null detaches the entity, after which delete,
        // deleteCascade, update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getPageDao() : null;
    }

    public Float getAltitude() {
        return altitude;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

    public Short getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Short difficulty) {
        this.difficulty = difficulty;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public String getElevationImagePath() {
        return elevationImagePath;
    }

    public void setElevationImagePath(String elevationImagePath) {
        this.elevationImagePath = elevationImagePath;
    }

    public Float getGoDown() {
        return goDown;
    }

    public void setGoDown(Float goDown) {
        this.goDown = goDown;
    }

    public Float getGoUp() {
        return goUp;
    }

    public void setGoUp(Float goUp) {
        this.goUp = goUp;
    }

    public String getGpxPath() {
        return gpxPath;
    }

    public void setGpxPath(String gpxPath) {
        this.gpxPath = gpxPath;
    }

    public Short getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Short languageId) {
        this.languageId = languageId;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Short getTripColor() {
        return tripColor;
    }

    public void setTripColor(Short tripColor) {
        this.tripColor = tripColor;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(String searchIndex) {
        this.searchIndex = searchIndex;
    }

    public String getPerex() {
        return perex;
    }

    public void setPerex(String perex) {
        this.perex = perex;
    }

    public Integer getPoiType() {
        return poiType;
    }

    public void setPoiType(Integer poiType) {
        this.poiType = poiType;
    }

    public Integer getNumberOfPhotos() {
        return numberOfPhotos;
    }

    public void setNumberOfPhotos(Integer numberOfPhotos) {
        this.numberOfPhotos = numberOfPhotos;
    }

    public Integer getNumberOfPois() {
        return numberOfPois;
    }

    public void setNumberOfPois(Integer numberOfPois) {
        this.numberOfPois = numberOfPois;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Long getPageProductGuid() {
        return pageProductGuid;
    }

    public void setPageProductGuid(Long pageProductGuid) {
        this.pageProductGuid = pageProductGuid;
    }

    /** To-one relationship, resolved on first access and whenever the key changes. */
    public Product getProduct() {
        // Reading the key once means the same value is both compared and stored, even if
        // pageProductGuid changes during the load.
        Long __key = this.pageProductGuid;
        // Reloads when nothing has been resolved yet or when the key has moved; for example, a
        // Product loaded for key 3 is replaced once pageProductGuid becomes 5, while repeated
        // calls with key 3 reuse the cache.
        if (product__resolvedKey == null || !product__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            // The load runs outside the lock; the synchronized block only makes the cached object
            // and its key change together.
            Product productObjectNew = targetDao.load(__key);
            synchronized (this) {
                productObject = productObjectNew;
            	product__resolvedKey = __key;
            }
        }
        return productObject;
    }

    public void setProduct(Product product) {
        synchronized (this) {
            productObject = product;
            // A null product clears the key. Setting product__resolvedKey to the same value keeps
            // the next getProduct from querying again for the object just set.
            pageProductGuid = product == null ? null : product.getGuid();
            product__resolvedKey = pageProductGuid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PagePage> getChildren() {
        // A detached page can still return a list that was set or loaded earlier; only an empty
        // cache needs the session.
        if (children == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PagePageDao targetDao = daoSession.getPagePageDao();
            // The query receives this page's guid, so the guid must be set before the first call.
            List<PagePage> childrenNew = targetDao._queryPage_Children(guid);
            synchronized (this) {
                // Checked again under the lock: if another thread filled the list during the
                // query, that list is kept and this result is dropped.
                if(children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    public void setChildren(List<PagePage> children) {
    	// Replaces only the cached list, without taking the lock; nothing is written to the
    	// database.
    	this.children = children;
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChildren() {
        // Synchronized with the fill in getChildren, so a reset cannot interleave with the store
        // of a fresh result; the next getChildren queries again.
        children = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Photo> getPhotos() {
        if (photos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            // Same lazy pattern as getChildren, keyed by this page's guid, with the same recheck
            // under the lock.
            List<Photo> photosNew = targetDao._queryPage_Photos(guid);
            synchronized (this) {
                if(photos == null) {
                    photos = photosNew;
                }
            }
        }
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
    		// Overwrites the cache only; changes to photos must go through the Photo entities to
    		// be stored.
    		this.photos = photos;
    	
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPhotos() {
        // Clears the photo cache under the lock that getPhotos uses, so the next call reads from
        // the database.
        photos = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Contact> getContacts() {
        if (contacts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            // Same lazy pattern again; a list filled concurrently by another thread wins over this
            // result.
            List<Contact> contactsNew = targetDao._queryPage_Contacts(guid);
            synchronized (this) {
                if(contacts == null) {
                    contacts = contactsNew;
                }
            }
        }
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
    		// Like setPhotos, this only swaps the cached list and persists nothing.
    		this.contacts = contacts;
    	
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContacts() {
        // Works like resetPhotos, for the contact list.
        contacts = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is null when no session, or a null session, was given to __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        // Needs an attached entity, as delete does; the cascading work is left to PageDao.
        myDao.deleteCascade(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        // Same attachment rule as delete; the write itself is done by PageDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }
        
    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

	// KEEP METHODS - put your custom methods here
	@Override
	public void updateProperty(String property, Object value) {
		// Each branch casts value to the field's type, so a value of the wrong type throws
		// ClassCastException and null clears the field. Changing pageProductGuid here leaves the
		// cached Product in place, but the key mismatch makes the next getProduct reload. Relation
		// names such as photos are not matched and go to SyncObject.
		if (property.equals("altitude")) {
			altitude = (Float)value;
		} else if (property.equals("createDate")) {
			createDate = (Date)value;
		} else if (property.equals("difficulty")) {
			difficulty = (Short)value;
		} else if (property.equals("distance")) {
			distance = (Float)value;
		} else if (property.equals("elevationImagePath")) {
			elevationImagePath = (String)value;
		} else if (property.equals("goDown")) {
			goDown = (Float)value;
		} else if (property.equals("goUp")) {
			goUp = (Float)value;
		} else if (property.equals("gpxPath")) {
			gpxPath = (String)value;
		} else if (property.equals("languageId")) {
			languageId = (Short)value;
		} else if (property.equals("latitude")) {
			latitude = (Float)value;
		} else if (property.equals("longitude")) {
			longitude = (Float)value;
		} else if (property.equals("name")) {
			name = (String)value;
		} else if (property.equals("text")) {
			text = (String)value;
		} else if (property.equals("thumbnailPath")) {
			thumbnailPath = (String)value;
		} else if (property.equals("thumbnailUrl")) {
			thumbnailUrl = (String)value;
		} else if (property.equals("time")) {
			time = (String)value;
		} else if (property.equals("tripNumber")) {
			tripNumber = (String)value;
		} else if (property.equals("type")) {
			type = (Short)value;
		} else if (property.equals("tripColor")) {
			tripColor = (Short)value;
		} else if (property.equals("searchIndex")) {
			searchIndex = (String)value;
		} else if (property.equals("perex")) {
			perex = (String)value;
		} else if (property.equals("poiType")) {
			poiType = (Integer)value;
		} else if (property.equals("numberOfPhotos")) {
			numberOfPhotos = (Integer)value;
		} else if (property.equals("numberOfPois")) {
			numberOfPois = (Integer)value;
		} else if (property.equals("updateTimestamp")) {
			updateTimestamp = (Long)value;
		} else if (property.equals("serverId")) {
			serverId = (String)value;
		} else if (property.equals("pageProductGuid")) {
			pageProductGuid = (Long)value;
		} else {
			// Names not matched above are left to SyncObject.
			super.updateProperty(property, value);
		}
		
	}

	@Override
	public Object getProperty(String property) {
		// Column names return the stored field value without loading anything.
		if (property.equals("altitude")) {
			return altitude;
		} else if (property.equals("createDate")) {
			return createDate;
		} else if (property.equals("difficulty")) {
			return difficulty;
		} else if (property.equals("distance")) {
			return distance;
		} else if (property.equals("elevationImagePath")) {
			return elevationImagePath;
		} else if (property.equals("goDown")) {
			return goDown;
		} else if (property.equals("goUp")) {
			return goUp;
		} else if (property.equals("gpxPath")) {
			return gpxPath;
		} else if (property.equals("languageId")) {
			return languageId;
		} else if (property.equals("latitude")) {
			return latitude;
		} else if (property.equals("longitude")) {
			return longitude;
		} else if (property.equals("name")) {
			return name;
		} else if (property.equals("text")) {
			return text;
		} else if (property.equals("thumbnailPath")) {
			return thumbnailPath;
		} else if (property.equals("thumbnailUrl")) {
			return thumbnailUrl;
		} else if (property.equals("time")) {
			return time;
		} else if (property.equals("tripNumber")) {
			return tripNumber;
		} else if (property.equals("type")) {
			return type;
		} else if (property.equals("tripColor")) {
			return tripColor;
		} else if (property.equals("searchIndex")) {
			return searchIndex;
		} else if (property.equals("perex")) {
			return perex;
		} else if (property.equals("poiType")) {
			return poiType;
		} else if (property.equals("numberOfPhotos")) {
			return numberOfPhotos;
		} else if (property.equals("numberOfPois")) {
			return numberOfPois;
		} else if (property.equals("updateTimestamp")) {
			return updateTimestamp;
		} else if (property.equals("serverId")) {
			return serverId;
		} else if (property.equals("pageProductGuid")) {
			return pageProductGuid;
		} else if (property.equals("children")) {
			// The three relation names go through their getters, so they may query the database
			// and throw DaoException on a detached page whose cache is empty.
			return getChildren();
		} else if (property.equals("photos")) {
			return getPhotos();
		} else if (property.equals("contacts")) {
			return getContacts();
		} else {
			// Any other name is answered by SyncObject.
			return super.getProperty(property);
		}
	}
	
	// KEEP METHODS END

}
