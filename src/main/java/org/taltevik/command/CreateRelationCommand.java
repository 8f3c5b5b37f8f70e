package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

/**
 * Creates, through the object factory, the relation object that joins an entity to a referenced
 * one ("PagePhoto" from Page to Photo) and stores it.
 */
public class CreateRelationCommand implements Command {

    private final String relationName;
    private final long ownerGuid;
    private final Long refGuid;

    public CreateRelationCommand(String relationName, long ownerGuid, Long refGuid) {
        this.relationName = relationName;
        this.ownerGuid = ownerGuid;
        this.refGuid = refGuid;
    }

    @Override
    public void perform(ImportContext context) {
        RelationObject relation = context.getConfig().getObjectFactory().createRelation(relationName, ownerGuid, refGuid);
        context.getConfig().getObjectContext().persistEntity((SyncObject) relation);
    }

    @Override
    public boolean isModificating() {
        return true;
    }
}
