/*
 * Keeps one Settings record as a SyncObject: an expiration date, a hash string stored beside it
 * and a promocode, each with a getter and setter. updateProperty and getProperty map the three
 * field names to those fields and hand any other name to SyncObject; the importer's PropertyAction
 * fills a record this way. A record is always built with a guid, either alone or with all three
 * values.
 */
package eu.zenrelia.entity;

import org.taltevik.SyncObject;

/**
 * A settings record of the import format.
 */
public class Settings extends SyncObject {

    private java.util.Date expirationDate;
    private String expirationDateHash;
    private String promocode;

    public Settings(Long guid) {
        this.guid = guid;
    }

    public Settings(Long guid, java.util.Date expirationDate, String expirationDateHash, String promocode) {
        this.guid = guid;
        this.expirationDate = expirationDate;
        this.expirationDateHash = expirationDateHash;
        this.promocode = promocode;
    }

    public java.util.Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(java.util.Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExpirationDateHash() {
        return expirationDateHash;
    }

    public void setExpirationDateHash(String expirationDateHash) {
        this.expirationDateHash = expirationDateHash;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }


    // KEEP METHODS - put your custom methods here

    @Override
    public void updateProperty(String property, Object value) {
        // The cast needs a Date, so this attribute must be declared as the date type, whose
        // epoch-millisecond text DataType.convert turns into a Date; an undeclared name arrives as
        // a String and throws ClassCastException.
        if (property.equals("expirationDate")) {
            expirationDate = (java.util.Date) value;
        } else if (property.equals("expirationDateHash")) {
            expirationDateHash = (String) value;
        } else if (property.equals("promocode")) {
            promocode = (String) value;
        } else {
            super.updateProperty(property, value);
        }
    }

    @Override
    public Object getProperty(String property) {
        if (property.equals("expirationDate")) {
            return expirationDate;
        } else if (property.equals("expirationDateHash")) {
            return expirationDateHash;
        } else if (property.equals("promocode")) {
            return promocode;
        } else {
            return super.getProperty(property);
        }
    }

    // KEEP METHODS END

}
