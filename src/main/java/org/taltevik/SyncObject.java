package org.taltevik;

/**
 * Base of the entities the importer loads, creates and fills property by property. Subclasses
 * handle their own property names in updateProperty and getProperty and pass the rest here.
 */
public class SyncObject implements RelationObject {

    protected Long guid;

    /** Modification time of the imported entity; it is not stored by any DAO. */
    private Long timestamp;

    public Long getGuid() {
        return guid;
    }

    public void setGuid(Long guid) {
        this.guid = guid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /** Sets guid or timestamp; other names are not known here and are ignored. */
    public void updateProperty(String property, Object value) {
        if (property.equals("guid")) {
            guid = (Long) value;
        } else if (property.equals("timestamp")) {
            timestamp = (Long) value;
        }
    }

    /** Returns guid or timestamp; other names are not known here and give null. */
    public Object getProperty(String property) {
        if (property.equals("guid")) {
            return guid;
        } else if (property.equals("timestamp")) {
            return timestamp;
        }
        return null;
    }
}
