/*
 * Orders camera sizes by width times height, largest area first; the constructor argument is
 * ignored and no state is kept.
 */
package com.milerio.zxing.client.android.camera;

import android.hardware.Camera;

import java.util.Comparator;

class AreaComparator implements Comparator<Camera.Size> {
    AreaComparator(CameraConfigurationV14 configuration) {
    }

    // Sorts by pixel count, largest first
    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        int totalA = a.height * a.width;
        // The operands are swapped (b's area before a's) to get descending order, and equal areas
        // compare as 0.
        return Integer.compare(b.height * b.width, totalA);
    }
}
