/*
 * Wraps a string expected to hold pairs of hexadecimal digits and converts it to text, to bytes or
 * to a spaced display form. Every conversion first checks isHex and yields an empty result when
 * the check fails.
 */
package com.milerio.android.support;

import android.text.TextUtils;

import java.math.BigInteger;

/**
 * Hex string encapsulation as expected by the reader.
 * 
 *
 */
public class HexString {
	/** Wrapped String */
	private String value;

	/**
	 * Sole constructor
	 * @param value Wrapped String
	 */
	public HexString(String value) {
		this.value = value;
	}

	/**
	 * Return a String decoded from the wrapped string
	 * 
	 * @return String
	 */
	public String decodeToText() {
		String hhh = this.value;
		StringBuilder buf = new StringBuilder();
		// n is read before the check, so the wrapped value must not be null here.
		final int n = hhh.length();

		if (isHex(hhh)) {
			for (int i = 0; i < n; i += 2) {
				char c1 = hhh.charAt(i);
				char c2 = hhh.charAt(i + 1);
				int i1 = Character.digit(c1, 16);
				int i2 = Character.digit(c2, 16);
				// Each pair becomes one char; 4869 gives 0x48 and 0x69, which is Hi.
				char c = (char) (i1 * 16 + i2);
				buf.append(c);
			}
		}

		return buf.toString();
	}

	/**
	 * Check if the wrapped String represent a valid hexadecimal
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		return isHex(value);
	}

	/** Convert a hexadecimal wrapped String to a byte array 
	 *  
	 * @return The array as a raw byte block.
	 * */
	public byte[] toBytes() {
		String hh = this.value;
		final int n = hh.length();
		byte[] result = null;

		if (isHex(hh)) {
			result = new byte[n / 2];
			for (int i = 0; i < n; i += 2) {
				char c1 = hh.charAt(i);
				char c2 = hh.charAt(i + 1);
				// The cast wraps values above 127, so FF gives 255, stored as -1.
				result[i / 2] = (byte) ((Character.digit(c1, 16) * 16) + Character.digit(c2, 16));
			}
		}
		else
			result = new byte[0];

		return result;
	}

	/** Convert a hexadecimal wrapped String to a formated spaced wrapped string 
	 * @return The spaced string.
	 * */
	public String toSpacedHex() {
		String hh = this.value;
		StringBuilder buf = new StringBuilder();
		final int n = hh.length();

		if (isHex(hh)) {
			char[] hs = hh.toCharArray();
			// 0AFF becomes 0x0A 0xFF, with a space only between pairs and the original letter case
			// kept.
			for (int i = 0; i < n; i += 2) {
				if (i != 0)
					buf.append(" ");
				buf.append("0x");
				buf.append(hs[i]);
				buf.append(hs[i + 1]);
			}
		}
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return value;
	}

	/**
	 * Check if wrapped String represents a valid hexadecimal
	 * 
	 * @param hex
	 * @return TRUE if the string is a non-empty hexadecimal with an even number of characters
	 */
	public static boolean isHex( String hex ){
		// The final length check short-circuits when bResult is false, so a null value never
		// reaches hex.length(). ABC parses as hex but is rejected for having 3 characters.
		boolean bResult = true;

		try{
			// Null and empty values fail here. Otherwise BigInteger accepts the string only if all
			// of it parses in base 16, so 0g fails through NumberFormatException.
			if ((hex == null) || TextUtils.isEmpty(hex))
				bResult = false;
			else
				new BigInteger(hex, 16);
		}
		catch( NumberFormatException ex ){
			bResult = false;
		}

		// Check for odd numbers of characters
		return bResult && ((hex.length()%2) == 0);
	}
}
