/*
 * Describes a map pin whose fields are all final: a name, coordinates, a marker icon and a
 * right-side drawable, flags for adding to my points and for showing navigation, and an optional
 * link to a product or page entity with a lock message. Static factories build pins from plain
 * values, navigation places, product transfer objects or pages. A static counter shared by all
 * pins gives each one its own id, and equality and hashing use only that id. A pin linked to an
 * entity can load that entity from DB by guid, and any pin can be turned into a NavigationPlace.
 */
package eu.zenrelia.poi;

import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.eternal.util.StringUtils;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Product;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.util.DB;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class Pin implements Serializable {

    public static final Integer CHECK_PRODUCT_AVAILABILITY_AGAIN = -1;

    /**
     * Codes stored in entityType. Pins built without an entity keep null there, so both isProduct
     * and isPage return false for them.
     */
    private static final Integer TYPE_PRODUCT = 1;
    private static final Integer TYPE_PAGE = 2;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final int markerResourceId;
    private final int rightDrawableId;
    private final boolean canBeAddedToMyPoints;
    private final boolean showNavigateToAndFrom;
    /**
     * Set only by the product and page factories; every other factory leaves it null.
     */
    private final Long entityGuid;
    private final Integer entityType;
    /**
     * Optional message id passed in by the factory; null when the caller gave none.
     */
    private final Integer lockContentMessageId;

    /**
     * AtomicLong keeps ids distinct even when pins are created on several threads: the first pin
     * gets 1, the next 2, and so on. Being static, the counter is not written out when a pin is
     * serialized.
     */
    private static AtomicLong scounter = new AtomicLong(1);

    /**
     * Taken at construction, so two pins with the same name and coordinates still have different
     * ids.
     */
    private final long pinId = scounter.getAndIncrement();

    public Pin(String name, double latitude, double longitude, int markerResourceId,
               int rightDrawableId, boolean canBeAddedToMyPoints, boolean showNavigateToAndFrom,
               Integer entityType, Long entityGuid, Integer lockedMessage) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.markerResourceId = markerResourceId;
        this.rightDrawableId = rightDrawableId;
        this.canBeAddedToMyPoints = canBeAddedToMyPoints;
        this.showNavigateToAndFrom = showNavigateToAndFrom;
        this.entityGuid = entityGuid;
        this.entityType = entityType;
        this.lockContentMessageId = lockedMessage;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMarkerResourceId() {
        return markerResourceId;
    }

    public int getRightDrawableId() {
        return rightDrawableId;
    }

    public boolean isShowNavigateToAndFrom() {
        return showNavigateToAndFrom;
    }

    public boolean isCanBeAddedToMyPoints() {
        return canBeAddedToMyPoints;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public long getPinId() {
        return pinId;
    }

    /**
     * Only pinId counts; name, position and entity are ignored, so a pin equals itself or a
     * deserialized copy of itself, and nothing else.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pin pin = (Pin) o;

        if (pinId != pin.pinId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does; ids below 2^31 hash to
        // themselves, for example id 5 gives 5.
        return (int) (pinId ^ (pinId >>> 32));
    }

    public boolean isProduct() {
        // Calling equals on the constant makes a null entityType give false instead of throwing.
        return TYPE_PRODUCT.equals(this.entityType);
    }

    public boolean isPage() {
        return TYPE_PAGE.equals(this.entityType);
    }

    public long getEntityGuid() {
        return entityGuid;
    }

    public Integer getLockContentMessageId() {
        return lockContentMessageId;
    }

    public Page loadPage() {
        // Returns null without querying DB unless the pin was built from a page.
        return (isPage()) ? DB.loadPage(entityGuid) : null;
    }

    public Product loadProduct() {
        return (isProduct()) ? DB.loadProduct(entityGuid) : null;
    }

    public NavigationPlace createNavigationPlace() {
        return new NavigationPlace(getName(), getLatitude(), getLongitude());
    }

    public static Pin of(String name, double latitude, double longitude, int markerResourceId,
                         int rightDrawableId, boolean canBeAddedToMyPoints,
                         boolean showNavigateToAndFrom) {
        return new Pin(name, latitude, longitude, markerResourceId, rightDrawableId,
                       canBeAddedToMyPoints, showNavigateToAndFrom, null, null, null);
    }

    public static Pin of(String name, double latitude, double longitude, int markerResourceId) {
        return new Pin(name, latitude, longitude, markerResourceId, 0, false, false, null, null,
                       null);
    }

    /**
     * Navigation-place pins never offer navigate-to-and-from and carry no entity or lock message.
     */
    private static Pin of(NavigationPlace navPlace, int markerResourceId, int rightDrawableId,
                          boolean canBeAddedToMyPoints) {
        return new Pin(navPlace.getName(), navPlace.getLatitude(), navPlace.getLongitude(),
                       markerResourceId, rightDrawableId, canBeAddedToMyPoints, false, null, null,
                       null);
    }

    /**
     * Uses the general custom icon with the add drawable, and marks the pin as addable to my
     * points.
     */
    public static Pin ofAddable(NavigationPlace navPlace) {
        return of(navPlace, R.drawable.poi_custom_general, R.drawable.location_add, true);
    }

    public static Pin ofNavigationPlace(NavigationPlace navPlace, int markerResourceId) {
        return of(navPlace, markerResourceId, R.drawable.location_add, false);
    }

    public static Pin ofProduct(ProductTO product) {
        return ofProduct(product, null);
    }

    /**
     * Places the pin at the product's center, which is its own point or, failing that, its box
     * midpoint. An empty store id selects the free icon, and any other store id selects the
     * regular icon.
     */
    public static Pin ofProduct(ProductTO product, Integer lockedMessageId) {
        String name = product.getDescription().getName();
        double latitude = product.getCenter().getLatitude();
        double longitude = product.getCenter().getLongitude();
        int markerResourceId = StringUtils.isEmpty(product.getStoreId()) ?
                               product.getProductType().getIconFreeResourceId() :
                               product.getProductType().getIconResourceId();
        return new Pin(name, latitude, longitude, markerResourceId, 0, false, false,
                       TYPE_PRODUCT, product.getGuid(), lockedMessageId);
    }

    public static Pin ofPage(Page page) {
        return ofPage(page, null, null);
    }

    /**
     * Returns null when the page lacks either coordinate, so callers can receive no pin. A
     * non-null resourceId overrides the icon derived from the page type.
     */
    public static Pin ofPage(Page page, Integer lockedMessageId, Integer resourceId) {
        Pin pin = null;
        if (page.getLatitude() != null && page.getLongitude() != null) {
            String name = page.getName();
            // Coordinates pass through float, so they keep only about seven significant digits.
            double latitude = page.getLatitude().floatValue();
            double longitude = page.getLongitude().floatValue();
            int markerResId = (resourceId == null) ?
                              PageType.getPageResourceId(page) : resourceId.intValue();
            pin = new Pin(name, latitude, longitude, markerResId, 0, false, false,
                          TYPE_PAGE, page.getGuid(), lockedMessageId);
        }
        return pin;
    }

}
