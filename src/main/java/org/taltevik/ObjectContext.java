package org.taltevik;

/**
 * The store the importer reads existing entities from and writes imported ones to.
 */
public interface ObjectContext {

    /** Returns the stored entity of that name and guid, or null when there is none. */
    SyncObject loadEntity(String entityName, Long guid);

    /** Inserts the entity or replaces the stored one with the same key. */
    void persistEntity(SyncObject entity);

    /** Deletes the stored object on the far side of a relation. */
    void deleteRelation(RelationObject relation);

    /** Runs the runnable in one transaction. */
    void runInTransaction(Runnable runnable);
}
