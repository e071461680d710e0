/*
 * Holds a scan source, a license mode and a continuous-scan flag so that a scan start can be
 * posted as a Runnable and later run through ScanDeviceController.startBarCodeScanner.
 */
package com.milerio.android.barcodekbd;

class DelayedScanTask implements Runnable {
	final ScanSource source;
	final LicenseType mode;
	final boolean fakeForContinuous;
	final ScanDeviceController controller;

	DelayedScanTask(final ScanDeviceController controller, final ScanSource source, final LicenseType mode, final boolean fakeForContinuous) {
		this.controller = controller;
		this.source = source;
		this.mode = mode;
		this.fakeForContinuous = fakeForContinuous;
	}

	@Override
	public void run() {
		controller.startBarCodeScanner(source, mode, fakeForContinuous);
	}
}
