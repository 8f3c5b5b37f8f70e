/*
 * Holds a product description tied to a language id, with a name, a size, a search index string, a
 * version and counts of articles, photos, pois and tracks, plus the GUID of the product it belongs
 * to. It resolves that product lazily through a DAO session, caching it against the key it was
 * loaded for. Its delete, update and refresh calls work only once a session has been attached.
 * updateProperty and getProperty read or set any field by its name as a string, passing other
 * names on to SyncObject.
 */
package eu.zenrelia.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

/**
 * guid is not declared here; the constructors assign the field inherited from SyncObject.
 */
public class ProductDescription extends SyncObject implements Languable {

    private Short languageId;
    private String name;
    private Long size;
    private String searchIndex;
    private Integer numberOfArticles;
    private Integer numberOfPhotos;
    private Integer numberOfPois;
    private Integer numberOfTracks;
    private String version;
    /**
     * Foreign key to Product.guid; getProduct compares it with product__resolvedKey to decide
     * whether the cached product is stale.
     */
    private Long productDescriptionProductGuid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProductDescriptionDao myDao;

    private Product product;
    /**
     * Key the cached product was loaded or set for; null means nothing counts as cached.
     */
    private Long product__resolvedKey;

    public ProductDescription() {
    }

    public ProductDescription(Long guid) {
        this.guid = guid;
    }

    public ProductDescription(Long guid, Short languageId, String name, Long size, String searchIndex, Integer numberOfArticles, Integer numberOfPhotos, Integer numberOfPois, Integer numberOfTracks, String version, Long productDescriptionProductGuid) {
        this.guid = guid;
        this.languageId = languageId;
        this.name = name;
        this.size = size;
        this.searchIndex = searchIndex;
        this.numberOfArticles = numberOfArticles;
        this.numberOfPhotos = numberOfPhotos;
        this.numberOfPois = numberOfPois;
        this.numberOfTracks = numberOfTracks;
        this.version = version;
        this.productDescriptionProductGuid = productDescriptionProductGuid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, deleteCascade, update
        // and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getProductDescriptionDao() : null;
    }

    @Override
    public Short getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Short languageId) {
        this.languageId = languageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(String searchIndex) {
        this.searchIndex = searchIndex;
    }

    public Integer getNumberOfArticles() {
        return numberOfArticles;
    }

    public void setNumberOfArticles(Integer numberOfArticles) {
        this.numberOfArticles = numberOfArticles;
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

    public Integer getNumberOfTracks() {
        return numberOfTracks;
    }

    public void setNumberOfTracks(Integer numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getProductDescriptionProductGuid() {
        return productDescriptionProductGuid;
    }

    public void setProductDescriptionProductGuid(Long productDescriptionProductGuid) {
        this.productDescriptionProductGuid = productDescriptionProductGuid;
    }

    /** To-one relationship, resolved on first access. */
    public Product getProduct() {
        Long __key = this.productDescriptionProductGuid;
        // Reloads when nothing is cached or the foreign key changed since the last load: with
        // product 7 cached, setting productDescriptionProductGuid to 9 makes the next call load
        // product 9. A null resolved key always counts as a miss, so with a null foreign key the
        // lookup repeats on every call.
        if (product__resolvedKey == null || !product__resolvedKey.equals(__key)) {
            // A session is needed only on a miss; a cached product is still returned after the
            // entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            Product productNew = targetDao.load(__key);
            // The product and its key are written together under this object's lock, the same lock
            // setProduct takes, so the pair stays matched.
            synchronized (this) {
                product = productNew;
            	product__resolvedKey = __key;
            }
        }
        return product;
    }

    public void setProduct(Product product) {
        synchronized (this) {
            this.product = product;
            // The foreign key follows the given product, and marking it resolved keeps getProduct
            // from reloading; a null product, or one whose guid is null, leaves the resolved key
            // null, so the next getProduct goes back to the DAO and needs a session.
            productDescriptionProductGuid = product == null ? null : product.getGuid();
            product__resolvedKey = productDescriptionProductGuid;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // In this class myDao is set only by __setDaoSession, so an instance built with new has
        // none until it is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.deleteCascade(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    
    @Override
    public void updateProperty(String property, Object value) {
    	// property must be non-null because equals is called on it; value is cast to the field's
    	// type, so a value of another type throws ClassCastException while null clears the field.
    	// Changing productDescriptionProductGuid here leaves the cached product in place, but
    	// getProduct sees the key mismatch on its next call and reloads.
    	if(property.equals("languageId")) 
    		languageId = (Short) value;
        else if(property.equals("name")) 
      	  	name = (String) value;
        else if(property.equals("size")) 
      	  	size = (Long) value;
        else if(property.equals("searchIndex")) 
      	    searchIndex = (String) value;
        else if(property.equals("numberOfArticles")) 
      	    numberOfArticles = (Integer) value;
        else if(property.equals("numberOfPhotos")) 
      	    numberOfPhotos = (Integer) value;
        else if(property.equals("numberOfPois")) 
  	        numberOfPois = (Integer) value;
        else if(property.equals("numberOfTracks")) 
    	    numberOfTracks = (Integer) value;
        else if(property.equals("version")) 
    	    version = (String) value;
        else if(property.equals("productDescriptionProductGuid")) 
    	    productDescriptionProductGuid = (Long) value;
       else
    	   super.updateProperty(property, value);
    }

    @Override
    public Object getProperty(String property) {
    	// Returns the field with the given name, boxed, accepting the same names as
    	// updateProperty; any other name is answered by SyncObject, and a null name throws.
    	if(property.equals("languageId"))
    		return languageId;
        else if(property.equals("name"))
        	return name;
        else if(property.equals("size"))
        	return size;
        else if(property.equals("searchIndex"))
        	return searchIndex;
        else if(property.equals("numberOfArticles"))
        	return numberOfArticles;
        else if(property.equals("numberOfPhotos"))
        	return numberOfPhotos;
        else if(property.equals("numberOfPois"))
        	return numberOfPois;
        else if(property.equals("numberOfTracks"))
        	return numberOfTracks;
        else if(property.equals("version"))
        	return version;
        else if(property.equals("productDescriptionProductGuid"))
        	return productDescriptionProductGuid;
        else
        	return super.getProperty(property);
	}
    // KEEP METHODS END

}
