package eu.zenrelia.entity;

/**
 * For entities written in one language; the id is a Language code and may be null.
 */
public interface Languable {

    Short getLanguageId();
}
