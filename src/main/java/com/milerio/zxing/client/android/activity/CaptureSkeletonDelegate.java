package com.milerio.zxing.client.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderResultPointCallback;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.camera.CameraManager;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.permission.GpsUtils;
import com.milerio.zxing.client.android.ScanSettings;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * A delegate (or controller) that drives the capture process for a
 * {@link CaptureView}.
 * 
 * @see CaptureExampleActivity
 *
 */
public class CaptureSkeletonDelegate implements SurfaceHolder.Callback,
        DecodeListener {

    /**
     * Only the fields are reset here; the timer is created by initialize and the camera manager by
     * resume, so pause and release before them would hit null.
     */
    public CaptureSkeletonDelegate(Activity activity, CaptureView view) {
        this.activity = activity;
        this.view = view;
        
        /*
         * Initializes all units to null
         */
        cameraManager = null;
        decoder = null;
        viewfinderView = null;
        hasSurface = false;
        timer = null;
        helper = null;
        orientation = 0;
        settings = null;
        decodeRequested = false;
        running = false;
    }

    /**
     * Builds the decoder
     * 
     * @return the decoder
     */
    private DecodeHandler buildDecoder() {
        /*
         * Collects the decode hints
         */
        Map<DecodeHintType, Object> decodeHints = 
                new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        
        // Formats from resume are kept; the settings are asked only if none or an empty set were
        // collected.
        if (null == formats || formats.isEmpty()) {
            formats = settings.getEnabledTypes();
        }
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

        if (!settings.isRemoveSymbologyId()) {
            // ASSUME_GS1 is set with a null value; its presence as a key is what matters.
            decodeHints.put(DecodeHintType.ASSUME_GS1, null);
        }

        if (null != characterSet) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Result points found while decoding are drawn on the viewfinder of the current view.
        decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                new ViewfinderResultPointCallback(view.getViewfinder()));
        
        /*
         * The final task to do is to build the decoder handler
         */
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(decodeHints);
        // The handler is built on the current camera manager, so it has to be rebuilt whenever
        // resume creates a new manager.
        return new DecodeHandler(this, cameraManager, reader);
    }

    /**
     * The underlying activity
     */
    private Activity activity;
    
    /**
     * Configures the camera according to the surface holder passed in
     * 
     * @param surfaceHolder the surface holder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Any failure, including a missing camera permission, ends in a dialog that closes the
        // activity instead of a crash.
        try {
            /*
             * Opens the camera on the given surface.
             */
            cameraManager.openDriver(surfaceHolder);

            /*
             * The final task to do is to build the decoder handler
             */
            if (decoder == null) {
                // The decoder is only built once per resume; pause sets it back to null.
                decoder = buildDecoder();
            }
        } catch (Throwable throwable) {
            /*
             * Do not crash, just display a warning message.
             */
            Log.e("CaptureSkeletonDelegate", "Error while initializing the camera", 
                    throwable);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            /*
             * The title is the app name
             */
            builder.setTitle(activity.getString(R.string.app_name));

            /*
             * Based on whether we have permission or not, just display
             * the right message
             */
            if (!GpsUtils.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
                // Without the camera permission the permission message is shown; otherwise the
                // failure is reported as a camera error.
                builder.setMessage(activity
                        .getString(R.string.commons_toast_no_camera_permissions));
            } else {
                builder.setMessage(activity
                        .getString(R.string.msg_camera_framework_bug));
            }
            
            /*
             * If the button is pressed or the dialog is cancelled, closes up this activity
             */
            builder.setPositiveButton(R.string.button_ok, new FinishListener(activity));
            // Cancelling the dialog also finishes the activity, so it cannot be left open on an
            // unusable camera.
            builder.setOnCancelListener(new FinishListener(activity));
            builder.show();
        }
    }

    /**
     * The camera manager
     */
    private CameraManager cameraManager;

    /**
     * The view that "shows" the entire process of capture.
     */
    private CaptureView view;

    /**
     * The current decoder
     */
    private DecodeHandler decoder;

    /**
     * The current viewfinder
     */
    private ViewfinderView viewfinderView;

    /**
     * A flag that says if we have a surface of not
     */
    private boolean hasSurface;

    /**
     * The inactivity timer
     */
    private InactivityTimer timer;

    /**
     * An optional helper, refreshed on resume when set
     */
    private BeepManager helper;

    /**
     * Session data
     */
    private Collection formats;
    /**
     * Zero means no stored orientation; resume reads it again from the current configuration.
     */
    private int orientation;
    private String characterSet;

    /**
     * API-specific settings
     */
    private ScanSettings settings;

    /**
     * A flag that if set indicates that the decoding was requested,
     * so it can be requested again after a restart
     */
    private boolean decodeRequested;

    /**
     * A flag that indicates that or not the activity is "running", that is,
     * if it has already been resumed.
     */
    private boolean running;
    
    
    /**
     * Restarts the capture (this is done when the configuration changes,
     * e.g. on screen rotation).
     */
    public void restartIfRunning() {
        // Not running means the activity is paused, so resume will rebuild everything anyway.
        if (running) {
            /*
             * If the decoding had been requested, it is requested again
             * right after the restart.
             */
            boolean wasDecodeRequested = decodeRequested;
            // decodeRequested is kept in a local first because pause clears it.
            pause();
            resume();
            if (wasDecodeRequested) {
                requestDecode(0L);
            }
        }
    }


    /**
     * Initializes the delegate (on activity create)
     */
    public void initialize() {
        // The screen is kept on for the whole life of the activity.
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /*
         * Creates our timer
         */
        timer = new InactivityTimer(activity);
        
        /*
         * Let's store the current orientation we're actually using
         */
        orientation = activity.getResources().getConfiguration().orientation;
    }

    
    /**
     * Release all the resources used by this activity
     * (on activity destroy)
     */
    public void release() {
        /*
         * We'll shutdown the timer, now.
         */
        timer.shutdown();
    }
    
    
    
    /**
     * Called when the activity is paused by the Android OS
     */
    public void pause() {
        // decodeRequested is cleared only when a decoder existed, since without one no decode can
        // be pending.
        running = false;
        if (decoder != null) {
            decodeRequested = false;
            decoder.stopDecoding();
            // viewfinderView is set whenever decoder is, both by resume.
            viewfinderView.setVisibility(View.GONE);
        }

        // Dropped so that the next resume builds a new decoder on the new camera manager.
        decoder = null;

        timer.onPause();

        /*
         * Releases the camera
         */
        cameraManager.closeDriver();

        // With a live surface the callback stays registered so surfaceDestroyed still clears
        // hasSurface.
        if (!hasSurface) {
            /*
             * If we don't have a surface right now,
             * the callback is removed.
             */
            view.getPreview().getHolder().removeCallback(this);
        }
        
        /*
         * We forget the stored orientation, it is read again on resume.
         */
        orientation = 0;
    }

    /**
     * Called when the activity is resumed by the Android OS
     */
    public void resume() {
        running = true;
        
        /*
         * Initializes the camera manager
         */
        Application application = activity.getApplication();
        // After initialize or pause the stored value is read back, so a change of orientation in
        // between is seen here.
        if (orientation == 0) {
            /*
             * No stored orientation, so let's read it right now.
             */
            orientation = activity.getResources().getConfiguration().orientation;
        }
        boolean landscapeMode = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        
        // A new camera manager on every resume; the one released by pause is not reused.
        cameraManager = new CameraManager(application, landscapeMode);

        viewfinderView = view.getViewfinder();
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setVisibility(View.VISIBLE);

        decoder = null;

        SurfaceHolder surfaceHolder = view.getPreview().getHolder();

        // With a live surface surfaceCreated will not come again, so the camera is opened here.
        if (hasSurface) {
            /*
             * The activity was paused but not stopped, so the surface still exists. 
             * Therefore surfaceCreated() won't be called, so init the camera here.
             */
            initCamera(surfaceHolder);

        } else {
            /*
             * The surface doesn't exist yet, so we'll register a callback.
             */
            surfaceHolder.addCallback(this);

        }

        if (null != helper) {
            helper.updatePrefs();
        }

        /*
         * Resumes our timer
         */
        timer.onResume();

        /*
         * Collect data from our settings.
         */
        settings = ScanSettings.getInstance(activity);

        characterSet = settings.getCharset();
        formats = settings.getEnabledTypes();
        
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(
     *      android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(
     *      android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Guards against opening the camera twice when the surface already exists.
        if (surfaceHolder != null && !hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(
     *      android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; pause does that.
        hasSurface = false;
    }

    /**
     * Called by the decoder when a barcode was decoded.
     */
    public void onDecoded(Result rawResult, Bitmap barcode) {
        timer.onActivity();
        view.showResult(rawResult, barcode);
    }

    /**
     * Tries to decode an image.
     * 
     * It only works once the decoder has been built.
     * 
     * @param delay a delay for the decoding
     * @return true on success
     */
    public boolean requestDecode(long delay) {
        // Returns false before the surface exists or after pause, since no decoder has been built
        // then.
        if (null != decoder) {
            decodeRequested = true;
            decoder.startDecoding(delay);
            viewfinderView.setVisibility(View.VISIBLE);
            view.hideResult();
            return true;
        }
        return false;
    }

    /**
     * Checks if the key code is one of the camera keys that are consumed
     * 
     * @param keyCode the key code to check
     * @return true if the key is the focus or the camera key
     */
    public boolean isExitKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return false;
    }
}
