/*
 * Entity for one contact entry with name, text, address and two each of phone, web and e-mail,
 * linked to a page by contactPageGuid. ContactDao builds it through the full constructor when
 * reading rows. updateProperty and getProperty give access to the fields by property name, handing
 * any other name to SyncObject.
 */
package eu.zenrelia.entity;

import org.taltevik.SyncObject;

/**
 * Contact details of a page.
 */
public class Contact extends SyncObject {

    private String name;
    private String text;
    private String address;
    private String tel1;
    private String tel2;
    private String web1;
    private String web2;
    private String email1;
    private String email2;
    /**
     * Guid of the page this contact belongs to; ContactDao._queryPage_Contacts selects contacts by
     * this value.
     */
    private Long contactPageGuid;

    /**
     * Sets only the inherited guid; all other fields stay null until set.
     */
    public Contact(Long guid) {
        this.guid = guid;
    }

    /**
     * Argument order matches the column order ContactDao reads, guid first and contactPageGuid
     * last.
     */
    public Contact(Long guid, String name, String text, String address, String tel1, String tel2, String web1, String web2, String email1, String email2, Long contactPageGuid) {
        this.guid = guid;
        this.name = name;
        this.text = text;
        this.address = address;
        this.tel1 = tel1;
        this.tel2 = tel2;
        this.web1 = web1;
        this.web2 = web2;
        this.email1 = email1;
        this.email2 = email2;
        this.contactPageGuid = contactPageGuid;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getWeb1() {
        return web1;
    }

    public void setWeb1(String web1) {
        this.web1 = web1;
    }

    public String getWeb2() {
        return web2;
    }

    public void setWeb2(String web2) {
        this.web2 = web2;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public Long getContactPageGuid() {
        return contactPageGuid;
    }

    public void setContactPageGuid(Long contactPageGuid) {
        this.contactPageGuid = contactPageGuid;
    }


    // KEEP METHODS - put your custom methods here

    @Override
    public void updateProperty(String property, Object value) {
        // Names are compared case-sensitively and match the property names in
        // ContactDao.Properties; a null name throws NullPointerException here.
        if (property.equals("name")) {
            // The cast throws ClassCastException if the value isn't a String or null, e.g. a Long
            // sent for name.
            name = (String) value;
        } else if (property.equals("text")) {
            text = (String) value;
        } else if (property.equals("address")) {
            address = (String) value;
        } else if (property.equals("tel1")) {
            tel1 = (String) value;
        } else if (property.equals("tel2")) {
            tel2 = (String) value;
        } else if (property.equals("web1")) {
            web1 = (String) value;
        } else if (property.equals("web2")) {
            web2 = (String) value;
        } else if (property.equals("email1")) {
            email1 = (String) value;
        } else if (property.equals("email2")) {
            email2 = (String) value;
        } else if (property.equals("contactPageGuid")) {
            // This field needs a Long; an Integer value would fail the cast.
            contactPageGuid = (Long) value;
        } else {
            // Any name not listed goes to SyncObject's own handling.
            super.updateProperty(property, value);
        }
    }

    @Override
    public Object getProperty(String property) {
        // Mirrors updateProperty name for name, so a value written there reads back here
        // unchanged.
        if (property.equals("name")) {
            return name;
        } else if (property.equals("text")) {
            return text;
        } else if (property.equals("address")) {
            return address;
        } else if (property.equals("tel1")) {
            return tel1;
        } else if (property.equals("tel2")) {
            return tel2;
        } else if (property.equals("web1")) {
            return web1;
        } else if (property.equals("web2")) {
            return web2;
        } else if (property.equals("email1")) {
            return email1;
        } else if (property.equals("email2")) {
            return email2;
        } else if (property.equals("contactPageGuid")) {
            return contactPageGuid;
        } else {
            // Names not listed are answered by SyncObject.
            return super.getProperty(property);
        }
    }

    // KEEP METHODS END

}
