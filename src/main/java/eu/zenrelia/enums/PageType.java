/*
 * Classifies pages by a numeric type code and picks the drawable shown for each page. Each
 * constant carries a code and four flags: track, poi, custom poi and text. A lookup table is built
 * once from all constants and turns a stored code back into a constant. Every resource method
 * starts from fromPage, which reads the page's code through fromId. Most track lookups also
 * combine the type with the page's difficulty from DifficultyType. Any case no branch covers
 * yields 0 rather than a drawable.
 */
package eu.zenrelia.enums;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;

import java.util.HashMap;
import java.util.Map;

public enum PageType {

	/* page types (tracks, descriptions, etc...) */
	DEFAULT(0, false, false, false, false), PRODUCT_PAGE(1, false, false, false, false), TRACK_WALK(2, true, false, false, false), TRACK_CAR(3, true, false, false, false), TRACK_BIKE(4, true, false, false, false), DESCRIPTION(5, false, false, false, true), TIRAZ(20, false, false, false, true),

	/* normal poi types */
	STANDARD_POI(6, false, true, false, false), CUSTOM_TEXT_POI(7, false, true, true, false), CUSTOM_PHOTO_POI(8, false, true, true, false),

	/* plus some more track types */
	TRACK_MTBT(9, true, false, false, false), TRACK_SKI(10, true, false, false, false), TRACK_INLINE(11, true, false, false, false), TRACK_RIVER(12, true, false, false, false), TRACK_HOURSE(13, true, false, false, false),
	/**
	 * These continue the track constants, so each has the track flag set; the codes are not
	 * contiguous with the first group.
	 */
	TRACK_BOAT(14, true, false, false, false), TRACK_DISABILITY(15, true, false, false, false), TRACK_WITHOUT_GPX(16, true, false, false, false),

	/*** custom tracks ***/
	TRACK_CUSTOM(100, true, false, false, false), TRACK_CUSTOM_CAR(101, true, false, false, false), TRACK_CUSTOM_BIKE(102, true, false, false, false), TRACK_CUSTOM_WALK(103, true, false, false, false),

	/*** map pois ***/
	MAP_POI_NON_IMPORTED(1001, false, true, true, false), MAP_POI_IMPORTED(1002, false, true, true, false), STANDARD_POI_IMPORTED(1003, false, true, false, false);

	/**
	 * Stored as int but exposed as short through getCode. All codes here, up to 1003, fit in a
	 * short.
	 */
	private final int code;
	/**
	 * True for every TRACK_* constant, including the custom ones and TRACK_WITHOUT_GPX.
	 */
	private final boolean track;
	private final boolean poi;
	/**
	 * Also true for both map POI constants, which is why getPageResourceId must test isMapPoi
	 * before isCustomPoi.
	 */
	private final boolean customPoi;
	/**
	 * Set only on DESCRIPTION and TIRAZ.
	 */
	private final boolean text;

	private PageType(final int code, final boolean track, final boolean poi, final boolean customPoi, final boolean text) {
		this.code = code;
		this.track = track;
		this.poi = poi;
		this.customPoi = customPoi;
		this.text = text;
	}

	/**
	 * Keyed by Short because getCode returns short, which autoboxes to Short; fromId looks up with
	 * a Short, and an Integer key would never match it.
	 */
	private final static Map<Short, PageType> map = new HashMap<Short, PageType>(PageType.values().length);
	static {
		// Enum static initializers run after all constants exist, so values() is complete here. A
		// second constant with the same code would silently replace the first entry.
		for (final PageType pt : PageType.values()) {
			PageType.map.put(pt.getCode(), pt);
		}
	}

	public short getCode() {
		return (short) code;
	}

	public boolean isPoi() {
		return poi;
	}

	public boolean isCustomPoi() {
		return customPoi;
	}

	public boolean isText() {
		return text;
	}

	public boolean isTrack() {
		return track;
	}

	public boolean isMapPoi() {
		return (this == MAP_POI_NON_IMPORTED || this == MAP_POI_IMPORTED);
	}

	public boolean isFavouritable() {
		return (isMapPoi() || this == STANDARD_POI || this == STANDARD_POI_IMPORTED);
	}

	/**
	 * A null code gives DEFAULT, but an unregistered code gives null from the map. For example,
	 * fromId((short) 17) is null because no constant uses 17.
	 */
	public static PageType fromId(final Short type) {
		if (type != null) {
			return PageType.map.get(type);
		} else {
			return DEFAULT;
		}
	}

	/**
	 * A missing page or a page with no type code both resolve to DEFAULT.
	 */
	public static PageType fromPage(final Page page) {
		if (page != null && page.getType() != null) {
			return PageType.fromId(page.getType());
		} else {
			return DEFAULT;
		}
	}

