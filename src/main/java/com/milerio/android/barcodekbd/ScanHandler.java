/*
 * Handles scan events on a Handler's looper through three message codes. Received scan data goes
 * to the controller's InputSender, and while the controller's stateFlag is set a continuous rescan
 * is queued after savedDelay. A continuous message restarts the scan. A simulate message parses a
 * ScanData's text as a key sequence and sends it. The scan source travels as its enum ordinal in
 * arg1, and while controller is unset all three messages are ignored.
 */
package com.milerio.android.barcodekbd;

import android.os.Handler;
import android.os.Message;

import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.SequenceBuilder;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.barcodekbd.scandata.ScanDataResolver;

class ScanHandler extends Handler {

	static final int MSG_SCAN_DATA_RECEIVED = 1000;
	static final int MSG_DO_CONTINUOUS = 1001;
	static final int MSG_SIMULATE_DATA = 1002;

	ScanDeviceController controller;

	ScanHandler(DelayedScanTask task) {
	}

	/**
	 * The resolver rides in obj and the source ordinal in arg1. The delay is in milliseconds.
	 */
	void scheduleSend(ScanSource deviceType, ScanDataResolver sdr, long delay) {
		Message m = obtainMessage(MSG_SCAN_DATA_RECEIVED, deviceType.ordinal(), 0, sdr);
		sendMessageDelayed(m, delay);
	}

	@Override
	public void handleMessage(Message msg) {
		final InputSender sender = controller == null ? null : controller.scanResultHandler;
		switch (msg.what) {
		case MSG_SCAN_DATA_RECEIVED:
			if (sender != null) {
				ScanDataResolver sdr = (ScanDataResolver) msg.obj;
				sender.sendResult(sdr, false);
				ScanSource deviceType = ScanDeviceController.scanTypeFromOrdinal(msg.arg1);
				if (controller != null && controller.stateFlag) {
					sendMessageDelayed(obtainMessage(MSG_DO_CONTINUOUS, deviceType.ordinal(), -1), controller.savedDelay);
				}
			}
			break;
		case MSG_DO_CONTINUOUS:
			ScanSource deviceType = ScanDeviceController.scanTypeFromOrdinal(msg.arg1);
			if (controller != null) {
				controller.startScan(deviceType, false);
			}
			break;
		case MSG_SIMULATE_DATA:
			if (sender != null) {
				ScanData sdr = (ScanData) msg.obj;
				ScanDataResolver scanData = RawScanData.create("", null);
				// The default string is read as a key sequence and converted against an empty raw
				// scan. The keystroke choice comes from the custom field QUICKTEXT_USE_KEYSTROKES
				// and stays false when reading it fails.
				KeySequence keySequence = new KeySequence(sdr.getDefaultString());
				SequenceBuilder data = sender.convertEntries(keySequence, scanData, false);
				boolean sendAsKey = false;
				try {
					sendAsKey = Boolean.parseBoolean(sdr.getCustomFields().getString("QUICKTEXT_USE_KEYSTROKES"));
					ScanDeviceController.logger.warn("MSG_SIMULATE_DATA: UseKeystrokes = " + sendAsKey);
				} catch (Exception e) {
					ScanDeviceController.logger.error("MSG_SIMULATE_DATA: parseBoolean from getCustomFields: " + e.getMessage());
				}

				sender.sendData(data, sendAsKey, false);
			}
			break;
		default:
			break;
		}
	}
}
