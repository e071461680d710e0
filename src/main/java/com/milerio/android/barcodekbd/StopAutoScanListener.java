/*
 * A dialog click listener that turns autoscan off and clears the controller's autoscan-active
 * state, whichever button was pressed.
 */
package com.milerio.android.barcodekbd;

import android.content.DialogInterface;

class StopAutoScanListener implements DialogInterface.OnClickListener {
	final ScanDeviceController controller;

	StopAutoScanListener(final ScanDeviceController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		ScanDeviceController.logger.warn("+++++++ Stop auto-scan!");
		controller.applyAutoscanEnabled(false);
		controller.clearAutoscanActive();
	}
}
