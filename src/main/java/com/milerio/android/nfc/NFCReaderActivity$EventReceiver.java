/*
 * Receives the scan-triggered broadcast that NFCReaderActivity registers with ScanEventFilter.
 * Only when the configured scan type is BOTH does it act as if the redirect button were pressed,
 * which runs the REDIRECT path of performAction and normally closes the reader.
 */
package com.milerio.android.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milerio.android.barcodekbd.CodeKind;

public class NFCReaderActivity$EventReceiver extends BroadcastReceiver {

	final NFCReaderActivity activity;
	
	protected NFCReaderActivity$EventReceiver(NFCReaderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    if( activity.barcodeConfig.getScanType() == CodeKind.BOTH ) {
            activity.onRedirectClick(null);
        }
    }
    

}
