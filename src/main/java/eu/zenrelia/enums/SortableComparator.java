/*
 * Orders Sortable items by ascending sort index using compareTo. An item with a null index sorts
 * before any item that has one, and two null indexes compare equal.
 */
package eu.zenrelia.enums;

import eu.zenrelia.entity.Sortable;

import java.util.Comparator;

public class SortableComparator implements Comparator<Sortable> {

	@Override
	public int compare(final Sortable one, final Sortable two) {
		// A null second item ranks below the first.
		if (two == null) {
			return 1;
		} else {
			if (one.getSortIndex() != null && two.getSortIndex() != null) {
				return one.getSortIndex().compareTo(two.getSortIndex());
			} else {
				if (one.getSortIndex() == null && two.getSortIndex() == null) {
					return 0;
				} else if (one.getSortIndex() == null) {
					return -1;
				} else if (two.getSortIndex() == null) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

}
