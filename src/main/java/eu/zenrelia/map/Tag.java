/*
 * Wraps a value placed on the map with a TagType and an optional Pin. The value can be a product,
 * page, pin, navigation place or text. Each tag gets an id from a shared counter. Equality and
 * hashing use only that id, so two tags with the same value are still different tags. The static
 * factories fix the type for each kind of value.
 */
package eu.zenrelia.map;

import eu.zenrelia.entity.Page;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.poi.ProductTO;

import java.util.concurrent.atomic.AtomicLong;

import org.taltevik.SyncObject;

public class Tag {

    /**
     * Shared by all tags. getAndIncrement gives unique ids across threads, starting at 1.
     */
    private static AtomicLong counter = new AtomicLong(1L);
    private final TagType type;
    private final Object value;
    private final Pin pin;
    private final long tagId;

    public Tag(TagType type, Object value, Pin pin) {
        this.tagId = counter.getAndIncrement();
        this.type = type;
        this.value = value;
        this.pin = pin;
    }

    public Tag(TagType type, Object value) {
        this(type, value, null);
    }

    public long getTagId() {
        return tagId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        return tagId == tag.tagId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does.
        return (int) (tagId ^ (tagId >>> 32));
    }

    public Object getValue() {
        return value;
    }

    public TagType getType() {
        return type;
    }

    /**
     * The typed getters cast the value without checking its type. A getter that doesn't match the
     * stored value throws ClassCastException, so choose the getter by getType or isClass.
     */
    public ProductTO getProduct() {
        return (ProductTO) this.value;
    }

    public Page getPage() {
        return (Page) this.value;
    }

    public Pin getLabeledMarker() {
        return (Pin) this.value;
    }

    public NavigationPlace getNavigationPlace() {
        return (NavigationPlace) this.value;
    }

    public Pin getPin() {
        return pin;
    }

    /**
     * Returns true when the type equals any of the arguments. With no arguments it returns false.
     */
    public boolean is(TagType... types) {
        for (TagType o : types) {
            if (this.type.equals(o)) return true;
        }
        return false;
    }

    public boolean isClass(Class classToCheck) {
        return getValue() != null && classToCheck != null && classToCheck.isAssignableFrom(getValue().getClass());
    }

    /**
     * Only SyncObject values carry a guid. Any other value, a null value or a null guid gives
     * false.
     */
    public boolean hasGuid(Long guid) {
        return guid != null
                && getValue() != null
                && getValue() instanceof SyncObject
                && guid.equals(((SyncObject) getValue()).getGuid());
    }

    public Long getGuid() {
        return getValue() != null && getValue() instanceof SyncObject
                ? ((SyncObject) getValue()).getGuid()
                : null;
    }

    @Override
    public String toString() {
        return "Tag[" + tagId + "," + type + "," + getGuid() + "]";
    }

    public static Tag ofCurrentLocation(NavigationPlace place) {
        return new Tag(TagType.CURRENT_LOCATION, place);
    }

    /**
     * The value here is a String, so getGuid returns null and none of the typed getters fit.
     */
    public static Tag ofChooseLocation(String location) {
        return new Tag(TagType.CHOOSE_LOCATION, location);
    }

    /**
     * Search and track tags store the pin both as the value and as the pin. getLabeledMarker and
     * getPin then return the same object.
     */
    public static Tag ofSearchedOfflineItem(Pin pin) {
        return new Tag(TagType.SEARCHED_OFFLINE_ITEM, pin, pin);
    }

    public static Tag ofSearchedOnlineItem(Pin pin) {
        return new Tag(TagType.SEARCHED_ONLINE_ITEM, pin, pin);
    }

    public static Tag ofTrackStartEnd(Pin pin) {
        return new Tag(TagType.TRACK_START_END, pin, pin);
    }

    public static Tag of(ProductTO product, Pin pin) {
        return new Tag(TagType.PRODUCT, product, pin);
    }

    public static Tag of(Page page, Pin pin) {
        return new Tag(TagType.PAGE, page, pin);
    }

}
