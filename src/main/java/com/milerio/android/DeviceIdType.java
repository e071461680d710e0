package com.milerio.android;

/**
 * Specifies a set of values to determine type of device identifier similar to URI schema 
 */
public enum DeviceIdType {
	/**
	 * Name of each constant plus "://" is the prefix a device id carries.
	 */
	UNKNOWN, HIMEI, IMEI, SERIAL
}
