/*
 * Pairs each difficulty level with a numeric code and a string resource, and resolves codes or
 * pages to a level, falling back to EASY.
 */
package eu.zenrelia.enums;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;

/**
 * Enum of difficulty types
 */
public enum DifficultyType {

    EASY(1, R.string.difficulty_easy),
    MIDDLE(2, R.string.difficulty_middle),
    HARD(3, R.string.difficulty_hard);

    private final int code;
    private final int difficultyResourceId;

    DifficultyType(int code, int difficultyResourceId) {

        this.code = code;
        this.difficultyResourceId = difficultyResourceId;
    }

    public int getCode() {
        return code;
    }

    public int getDifficultyResourceId() {
        return difficultyResourceId;
    }


    public static DifficultyType fromId(int code) {

        for (DifficultyType diff : values()) {
            if (diff.getCode() == code) {
                return diff;
            }
        }
        // Any code other than 1, 2 or 3 falls back to EASY, never null.
        return EASY;
    }

    public static DifficultyType fromPage(Page page) {

        if (page == null || page.getDifficulty() == null) return EASY;

        // The page's value is narrowed with shortValue before lookup, so for example 3 yields
        // HARD.
        return DifficultyType.fromId(page.getDifficulty().shortValue());
    }
}
