/*
 * Holds one photo row: sort index, type, caption, url, path and the guids of the page or product
 * it belongs to, with the guid inherited from SyncObject. Besides the typed getters and setters,
 * updateProperty and getProperty read and write the same fields by property name. Any other name
 * is handed to SyncObject.
 */
package eu.zenrelia.entity;

import org.taltevik.SyncObject;

/**
 * A photo of a page or of a product; path is a file name under Caches/, url the online copy.
 */
public class Photo extends SyncObject implements Sortable {

    private Long sortIndex;
    private Short type;
    private String caption;
    private String url;
    private String path;
    private Long photoPageGuid;
    private Long photoProductGuid;

    public Photo() {
    }

    /**
     * Only the guid is set; every other field stays null.
     */
    public Photo(Long guid) {
        this.guid = guid;
    }

    /**
     * The argument order follows the PHOTO column order that PhotoDao.readEntity passes in.
     */
    public Photo(Long guid, Long sortIndex, Short type, String caption, String url, String path, Long photoPageGuid, Long photoProductGuid) {
        this.guid = guid;
        this.sortIndex = sortIndex;
        this.type = type;
        this.caption = caption;
        this.url = url;
        this.path = path;
        this.photoPageGuid = photoPageGuid;
        this.photoProductGuid = photoProductGuid;
    }

    @Override
    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getPhotoPageGuid() {
        return photoPageGuid;
    }

    public void setPhotoPageGuid(Long photoPageGuid) {
        this.photoPageGuid = photoPageGuid;
    }

    public Long getPhotoProductGuid() {
        return photoProductGuid;
    }

    public void setPhotoProductGuid(Long photoProductGuid) {
        this.photoProductGuid = photoProductGuid;
    }

    /** Links the photo to the page by taking the page's guid. */
    public void setPage(Page page) {
        // A null page clears the link. Otherwise the page's current guid is copied, so assigning a
        // new guid to that page object later does not change this photo.
        photoPageGuid = page == null ? null : page.getGuid();
    }

    // KEEP METHODS - put your custom methods here

    @Override
    public void updateProperty(String property, Object value) {
        // The name must not be null, because equals is called on it. The value is cast to the
        // field's type, so a wrong type, such as an Integer for "sortIndex", throws
        // ClassCastException. Names not matched here fall through to SyncObject.updateProperty.
        if (property.equals("sortIndex")) {
            sortIndex = (Long) value;
        } else if (property.equals("type")) {
            type = (Short) value;
        } else if (property.equals("caption")) {
            caption = (String) value;
        } else if (property.equals("url")) {
            url = (String) value;
        } else if (property.equals("path")) {
            path = (String) value;
        } else if (property.equals("photoPageGuid")) {
            photoPageGuid = (Long) value;
        } else if (property.equals("photoProductGuid")) {
            photoProductGuid = (Long) value;
        } else {
            super.updateProperty(property, value);
        }
    }

    @Override
    public Object getProperty(String property) {
        // Recognizes the same seven names as updateProperty and returns the boxed field, which may
        // be null; SyncObject answers any other name.
        if (property.equals("sortIndex")) {
            return sortIndex;
        } else if (property.equals("type")) {
            return type;
        } else if (property.equals("caption")) {
            return caption;
        } else if (property.equals("url")) {
            return url;
        } else if (property.equals("path")) {
            return path;
        } else if (property.equals("photoPageGuid")) {
            return photoPageGuid;
        } else if (property.equals("photoProductGuid")) {
            return photoProductGuid;
        } else {
            return super.getProperty(property);
        }
    }

    // KEEP METHODS END

}
