/*
 * Maps a page's stored trip-colour code, 1 to 8, to a constant holding its inner and outer colour
 * resource ids.
 */
package eu.zenrelia.enums;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;

/**
 * Trip color with its inner and outer color resources.
 */

public enum TripColor {

	COLOR_1(1, R.color.trip_color1_inner, R.color.trip_color1_outter), COLOR_2(2, R.color.trip_color2_inner, R.color.trip_color2_outter), COLOR_3(3, R.color.trip_color3_inner, R.color.trip_color3_outter), COLOR_4(
			4, R.color.trip_color4_inner, R.color.trip_color4_outter), COLOR_5(5, R.color.trip_color5_inner, R.color.trip_color5_outter), COLOR_6(6, R.color.trip_color6_inner, R.color.trip_color6_outter), COLOR_7(7,
			R.color.trip_color7_inner, R.color.trip_color7_outter), COLOR_8(8, R.color.trip_color8_inner, R.color.trip_color8_outter),

	;
	
	private final int code;
	private final int colorResourceId;
	private final int colorOutterResourceId;

	private TripColor(final int code, final int colorResourceId, final int colorOutterResourceId) {
		this.code = code;
		this.colorResourceId = colorResourceId;
		this.colorOutterResourceId = colorOutterResourceId;
	}

	/**
	 * Returning short makes fromCode's equals compare a Short with a Short. An int would box to
	 * Integer and never be equal.
	 */
	public short getCode() {
		return (short) code;
	}

	public int getColorResourceId() {
		return colorResourceId;
	}

	public int getOutterColorResourceId() {
		return colorOutterResourceId;
	}

	/**
	 * A null code, or one outside 1 to 8, such as 9, resolves to COLOR_1.
	 */
	public static TripColor fromCode(final Short code) {
		if (code != null) {
			for (final TripColor c : TripColor.values()) {
				if (code.equals(c.getCode())) {
					return c;
				}
			}
		}
		return TripColor.COLOR_1;
	}

	/**
	 * A null page also yields COLOR_1.
	 */
	public static TripColor fromPage(final Page page) {
		if (page != null) {
			return TripColor.fromCode(page.getTripColor());
		}
		return TripColor.COLOR_1;
	}

	/**
	 * Gives only the inner colour. A null page or unknown code yields COLOR_1's inner colour.
	 */
	public static int getColorResourceId(final Page page) {
		return TripColor.fromPage(page).colorResourceId;
	}

}
