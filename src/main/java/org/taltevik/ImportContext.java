package org.taltevik;

import org.taltevik.command.CommandList;

/**
 * What the data type actions and the commands of one import see.
 */
public interface ImportContext {

    ImporterConfig getConfig();

    CommandList getCommandList();

    /** Absolute path of the unpacked import (the document itself for a plain XML import). */
    String getFullUnzipDir();

    ImportProgress getProgress();

    /** Absolute path of the directory the imported files go to. */
    String getFullDataDir();
}
