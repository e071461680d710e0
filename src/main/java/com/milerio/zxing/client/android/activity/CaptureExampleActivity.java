/*
 * Shows a camera preview and viewfinder while scanning, then the decoded text and image with a
 * scan button. Lifecycle and decode calls go through the superclass's delegate, which calls back
 * into hideResult, showResult, getViewfinder and getPreview.
 */
package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.bluepiano.full.R;

/**
 * An example capture activity built on top of {@link CaptureSkeletonActivity}.
 * 
 * The scan button requests a decode; the decoded text and image are shown
 * in the result view.
 * 
 * @see CaptureSkeletonDelegate
 * @see CaptureSkeletonActivity
 *
 */
public class CaptureExampleActivity extends CaptureSkeletonActivity implements
        View.OnClickListener {
    
    private View resultView;
    private Button scanButton;

    /**
     * Called by the delegate's requestDecode once decoding has started, so result and button stay
     * hidden while frames are being decoded.
     */
    @Override
    public void hideResult() {
        resultView.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
    }

    @Override
    public ViewfinderView getViewfinder() {
        return (ViewfinderView) findViewById(R.id.capture_example_viewfinder);
    }

    @Override
    public SurfaceView getPreview() {
        return (SurfaceView) findViewById(R.id.capture_example_preview);
    }

    
    /**
     * requestDecode returns false and starts nothing while the delegate has no decoder yet, but
     * the viewfinder is shown anyway.
     */
    @Override
    public void onClick(View v) {
        getViewfinder().setVisibility(View.VISIBLE);
        
        /*
         * Requests the decoding right now
         */
        getDelegate().requestDecode(0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.capture_example);
        
        resultView = findViewById(R.id.capture_example_result);
        scanButton = (Button) findViewById(R.id.capture_example_scan);
        
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * super.onResume resumes the delegate, which makes the viewfinder visible; the displayResult
     * call below then hides it again until scan is pressed.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        /*
         * Restore the initial state of our view
         */
        displayResult("Press scan to start", null);
    }

    /**
     * Reached from the delegate's onDecoded when a frame decodes, with the bitmap built from that
     * frame.
     */
    @Override
    public void showResult(Result rawResult, Bitmap barcode) {
        displayResult(rawResult.getText(), barcode);
    }

    private void displayResult(String barcodeString, Bitmap barcode) {
        ImageView barcodeImageView = (ImageView) findViewById(R.id.capture_example_image);
        // A null bitmap keeps the previously shown image in the view; it is only hidden below.
        if (null != barcode) {
            barcodeImageView.setImageBitmap(barcode);
        }
        
        // INVISIBLE, not GONE, so the image keeps its layout space when there is no bitmap.
        barcodeImageView.setVisibility(null == barcode ? View.INVISIBLE
                : View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.capture_example_barcode);
        textView.setText(barcodeString);
        
        /*
         * Hides/shows the displayed view
         */
        getViewfinder().setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.VISIBLE);
    }
    
    
}
