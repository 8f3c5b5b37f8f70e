/*
 * Describes each product type by a numeric code, its normal and free icons, a description icon and
 * a name string, all as resource ids from R. fromId turns a stored code back into a constant.
 */
package eu.zenrelia.enums;

import eu.zenrelia.R;

/**
 * Enum of supported product types.
 */

public enum ProductType {

	/**
	 * Codes run 1 to 5. ROTHER_GUIDE and WALK_GUIDE share the walk drawables and differ only in
	 * code and name string.
	 */
	CAR_GUIDE(1, R.drawable.product_type_car, R.drawable.product_type_car_free, R.drawable.product_desc_car, R.string.product_type_travel), CITY_GUIDE(2, R.drawable.product_type_city,
			R.drawable.product_type_city_free, R.drawable.product_desc_city, R.string.product_type_city), ROTHER_GUIDE(3, R.drawable.product_type_walk, R.drawable.product_type_walk_free, R.drawable.product_desc_walk,
			R.string.product_type_rother), BIKE_GUIDE(4, R.drawable.product_type_bike, R.drawable.product_type_bike_free, R.drawable.product_desc_bike,
			R.string.product_type_bike), WALK_GUIDE(5, R.drawable.product_type_walk, R.drawable.product_type_walk_free, R.drawable.product_desc_walk, R.string.product_type_tourist);

	private final int code;
	private final int iconResourceId;
	private final int iconFreeResourceId;
	private final int descIconResourceId;
	private final int typeNameResourceId;

	private ProductType(final int code, final int iconResourceId, final int iconFreeResourceId, final int descIconResourceId, final int typeNameResourceId) {
		this.code = code;
		this.iconResourceId = iconResourceId;
		this.iconFreeResourceId = iconFreeResourceId;
		this.descIconResourceId = descIconResourceId;
		this.typeNameResourceId = typeNameResourceId;
	}

	public int getCode() {
		return code;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public int getIconFreeResourceId() {
		return iconFreeResourceId;
	}

	public int getDescIconResourceId() {
		return descIconResourceId;
	}

	public int getTypeNameResourceId() {
		return typeNameResourceId;
	}

	/**
	 * The Short is unboxed to compare against the int code. A null code, or any value outside 1 to
	 * 5, falls back to CAR_GUIDE.
	 */
	public static ProductType fromId(final Short type) {
		if (type != null) {
			for (final ProductType typ : values()) {
				if (typ.getCode() == type) {
					return typ;
				}
			}
		}
		return CAR_GUIDE;
	}

}
