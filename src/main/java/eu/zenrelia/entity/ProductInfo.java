/*
 * Holds one product's user state as a SyncObject: phase, price, purchase key, transaction date and
 * id, and size, with the product's guid set by the constructors. Besides plain getters and
 * setters, updateProperty and getProperty give access by field name, which is how the importer's
 * PropertyAction fills an entity from an attribute. Each of the six own names is matched as a
 * string, and any other name falls through to SyncObject. ProductInfoDao stores the same seven
 * values in the PRODUCT_INFO table.
 */
package eu.zenrelia.entity;

import org.taltevik.SyncObject;

/**
 * The user's state of a product (guid = product guid): phase code, price and purchase data, downloaded size.
 */
public class ProductInfo extends SyncObject {

    private String phase;
    private String price;
    private String purchaseKey;
    private java.util.Date transactionDate;
    private String transactionId;
    private Long size;

    public ProductInfo() {
    }

    public ProductInfo(Long guid) {
        this.guid = guid;
    }

    public ProductInfo(Long guid, String phase, String price, String purchaseKey, java.util.Date transactionDate, String transactionId, Long size) {
        this.guid = guid;
        this.phase = phase;
        this.price = price;
        this.purchaseKey = purchaseKey;
        this.transactionDate = transactionDate;
        this.transactionId = transactionId;
        this.size = size;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPurchaseKey() {
        return purchaseKey;
    }

    public void setPurchaseKey(String purchaseKey) {
        this.purchaseKey = purchaseKey;
    }

    public java.util.Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(java.util.Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }


    // KEEP METHODS - put your custom methods here

    @Override
    public void updateProperty(String property, Object value) {
        // The value is cast to the field's type, so the attribute's declared DataType must yield
        // that type. With size declared LONG, "123" arrives as Long 123; declared INT, it arrives
        // as an Integer and the cast throws ClassCastException. A null property name throws
        // NullPointerException at equals.
        if (property.equals("phase")) {
            phase = (String) value;
        } else if (property.equals("price")) {
            price = (String) value;
        } else if (property.equals("purchaseKey")) {
            purchaseKey = (String) value;
        } else if (property.equals("transactionDate")) {
            transactionDate = (java.util.Date) value;
        } else if (property.equals("transactionId")) {
            transactionId = (String) value;
        } else if (property.equals("size")) {
            size = (Long) value;
        } else {
            super.updateProperty(property, value);
        }
    }

    @Override
    public Object getProperty(String property) {
        // Accepts the same names as updateProperty, so a value set under a name can be read back
        // under it; SyncObject answers any name neither method knows.
        if (property.equals("phase")) {
            return phase;
        } else if (property.equals("price")) {
            return price;
        } else if (property.equals("purchaseKey")) {
            return purchaseKey;
        } else if (property.equals("transactionDate")) {
            return transactionDate;
        } else if (property.equals("transactionId")) {
            return transactionId;
        } else if (property.equals("size")) {
            return size;
        } else {
            return super.getProperty(property);
        }
    }

    // KEEP METHODS END

}
