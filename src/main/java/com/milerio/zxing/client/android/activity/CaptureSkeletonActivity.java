package com.milerio.zxing.client.android.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A skeleton activity that is ready to be used to implement your capture
 * logic.
 * 
 * The logic is defined in the {@link CaptureSkeletonDelegate} class.
 * 
 * @see CaptureExampleActivity
 *
 */
public abstract class CaptureSkeletonActivity extends Activity implements
        CaptureView {
    
    private CaptureSkeletonDelegate delegate;
    
    public CaptureSkeletonActivity() {
        // The delegate is created in the constructor, before onCreate, so it must not touch the
        // window or resources until initialize is called.
        delegate = new CaptureSkeletonDelegate(this, this);
    }
    
    /**
     * @return the delegate that handles the capture logic
     */
    protected CaptureSkeletonDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Rotation needs the camera rebuilt with the new landscape flag; a running decode is
        // requested again.
        delegate.restartIfRunning();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        delegate.initialize();
    }

    @Override
    public void onDestroy() {
        // The delegate is released before the superclass tears down the activity, while the timer
        // can still be shut down.
        delegate.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (delegate.isExitKey(keyCode)) {
            // Focus and camera keys are consumed so the system does not handle them during
            // capture.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onPause() {
        // The camera is released before the activity is paused.
        delegate.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is reopened only after the activity is resumed.
        delegate.resume();
    }

}
