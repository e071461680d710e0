package com.milerio.android;

import android.content.Context;
import android.os.Build;

/**
 * This factory provides an instance of {@link DeviceIdentifier} for the current
 * sdk 
 */
public class DeviceFactory {

	/**
	 * Fixed when the class is loaded.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * One implementation serves every API level; the level is passed on to the constructor.
	 */
	static DeviceIdentifier createDevice(Context context) {
		return new DeviceIdentifier(context, Build.VERSION.SDK_INT);
	}
}
