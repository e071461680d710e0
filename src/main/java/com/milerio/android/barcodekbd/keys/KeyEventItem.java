/*
 * Sequence item that wraps a single key event in a list, which resolveEvents hands back directly.
 * getText turns that event back into characters through the owning SequenceBuilder.
 */
package com.milerio.android.barcodekbd.keys;

import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sequence item holding a single {@link android.view.KeyEvent}.
 */
public class KeyEventItem extends SequenceItem {

    // Owning class, used for resolving events
    final SequenceBuilder owner;

    // Encapsulate keyEvent for single key
    private List events = new ArrayList();

    KeyEventItem(SequenceBuilder owner, KeyEvent keyEvent) {
        super(owner);
        this.owner = owner;
        events.add(keyEvent);
    }

    @Override
    public List resolveEvents() {
        // Returns the internal list itself, so any change a caller makes to it also changes this
        // item.
        return events;
    }

    public String getText() {
        StringBuilder sbChars = new StringBuilder();
        for (Iterator keyEvents = events.iterator(); keyEvents.hasNext();) {
            KeyEvent keyEvent = (KeyEvent) keyEvents.next();
            int nCharCode = keyEvent.getKeyCode();
            String charText = owner.keyCodeToString(nCharCode);
            // Only key-up events (action 1) whose character is non-empty are appended, so a press
            // and release gives the character once. A null result from keyCodeToString counts as
            // empty.
            if ((!(TextUtils.isEmpty(charText)))
                    && (keyEvent.getAction() == 1))
                sbChars.append(charText);
        }

        return sbChars.toString();
    }
}
