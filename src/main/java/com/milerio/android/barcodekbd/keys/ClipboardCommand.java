package com.milerio.android.barcodekbd.keys;

/**
 * Clipboard operation commands.
 */
public enum ClipboardCommand {
    /**
     * Commands carried by CommandItem.
     */
    SELECT_ALL, COPY, PASTE
}
