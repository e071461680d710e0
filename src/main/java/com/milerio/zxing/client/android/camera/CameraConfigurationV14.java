/*
 * Picks and configures the device camera for scanning. findBackCamera opens a camera and, as a
 * side effect, leaves the CameraInfo of the last index it queried in the shared cameraInfo field,
 * which setCameraDisplayOrientation later reads, so that call belongs after findBackCamera.
 * findBestPreviewSize filters and ranks the supported preview sizes against the screen.
 * setTorchEnabled and setFocusMode only change the given Parameters object, picking the first
 * supported value from a priority list through findSettableValue.
 */
package com.milerio.zxing.client.android.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;

import com.google.zxing.client.android.camera.FrontLightMode;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.google.zxing.client.android.camera.open.OpenCameraInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CameraConfigurationV14 {
    /**
     * Reused buffer filled by Camera.getCameraInfo for each index probed; its facing and
     * orientation drive the rotation maths in setCameraDisplayOrientation.
     */
    private Camera.CameraInfo cameraInfo;

    public CameraConfigurationV14() {
        this.cameraInfo = new Camera.CameraInfo();
    }

    /**
     * Returns null when the device reports no cameras; otherwise probes indexes in ascending order
     * and stops at the first back-facing one.
     */
    public OpenCamera findBackCamera() {
        int rNumberOfCameras = Camera.getNumberOfCameras();
        if (rNumberOfCameras <= 0) {
            return null;
        }
        OpenCamera mTheCamera = null;
        int i = 0;
        while (mTheCamera == null && i < rNumberOfCameras) {
            Camera.getCameraInfo(i, this.cameraInfo);
            // Facing 0 is Camera.CameraInfo.CAMERA_FACING_BACK.
            if (this.cameraInfo.facing == 0) {
                mTheCamera = OpenCameraInterface.open(i);
            }
            i++;
        }
        // No back-facing camera found: fall back to the first one
        if (mTheCamera == null) {
            // After this fallback, cameraInfo still holds the info of the last index probed, not
            // necessarily index 0.
            mTheCamera = OpenCameraInterface.open(0);
        }
        return mTheCamera;
    }

    /**
     * Returns an exact screen match if one survives filtering, otherwise the largest remaining
     * size, otherwise the camera's current preview size.
     */
    public Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes == null) {
            Log.w("CameraConfigurationV14", "Device returned no supported preview sizes; using default");
            Camera.Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }
        // Works on a copy so the sort and the iterator removals below leave the list from
        // parameters as it was.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        // Descending area order makes index 0 the largest survivor and means exact matches are
        // found largest first.
        Collections.sort(supportedPreviewSizes, new AreaComparator(this));
        // Level 4 is Log.INFO.
        if (Log.isLoggable("CameraConfigurationV14", 4)) {
            StringBuilder previewSizesString = new StringBuilder();
            for (Camera.Size rSize : supportedPreviewSizes) {
                previewSizesString.append(rSize.width).append('x').append(rSize.height).append(' ');
            }
            Log.i("CameraConfigurationV14", "Supported preview sizes: " + previewSizesString);
        }
        // Example: a 1920x1080 screen gives a ratio of about 1.778.
        double screenAspectRatio = ((double) screenResolution.x) / ((double) screenResolution.y);
        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Camera.Size rSize = (Camera.Size) it.next();
            int realWidth = rSize.width;
            int realHeight = rSize.height;
            // Drop sizes below the minimum pixel count
            if (realWidth * realHeight < 153600) {
                it.remove();
            } else {
                boolean isCandidatePortrait;
                int maybeFlippedWidth;
                int maybeFlippedHeight;
                // Portrait sizes are swapped so width is the longer side before comparing;
                // 720x1280 is treated as 1280x720.
                if (realWidth < realHeight) {
                    isCandidatePortrait = true;
                } else {
                    isCandidatePortrait = false;
                }
                if (isCandidatePortrait) {
                    maybeFlippedWidth = realHeight;
                } else {
                    maybeFlippedWidth = realWidth;
                }
                if (isCandidatePortrait) {
                    maybeFlippedHeight = realWidth;
                } else {
                    maybeFlippedHeight = realHeight;
                }
                // Drop sizes whose aspect ratio differs too much from the screen's
                if (Math.abs((((double) maybeFlippedWidth) / ((double) maybeFlippedHeight)) - screenAspectRatio) > 0.15d) {
                    it.remove();
                } else if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                    // The match test uses the possibly swapped dimensions, but the returned point
                    // keeps the camera's own width and height.
                    Point exactPoint = new Point(realWidth, realHeight);
                    Log.i("CameraConfigurationV14", "Found preview size exactly matching screen size: " + exactPoint);
                    return exactPoint;
                }
            }
        }
        // Every size was filtered out, so the device's current preview size is used instead.
        if (supportedPreviewSizes.isEmpty()) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            Point defaultPoint = new Point(defaultSize.width, defaultSize.height);
            Log.i("CameraConfigurationV14", "No suitable preview sizes, using default: " + defaultPoint);
            return defaultPoint;
        }
        Camera.Size largestPreview = (Camera.Size) supportedPreviewSizes.get(0);
        Point largestSize = new Point(largestPreview.width, largestPreview.height);
        Log.i("CameraConfigurationV14", "Using largest suitable preview size: " + largestSize);
        return largestSize;
    }

    /**
     * ON asks for "torch" first and then "on"; any other mode asks for "off". Returns false and
     * leaves parameters unchanged when no wanted mode is supported or the flash-mode list is null.
     */
    public boolean setTorchEnabled(Camera.Parameters parameters, FrontLightMode pMode) {
        String bestMode;
        if (pMode == FrontLightMode.ON) {
            bestMode = findSettableValue(parameters.getSupportedFlashModes(), "torch", "on");
        } else {
            bestMode = findSettableValue(parameters.getSupportedFlashModes(), "off");
        }
        if (bestMode == null) {
            return false;
        }
        parameters.setFlashMode(bestMode);
        return true;
    }

    public boolean setCameraDisplayOrientation(Camera camera, Display display) {
        int degrees = 0;
        // Rotation values 0 to 3 map to 0, 90, 180 and 270 degrees; any other value leaves degrees
        // at 0.
        switch (display.getRotation()) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        int result;
        // Front-facing cameras are mirrored
        if (this.cameraInfo.facing == 1) {
            result = (this.cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo. Example: orientation 90
            // with rotation 0 gives 90; with rotation 90 it gives 0.
            result = ((this.cameraInfo.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        // Always returns true.
        return true;
    }

    /**
     * Returns the first desired value, in argument order, that appears among the supported values,
     * or null when none match or the supported collection is null.
     */
    private static String findSettableValue(Collection<String> pSupportedValues, String... pDesiredValues) {
        Log.i("CameraConfigurationV14", "Supported values: " + pSupportedValues);
        String result = null;
        if (pSupportedValues != null) {
            for (String desiredValue : pDesiredValues) {
                if (pSupportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        Log.i("CameraConfigurationV14", "Settable value: " + result);
        return result;
    }

    public boolean setFocusMode(Camera.Parameters parameters) {
        // Prefers "auto" over "macro"; returns false and leaves parameters unchanged when neither
        // is supported.
        String resultFocusMode = findSettableValue(parameters.getSupportedFocusModes(), "auto", "macro");
        if (resultFocusMode == null) {
            return false;
        }
        parameters.setFocusMode(resultFocusMode);
        return true;
    }
}
