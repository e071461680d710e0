/*
 * Stores a set of strings in SharedPreferences as one separator-joined string and turns it back
 * into a set.
 */
package com.milerio.android.preference;

import android.content.SharedPreferences;

import com.milerio.android.net.NetUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Values of a multi-select list preference kept as one string, the values joined by
 * {@link #SEPARATOR}.
 */
public class MultiSelectListPreference {

	public static final String SEPARATOR = ";";

	/**
	 * @return the values stored under key, or <code>null</code> if the key is not stored.
	 */
	public static Set<String> getValues( final SharedPreferences prefs, final String key ) {
		final String sValue = prefs.getString( key, null );
		if( sValue == null ) {
			return null;
		}
		final Set<String> setValue = new HashSet<String>();
		// An empty stored string gives an empty set, not a set holding one empty string.
		if( sValue.length() > 0 ) {
			// Example: "a;b;a" gives {a, b}. split drops trailing empty parts, and a stored value
			// holding ';' comes back as separate values.
			Collections.addAll( setValue, sValue.split( SEPARATOR ) );
		}
		return setValue;
	}

	/**
	 * @return the values joined into the stored form, or <code>null</code> for a <code>null</code> set.
	 */
	public static String joinValues( final Set<String> values ) {
		return NetUtils.joinSet( values, SEPARATOR );
	}
}
