package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;

/**
 * This is the minimal contract between the {@link CaptureSkeletonDelegate}
 * and your activity or views.
 * 
 * Please read the documentation at their methods, for more information
 *
 */
public interface CaptureView {

    /**
     * Displays the final result.
     * 
     * @param result the result to be displayed
     * @param barcode an optional bitmap that represents the scanned image
     */
    public void showResult(Result result, Bitmap barcode);

    /**
     * Hides the result
     */
    public void hideResult();

    /**
     * @return a reference to the viewfinder UI element
     */
    public ViewfinderView getViewfinder();

    /**
     * @return a reference to the surface view.
     */
    public SurfaceView getPreview();

}
