package org.taltevik.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The commands queued by one import. Modifying commands come out with relation deletions first,
 * then entity writes, then relation creations, so a relation is never deleted after an entity of
 * the same document wrote it, nor created before its entity exists.
 */
public class CommandList {

    private final List<Command> commands = new ArrayList<Command>();

    public void add(Command command) {
        commands.add(command);
    }

    public Iterator<Command> getModificatingCommandsIterator() {
        List<Command> result = new ArrayList<Command>();
        for (Class<?> kind : new Class<?>[] { DeleteRelationCommand.class, PersistEntityCommand.class, CreateRelationCommand.class }) {
            for (Command command : commands) {
                if (kind.isInstance(command)) {
                    result.add(command);
                }
            }
        }
        return result.iterator();
    }

    /** Every non-modifying command, size queries included. */
    public Iterator<Command> getNoModificatingCommandsIterator() {
        List<Command> result = new ArrayList<Command>();
        for (Command command : commands) {
            if (!command.isModificating()) {
                result.add(command);
            }
        }
        return result.iterator();
    }

    public Iterator<Command> getDownloadSizeCommandsIterator() {
        List<Command> result = new ArrayList<Command>();
        for (Command command : commands) {
            if (command instanceof DownloadedFileSizeCommand) {
                result.add(command);
            }
        }
        return result.iterator();
    }
}
