package com.milerio.zxing.client.android.activity;

/**
 * The possible states of the decoder handler
 *
 */
enum DecoderState {

    /**
     * The decoder is waiting to be started.
     */
    WAITING, 
    
    /**
     * The decoder is running (meaning we are
     * actually decoding the camera frames)
     */
    RUNNING, 
    
    /**
     * The decoder has decoded a barcode.
     */
    DONE, 
    
    /**
     * The decoder has stopped.
     */
    STOPPED
    
}
