package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.zxing.client.android.PreviewLuminanceSource;

/**
 * A handler that requests preview frames from the camera manager and
 * decodes them, reporting decoded barcodes to the listener.
 *
 */
public class DecodeHandler extends Handler {

    /**
     * The logging interface
     */
    protected static Logger logger = LoggerRegistry
            .getLogger("TEC-IT SimpleBarcodeDecoder");
    
    /**
     * Flag do indicate the state of our decoder at a given point in time
     */
    private DecoderState state;

    /**
     * The current listener to the decoding process.
     */
    private DecodeListener callback;

    /**
     * The reader
     */
    private MultiFormatReader reader;

    /**
     * The camera manager
     */
    private CameraManager cameraManager;

    /**
     * The current number of failed decodes that happened up to now
     */
    private int failedAttempts;

    /**
     * Builds a new decoder handler with the listener passed in input
     * 
     * @param listener the listener to the decoder job
     */
    public DecodeHandler(DecodeListener listener, CameraManager cameraManager, MultiFormatReader reader) {
        logger.warn("new decoder instance");
        this.reader = reader;
        this.cameraManager = cameraManager;
        this.callback = listener;

        /*
         * We start at the waiting state...
         */
        state = DecoderState.WAITING;

        /*
         * No failed attempts, up to now
         */
        failedAttempts = 0;

        // Same call the start message makes before asking for frames.
        this.cameraManager.startPreview();
    }

    /**
     * Starts decoding, unless the decoder is already running
     * 
     * @param delay a delay for the decoding
     * @return if the decoding will begin or not
     */
    public boolean startDecoding(long delay) {
        // Starting is allowed from WAITING, DONE and STOPPED, so a finished decoder can be reused.
        if (state != DecoderState.RUNNING) {
            state = DecoderState.RUNNING;
            // Message 0 is the start message; the delay postpones it.
            sendEmptyMessageDelayed(0, delay);
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        /*
         * Only the start message is handled while the decoding is not running
         */
        if (message.what != 0 && state != DecoderState.RUNNING) {
            // Frames and steps that come in after stop or a decode are dropped, so no result is
            // reported after that.
            return;
        }

        switch (message.what) {

        case 0:
            /*
             * The decoder was just started up.
             */
            cameraManager.startPreview();
            // Asks the camera manager to send message 1 back to this handler.
            cameraManager.requestPreviewFrame(this, 1);
            failedAttempts = 0;
            break;

        case 1:
            /*
             * We are ready to receive a preview frame
             */
            cameraManager.requestPreviewFrame(this, 3);
            break;

        case 2:
            cameraManager.requestAutoFocus();
            break;

        case 3:
            /*
             * Decode the data here...
             */
            byte[] data = (byte[]) message.obj;

            int width = message.arg1;
            int height = message.arg2;

            /*
             * Gets an image through the camera manager
             */
            PreviewLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
            BinaryBitmap bitmap;
            // A null source means the frame could not be turned into an image; it counts as a
            // failed attempt.
            if (source == null) {
                bitmap = null;
            } else {
                bitmap = new BinaryBitmap(new HybridBinarizer(
                        source));
            }

            Result rawResult = null;
            if (bitmap == null) {
                logger.error("Error while retrieving the image");

            } else {
                long start = System.currentTimeMillis();

                try {
                    /*
                     * Now let's decode it.
                     */
                    rawResult = reader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    /*
                     * There's no barcode in this image
                     */
                } finally {
                    // The reader is reset after each frame, whether it decoded or not.
                    reader.reset();
                }

            }

            /*
             * A valid raw result means we then have a valid barcode
             */
            if (rawResult != null) {
                // Set before the callback, so later frames are ignored and stopDecoding returns
                // false.
                state = DecoderState.DONE;

                if (null != callback) {
                    Bitmap barcode = source.toBitmap();
                    ((CaptureSkeletonDelegate) callback).onDecoded(rawResult, barcode);
                }
            }

            if (rawResult == null) {
                failedAttempts++;
                // Only at exactly the third failure; later failures do not repeat the call because
                // the counter keeps rising until the next start.
                if (failedAttempts == 3) {
                    cameraManager.requestAutoFocus();
                }

                /*
                 * Let's hope that in the next frame we'll find a good image.
                 */
                sendEmptyMessage(1);
            }

            break;
        }
    }

    /**
     * Stops the decoding, unless it is already stopped or done.
     * 
     * @return if the decoding will be STOPPED or not
     */
    public boolean stopDecoding() {
        // A stop after a decode does nothing and returns false.
        if (state == DecoderState.STOPPED || state == DecoderState.DONE) {
            /*
             * The decoder is already stopped (or done).
             */
            return false;
        }

        state = DecoderState.STOPPED;
        // A start message still waiting for its delay must not restart the preview.
        removeMessages(0);
        cameraManager.stopPreview();
        return true;
    }

}
