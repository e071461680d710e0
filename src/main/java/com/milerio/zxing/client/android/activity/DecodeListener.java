package com.milerio.zxing.client.android.activity;

/**
 * Marker interface for a listener to the decoding process.
 * 
 */
public interface DecodeListener {


}
