/*
 * Clears the activity's adapterDialog reference when the adapter-disabled dialog is cancelled, so
 * that dialog can be shown again on a later focus gain.
 */
package com.milerio.android.nfc;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final NFCReaderActivity activity;
    
    CancelListener(NFCReaderActivity reader) {
        this.activity = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.adapterDialog = null;
    }

}
