package org.taltevik;

/**
 * What the importer does with one attribute value of its data type. entity is null for the
 * command elements of a document.
 */
public interface DataTypeAction {

    void perform(ImportContext context, String entityName, SyncObject entity, String attributeName, String attributeValue);
}
