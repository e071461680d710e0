package com.milerio.android.barcodekbd.keys;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.milerio.android.support.HexString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds an ordered list of sequence items and converts text into key
 * events.
 */
public class SequenceBuilder {

    // Ordered list of sequence items
    private List items = new ArrayList();

    /**
     * Map the passed string to a list of key events using the virtual
     * keyboard's {@link KeyCharacterMap}.
     * <p>
     * If a character can not be resolved, it is replaced by its 8 or 16 bit
     * hex escape form when escapeUnmappable is set, otherwise it is skipped.
     * 
     * @param text
     *            String to map
     * @param escapeUnmappable
     *            flag to escape characters without mapping
     * @return list of key events generated
     */
    final List toKeyEvents(String text, boolean escapeUnmappable) {
        List keyEvents = new ArrayList();
        if (text != null)
        	for (int nCharIndex = 0; nCharIndex < text.length(); nCharIndex++) {
                char charac = text.charAt(nCharIndex);
                // Device id -1 loads the virtual keyboard map; getEvents returns null when the
                // character cannot be typed.
                KeyEvent eventsCharArray[] = KeyCharacterMap.load(-1).getEvents(
                        new char[] { charac });
                if (eventsCharArray == null) {
                    // Key not found: map to escape form if requested
                    if (escapeUnmappable) {
                        // Escape/replace character that is not mapped: render
                        // in 8 or 16 bit escape form instead
                        String unicodeReplacement;
                        if (charac < 256)
                            unicodeReplacement = String
                                    .format("\\x%02x", Integer.valueOf(charac));
                        else
                            unicodeReplacement = String
                                    .format("\\u%04x", Integer.valueOf(charac));

                        // The escape text is mapped without escaping, so the recursion cannot go
                        // deeper than one level.
                        List unicodeEvents = toKeyEvents(
                                unicodeReplacement, false);
                        keyEvents.addAll(unicodeEvents);
                    }
                } else
                    Collections.addAll(keyEvents, eventsCharArray);
            }

        return keyEvents;
    }

    /**
     * Append the other builder.
     * 
     * @param other builder.
     */
    public void append(SequenceBuilder other) {
        // Items are shared, not copied, and they keep their original owner for resolving events.
        this.items.addAll(other.items);
    }

    /**
     * Add a {@link StringItem} for the given string.
     * 
     * @param text
     *            string to append.
     * @param escape
     *            flag controlling escaping of characters without mapping.
     */
    public void addText(String text, boolean escape) {
        // A null text adds nothing, while an empty string adds an item.
        if (text != null) {
            StringItem item = new StringItem(this, text, escape);
            items.add(item);
        }
    }

    /**
     * Add a new {@link KeyEventItem}.
     * 
     * @param keyEvent
     *            to add.
     */
    public void addKeyEvent(KeyEvent keyEvent) {
        KeyEventItem item = new KeyEventItem(this, keyEvent);
        items.add(item);
    }

    /**
     * Add a {@link DelayItem}.
     * 
     * @param millis is the delay to set.
     */
    public void addDelay(long millis) {
        // Zero or negative delays are ignored.
        if (millis > 0) {
            DelayItem delayItem = new DelayItem(this, millis);
            items.add(delayItem);
        }
    }
    
    /**
     * Add a {@link CommandItem}.
     * 
     * @param cmd to add.
     */
    public void addCommand(ClipboardCommand cmd) {
        CommandItem item = new CommandItem(this, cmd);
        items.add(item);
    }

    public void addMapping(HexString mapping) {
        KeyMapItem item = new KeyMapItem(this, mapping);
        items.add(item);
    }

    public List<SequenceItem> getItems() {
        return items;
    }

    /**
     * Convert key code into its character using the virtual keyboard's
     * {@link KeyCharacterMap}.
     *
     * @param keyCode to translate
     * @return the character as string, "" if the key code has no character,
     *         or null on error.
     */
    String keyCodeToString(int keyCode) {
        try {
            // Identify character by using KeyCharacterMap instance
            int charCode = KeyCharacterMap.load(-1).get(keyCode, 0);
            // A result of 0 means the key has no character; toChars handles supplementary code
            // points.
            return (charCode != 0) ? String.valueOf(Character.toChars(charCode))
                    : "";
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
