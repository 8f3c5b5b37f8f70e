package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.RelationObject;

/**
 * Deletes an object related to an entity whose relation the document lists anew.
 */
public class DeleteRelationCommand implements Command {

    private final RelationObject relation;

    public DeleteRelationCommand(RelationObject relation) {
        this.relation = relation;
    }

    @Override
    public void perform(ImportContext context) {
        context.getConfig().getObjectContext().deleteRelation(relation);
    }

    @Override
    public boolean isModificating() {
        return true;
    }
}
