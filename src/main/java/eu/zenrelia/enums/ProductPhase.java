/*
 * Maps the phase string stored on a product's info to a constant and answers membership tests
 * against a set of phases. The static is overloads unwrap a ProductInfo to its phase string, turn
 * that string into a constant with fromCode, and then call the instance check.
 */
package eu.zenrelia.enums;

import cz.eternal.util.Comparer;

import eu.zenrelia.entity.ProductInfo;

/**
 * Product phase enum
 */
public enum ProductPhase {

	FORSALE("FORSALE"), PURCHASED("PURCHASED"), DOWNLOADED("DOWNLOADED");

	private final String code;

	private ProductPhase(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean is(final ProductPhase... phases) {

		return Comparer.in(this, (Object[]) phases);

	}

	/**
	 * A null value gives false, while an unrecognised string counts as FORSALE.
	 */
	public static boolean is(final String value, final ProductPhase... phases) {

		if (value != null) {
			final ProductPhase prodPhase = ProductPhase.fromCode(value);
			if (prodPhase != null) {
				return prodPhase.is(phases);
			}
		}

		return false;
	}

	public static boolean is(final ProductInfo info, final ProductPhase... phases) {

		if (info != null) {
			return ProductPhase.is(info.getPhase(), phases);
		}

		return false;
	}

	/**
	 * A null or unmatched code falls back to FORSALE, because equals(null) is false for every
	 * constant.
	 */
	public static ProductPhase fromCode(final String code) {

		for (final ProductPhase phase : values()) {
			if (phase.getCode().equals(code)) {
				return phase;
			}
		}

		return ProductPhase.FORSALE;
	}

	/**
	 * Unlike fromCode, a null info gives null rather than FORSALE.
	 */
	public static ProductPhase fromInfo(final ProductInfo info) {

		if (info != null) {
			return ProductPhase.fromCode(info.getPhase());
		}

		return null;
	}

}
