/*
 * Pairs each navigation mode with the lowercase code returned by getCode, such as "walk" for
 * TRACK_WALK.
 */
package eu.zenrelia.enums;

/**
 * Enum of navigation type (car/walk/cycle)
 */
public enum NavigationType {

    TRACK_WALK("walk"),
    TRACK_CAR("car"),
    TRACK_CYCLE("cycle");

    private final String code;

    NavigationType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
