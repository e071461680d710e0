/*
 * Stand-in for AOSP LatinIME's compat.BuildCompatUtils: the platform's SDK level as the keyboard
 * sees it.
 */
package com.android.inputmethod.compat;

import android.os.Build;

public final class BuildCompatUtils {
    private BuildCompatUtils() {
        // This utility class is not publicly instantiable.
    }

    public static final int EFFECTIVE_SDK_INT = Build.VERSION.SDK_INT;
}
