/*
 * Mutable holder for a size value passed around as one object.
 */
package eu.zenrelia.util;

public class MapSizeWrapper {

	public long size;

}
