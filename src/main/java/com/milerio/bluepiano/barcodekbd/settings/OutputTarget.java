/*
 * Lists where output can be sent and maps each value to an index that follows its declaration
 * order.
 */
package com.milerio.bluepiano.barcodekbd.settings;

public enum OutputTarget {

	SEND_TO_KEYBOARD,
	SEND_TO_BLUETOOTH_DEVICE;
	
	public static int toIndex(OutputTarget t){
		switch (t) {
		case SEND_TO_KEYBOARD: return 0;
		case SEND_TO_BLUETOOTH_DEVICE: return 1;
		}
		return 0;
	}
}
