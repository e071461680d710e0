/*
 * Defines one action for simulated key input and sends it, limited to this app's package, with the
 * resolver as an extra. The constructor gives a filter that matches only that action, so the
 * sender and the receiver pair up through the shared constants.
 */
package com.milerio.android.barcodekbd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milerio.android.barcodekbd.scandata.ScanDataResolver;
import com.milerio.android.net.NetUtils;

@SuppressLint("ParcelCreator")
public class SimulateKeysBroadcast extends IntentFilter {

	static final String simulateKeysAction = NetUtils.qualify(SimulateKeysBroadcast.class, "SIMULATE_KEYS");
	static final String scanDataExtra = NetUtils.qualify(SimulateKeysBroadcast.class, "scanData");

	SimulateKeysBroadcast() {
		super(simulateKeysAction);
	}

	public static void sendSimulateKeys(final Context context, final ScanDataResolver sdr) {
		final Intent i = new Intent(simulateKeysAction);
		i.setPackage(context.getPackageName());
		i.putExtra(scanDataExtra, sdr);
		context.sendBroadcast(i);
	}
}
