/*
 * Reuses the base system broadcast receiver, pointing it at SetupActivityOverride as the component
 * class.
 */
package com.milerio.bluepiano.barcodekbd;

import com.milerio.bluepiano.barcodekbd.activity.SetupActivityOverride;

public class SystemBroadcastReceiverOverride
 extends
com.milerio.android.barcodekbd.SystemBroadcastReceiverOverride {

	@Override
	protected Class getComponentClass() {
		return SetupActivityOverride.class;
	}
}
