/*
 * Sequence item that records a clipboard command. It produces no key events of its own, so
 * resolveEvents returns a new empty list on every call.
 */
package com.milerio.android.barcodekbd.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence item for a clipboard command.
 */
public class CommandItem extends SequenceItem {

    private ClipboardCommand command;

    CommandItem(SequenceBuilder owner, ClipboardCommand cmd) {
        super(owner);
        this.command = cmd;
    }

    @Override
    public List resolveEvents() {
        return new ArrayList();
    }

    public ClipboardCommand getCommand() {
        return command;
    }
}
