/*
 * Builds the intent filter for the scan-triggered broadcast, whose action name is qualified with
 * this class through NetUtils.qualify; NFCReaderActivity registers its EventReceiver with it.
 */
package com.milerio.android.nfc;

import android.content.IntentFilter;

import com.milerio.android.net.NetUtils;

public class ScanEventFilter {
	
	public static final String scanTriggeredAction = NetUtils.qualify(ScanEventFilter.class, 
																	  "BARCODE_SCAN_TRIGGERED");

    public static IntentFilter createFilter() {

        IntentFilter result = new IntentFilter();
        result.addAction(scanTriggeredAction);
        return result;
    }

}
