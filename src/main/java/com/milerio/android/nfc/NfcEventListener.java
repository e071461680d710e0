/*
 * A callback with one argument-free method, onEvent, which carries no event data.
 */
package com.milerio.android.nfc;

public interface NfcEventListener {

    public void onEvent();

}
