/*
 * Orders pages by name: null pages come first, then pages with null names, then named pages
 * compared case-sensitively.
 */
package eu.zenrelia.enums;

import eu.zenrelia.entity.Page;

import java.util.Comparator;

public class PageByNameComparator implements Comparator<Page> {
    @Override
    public int compare(Page lhs, Page rhs) {

        if (rhs == null && lhs == null) {
            return 0;
        } else if (rhs == null) {
            return 1;
        } else if (lhs == null) {
            return -1;
        }

        if (lhs.getName() == null && rhs.getName() == null) {
            return 0;
        } else if (rhs.getName() == null) {
            return 1;
        } else if (lhs.getName() == null) {
            return -1;
        }

        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
        return lhs.getName().compareTo(rhs.getName());
    }
}
