/*
 * Orders camera sizes by pixel count, largest first, using explicit comparisons; equal areas
 * compare as 0, and the comparator holds no state.
 */
package com.milerio.zxing.client.android.camera;

import android.hardware.Camera;

import java.util.Comparator;

final class LargestFirstComparator implements Comparator<Camera.Size> {
    LargestFirstComparator() {
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;
        if (bPixels < aPixels) {
            return -1;
        }
        if (bPixels > aPixels) {
            return 1;
        }
        return 0;
    }
}
