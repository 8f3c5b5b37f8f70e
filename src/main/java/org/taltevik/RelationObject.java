package org.taltevik;

/**
 * An object on the far side of an entity relation, as listed by getProperty(relationName).
 */
public interface RelationObject {
}
