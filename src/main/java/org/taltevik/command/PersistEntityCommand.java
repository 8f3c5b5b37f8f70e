/*
 * Holds one entity and passes it to the configured ObjectContext when performed; CommandList hands
 * these out after every relation deletion and before any relation creation.
 */
package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;

/**
 * Writes a merged entity to the store.
 */
public class PersistEntityCommand implements Command {

    private final SyncObject entity;

    public PersistEntityCommand(SyncObject entity) {
        this.entity = entity;
    }

    @Override
    public void perform(ImportContext context) {
        context.getConfig().getObjectContext().persistEntity(entity);
    }

    @Override
    public boolean isModificating() {
        return true;
    }
}
