/*
 * Entity with two address fields, readable and writable by property name through getProperty and
 * updateProperty, with other names handled by SyncObject.
 */
package eu.zenrelia.entity;

import org.taltevik.SyncObject;

/**
 * Addresses of the help and terms pages; {lng} stands for a language code.
 */
public class Content extends SyncObject {

    private String helpUrl;
    private String termsUrl;

    /**
     * Only the guid is set; both addresses stay null.
     */
    public Content(Long guid) {
        this.guid = guid;
    }

    /**
     * Argument order matches ContentDao's column order.
     */
    public Content(Long guid, String helpUrl, String termsUrl) {
        this.guid = guid;
        this.helpUrl = helpUrl;
        this.termsUrl = termsUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }


    // KEEP METHODS - put your custom methods here

    @Override
    public void updateProperty(String property, Object value) {
        // A null property name throws NullPointerException, and a non-String value fails the cast.
        if (property.equals("helpUrl")) {
            helpUrl = (String) value;
        } else if (property.equals("termsUrl")) {
            termsUrl = (String) value;
        } else {
            super.updateProperty(property, value);
        }
    }

    /**
     * Returns the same fields updateProperty writes, under the same names as
     * ContentDao.Properties.
     */
    @Override
    public Object getProperty(String property) {
        if (property.equals("helpUrl")) {
            return helpUrl;
        } else if (property.equals("termsUrl")) {
            return termsUrl;
        } else {
            return super.getProperty(property);
        }
    }

    // KEEP METHODS END

}
