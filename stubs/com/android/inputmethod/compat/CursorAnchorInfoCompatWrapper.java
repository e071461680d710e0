/*
 * Stand-in for AOSP LatinIME's compat.CursorAnchorInfoCompatWrapper: holds a
 * {@link CursorAnchorInfo}.
 */
package com.android.inputmethod.compat;

import android.view.inputmethod.CursorAnchorInfo;

public class CursorAnchorInfoCompatWrapper {
    private final CursorAnchorInfo mInstance;

    private CursorAnchorInfoCompatWrapper(final CursorAnchorInfo instance) {
        mInstance = instance;
    }

    /**
     * @return the wrapper of the given info, or null when the info is null.
     */
    public static CursorAnchorInfoCompatWrapper wrap(final CursorAnchorInfo instance) {
        if (instance == null) {
            return null;
        }
        return new CursorAnchorInfoCompatWrapper(instance);
    }
}
