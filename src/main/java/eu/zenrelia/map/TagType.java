/*
 * Kinds of map tag. Tag's factories create seven of the nine.
 */
package eu.zenrelia.map;

public enum TagType {
    PRODUCT, PAGE, TRACK_START_END, NAVIGATION_PLACE, ADD_POI, SEARCHED_ONLINE_ITEM, CURRENT_LOCATION, CHOOSE_LOCATION, SEARCHED_OFFLINE_ITEM
}
