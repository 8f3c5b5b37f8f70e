/*
 * Lists eight image kinds; isIn returns true when this constant is among the arguments, and false
 * for none.
 */
package eu.zenrelia.util;

public enum ImageType {
    PRODUCT_THUMBNAIL, GENERAL_THUMBNAIL, GALLERY, PRODUCT_PHOTO, SLIDER, SLIDER_MAP_POI, MAP_INFO_WINDOW_PRODUCT, MAP_INFO_WINDOW_PAGE;


    public boolean isIn(ImageType... types) {
        for (ImageType it : types) {
            if (it == this) {
                return true;
            }
        }
        return false;
    }
}
