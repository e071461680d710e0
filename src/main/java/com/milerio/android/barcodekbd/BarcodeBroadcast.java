/*
 * Defines the intent actions and extras that signal a finished scan, a canceled scan, a redirected
 * scan and a changed autoscan preference, and sends them as broadcasts. The constructor builds a
 * filter that matches all four actions, so a receiver registered with one instance hears every
 * send method below.
 */
package com.milerio.android.barcodekbd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milerio.android.barcodekbd.scandata.ScanDataResolver;
import com.milerio.android.net.NetUtils;

@SuppressLint("ParcelCreator")
public class BarcodeBroadcast extends IntentFilter {

	/**
	 * Each name is built by NetUtils.qualify from this class and a suffix, and both the senders
	 * and the filter read these same constants, so they always agree.
	 */
	static final String scannedAction = NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_SCANNED");
	static final String canceledAction = NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_SCAN_CANCELED");
	static final String redirectedAction = NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_SCAN_REDIRECTED");
	static final String autoscanPreferenceAction = NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_CHANGE_AUTOSCAN_PREFERENCE");

	static final String scanDataExtra = NetUtils.qualify(BarcodeBroadcast.class, "scanData");
	static final String deviceTypeExtra = NetUtils.qualify(BarcodeBroadcast.class, "deviceType");

	BarcodeBroadcast() {
		super(scannedAction);
		addAction(canceledAction);
		addAction(redirectedAction);
		addAction(autoscanPreferenceAction);
	}

	/**
	 * Only the scan broadcast is limited to this app's package through setPackage, and it carries
	 * the scan data and its source as extras. The other three are sent as bare actions with no
	 * package restriction.
	 */
	public static void sendScanBroadcast(final Context context, ScanDataResolver scanResult, ScanSource deviceType) {
		final Intent i = new Intent(scannedAction);
		i.setPackage(context.getPackageName());
		i.putExtra(scanDataExtra, scanResult);
		i.putExtra(deviceTypeExtra, deviceType);
		context.sendBroadcast(i);
	}

	public static void sendCanceledBroadcast(final Context context) {
		context.sendBroadcast(new Intent(canceledAction));
	}

	public static void sendRedirectedBroadcast(final Context context) {
		context.sendBroadcast(new Intent(redirectedAction));
	}

	public static void sendAutoscanPreferenceBroadcast(final Context context) {
		context.sendBroadcast(new Intent(autoscanPreferenceAction));
	}
}
