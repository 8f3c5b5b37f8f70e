package eu.zenrelia.enums;

/**
 * Enum representing background activity types
 */
public enum BackgroundActivity {
    /**
     * No codes are attached, so reordering changes ordinal() and renaming changes name().
     */
    PURCHASE_RECOVERY,
    PRODUCTS_REMOVING,
    OFFLINE_MAP_REMOVING;
}