	/**
	 * Returns 0 for non-POI, non-track types such as DEFAULT, PRODUCT_PAGE or DESCRIPTION.
	 */
	public static int getPageResourceId(final Page page) {
		int res = 0;
		final PageType type = PageType.fromPage(page);
		// Must come first: map POIs also have customPoi set, so they would otherwise fall into the
		// next branch, match neither custom constant and get 0.
		if (type.isMapPoi()) {
			res = PoiType.getIconResourceId(page);
		} else if (type.isCustomPoi()) {
			if (type == CUSTOM_TEXT_POI)
				res = R.drawable.poi_custom_text;
			else if (type == CUSTOM_PHOTO_POI)
				res = R.drawable.poi_custom_photo;
		} else if (type.isPoi()) {
			// Only STANDARD_POI and STANDARD_POI_IMPORTED reach here, since every other poi
			// constant also has customPoi set.
			res = PoiType.getIconResourceId(page);
		} else if (type.isTrack()) {
			// A difficulty other than EASY, MIDDLE or HARD leaves res at 0 in every track branch
			// except TRACK_WITHOUT_GPX.
			final DifficultyType difficulty = DifficultyType.fromPage(page);
			if (type == TRACK_BIKE) {
				if (difficulty == DifficultyType.EASY) {
					res = R.drawable.track_type_bike_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					res = R.drawable.track_type_bike_middle;
				} else if (difficulty == DifficultyType.HARD) {
					res = R.drawable.track_type_bike_hard;
				}
			} else if (type == TRACK_WALK) {
				if (difficulty == DifficultyType.EASY) {
					res = R.drawable.track_type_walk_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					res = R.drawable.track_type_walk_middle;
				} else if (difficulty == DifficultyType.HARD) {
					res = R.drawable.track_type_walk_hard;
				}
			} else if (type == TRACK_WITHOUT_GPX) {
				/* track without gpx has its own icon regardless of difficulty */
				res = R.drawable.track_type_without_gpx;
			} else {
				// Covers every other track, including the custom ones. For example,
				// TRACK_CUSTOM_BIKE (102) gets the general icon here, not the bike one.
				if (difficulty == DifficultyType.EASY) {
					res = R.drawable.track_type_general_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					res = R.drawable.track_type_general_middle;
				} else if (difficulty == DifficultyType.HARD) {
					res = R.drawable.track_type_general_hard;
				}
			}
		}
		return res;
	}

	/**
	 * Ignores difficulty. The custom bike and car tracks share the icons of TRACK_BIKE and
	 * TRACK_CAR, and non-tracks give 0.
	 */
	public static int getTrackDescResourceId(final Page page) {
		int resourceId = 0;
		final PageType type = PageType.fromPage(page);
		if (type.isTrack()) {
			if (type == TRACK_BIKE || type == TRACK_CUSTOM_BIKE) {
				resourceId = R.drawable.track_desc_bike;
			} else if (type == TRACK_CAR || type == TRACK_CUSTOM_CAR) {
				resourceId = R.drawable.track_desc_car;
			} else {
				/* all other tracks use the walk description icon */
				resourceId = R.drawable.track_desc_walk;
			}
		}
		return resourceId;
	}

	/**
	 * Unlike getPageResourceId, there is no TRACK_WITHOUT_GPX case, so that type gets the general
	 * start icon for its difficulty.
	 */
	public static int getTrackStartResourceId(final Page page) {
		int resourceId = 0;
		final PageType type = PageType.fromPage(page);
		if (type.isTrack()) {
			final DifficultyType difficulty = DifficultyType.fromPage(page);
			if (type == TRACK_BIKE) {
				if (difficulty == DifficultyType.EASY) {
					resourceId = R.drawable.track_start_bike_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					resourceId = R.drawable.track_start_bike_middle;
				} else if (difficulty == DifficultyType.HARD) {
					resourceId = R.drawable.track_start_bike_hard;
				}
			} else if (type == TRACK_WALK) {
				if (difficulty == DifficultyType.EASY) {
					resourceId = R.drawable.track_start_walk_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					resourceId = R.drawable.track_start_walk_middle;
				} else if (difficulty == DifficultyType.HARD) {
					resourceId = R.drawable.track_start_walk_hard;
				}
			} else {
				if (difficulty == DifficultyType.EASY) {
					resourceId = R.drawable.track_start_general_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					resourceId = R.drawable.track_start_general_middle;
				} else if (difficulty == DifficultyType.HARD) {
					resourceId = R.drawable.track_start_general_hard;
				}
			}
		}
		return resourceId;
	}

	/**
	 * Uses only the difficulty, so every track type gets the same stop icon for a given difficulty
	 * level.
	 */
	public static int getTrackStopResourceId(final Page page) {
		int resourceId = 0;
		final PageType type = PageType.fromPage(page);
		if (type.isTrack()) {
			final DifficultyType difficulty = DifficultyType.fromPage(page);
			if (difficulty == DifficultyType.EASY) {
				resourceId = R.drawable.track_stop_general_easy;
			} else if (difficulty == DifficultyType.MIDDLE) {
				resourceId = R.drawable.track_stop_general_middle;
			} else if (difficulty == DifficultyType.HARD) {
				resourceId = R.drawable.track_stop_general_hard;
			}
		}
		return resourceId;
	}

	/**
	 * Same type and difficulty split as getTrackStartResourceId: bike, walk, then general for all
	 * other tracks.
	 */
	public static int getTrackStartStopResourceId(final Page page) {
		int resourceId = 0;
		final PageType type = PageType.fromPage(page);
		if (type.isTrack()) {
			final DifficultyType difficulty = DifficultyType.fromPage(page);
			if (type == TRACK_BIKE) {
				if (difficulty == DifficultyType.EASY) {
					resourceId = R.drawable.track_startstop_bike_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					resourceId = R.drawable.track_startstop_bike_middle;
				} else if (difficulty == DifficultyType.HARD) {
					resourceId = R.drawable.track_startstop_bike_hard;
				}
			} else if (type == TRACK_WALK) {
				if (difficulty == DifficultyType.EASY) {
					resourceId = R.drawable.track_startstop_walk_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					resourceId = R.drawable.track_startstop_walk_middle;
				} else if (difficulty == DifficultyType.HARD) {
					resourceId = R.drawable.track_startstop_walk_hard;
				}
			} else {
				if (difficulty == DifficultyType.EASY) {
					resourceId = R.drawable.track_startstop_general_easy;
				} else if (difficulty == DifficultyType.MIDDLE) {
					resourceId = R.drawable.track_startstop_general_middle;
				} else if (difficulty == DifficultyType.HARD) {
					resourceId = R.drawable.track_startstop_general_hard;
				}
			}
		}
		return resourceId;
	}

}
