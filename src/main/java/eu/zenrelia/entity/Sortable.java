/*
 * Declares one accessor, getSortIndex, whose Long result may be null.
 */
package eu.zenrelia.entity;

public interface Sortable {

    Long getSortIndex();
}
