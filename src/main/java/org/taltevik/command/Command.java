package org.taltevik.command;

import org.taltevik.ImportContext;

/**
 * One step queued while a document is merged and run afterwards. Modifying commands change the
 * store and run in one transaction; the others (downloads) run before it.
 */
public interface Command {

    void perform(ImportContext context);

    boolean isModificating();
}
