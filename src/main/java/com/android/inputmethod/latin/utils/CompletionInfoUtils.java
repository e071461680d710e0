package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.CompletionInfo;

import java.util.Arrays;

/**
 * A utility class for {@link CompletionInfo}.
 */
public class CompletionInfoUtils {
    private CompletionInfoUtils() {
        // This utility class is not publicly instantiable.
    }

    /**
     * Removes array entries which are null or have empty text.
     * @param src The source array of {@link CompletionInfo} object.
     * @return A new array holding the remaining entries in their original order.
     */
    public static CompletionInfo[] removeNulls(final CompletionInfo[] src) {
        // The array is sized for the case where nothing is removed, then trimmed to the kept
        // count. Empty or all-removed input yields a zero-length array, and a null src throws.
        final CompletionInfo[] dst = new CompletionInfo[src.length];
        int nonNullIndex = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] == null || TextUtils.isEmpty(src[i].getText())) {
                continue;
            }
            dst[nonNullIndex] = src[i];
            ++nonNullIndex;
        }
        return Arrays.copyOfRange(dst, 0, nonNullIndex);
    }
}
