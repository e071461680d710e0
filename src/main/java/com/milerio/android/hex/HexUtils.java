/*
 * Formats bytes as two-digit lowercase hex and reverses byte arrays in place.
 */
package com.milerio.android.hex;

public final class HexUtils {

	public static String toHex(byte b) {
		// Negative bytes print as their unsigned value, so -1 gives ff and 10 gives 0a.
		return String.format("%02x", b);
	}

	public static String toHexReversed(byte[] ba, boolean spaceBetween) {
		if (ba.length > 0) {
			StringBuilder sb = new StringBuilder();
			// Emits bytes from last to first, so {1, 2, -85} with spaces gives ab 02 01, with the
			// trailing space trimmed.
			for (int i = ba.length - 1; i >= 0; i--) {
				sb.append(toHex(ba[i]) + (spaceBetween ? " " : ""));
			}
			return sb.toString().trim();
		}
		return "";
	}

	public static String toHex(byte[] ba, boolean spaceBetween) {
		StringBuilder sb = new StringBuilder();
		for (byte b : ba) {
			sb.append(toHex(b) + (spaceBetween ? " " : ""));
		}
		return sb.toString().trim();
	}

	public static void reverse(byte[] data) {
		for (int i = 0; i < data.length / 2; i++) {
			byte temp = data[i];
			data[i] = data[data.length - i - 1];
			data[data.length - i - 1] = temp;
		}
	}

}
