/*
 * Enumerates two navigation actions, ADD and EDIT, with no extra data.
 */
package eu.zenrelia.enums;

public enum NavigationAction {
    ADD,
    EDIT
}
