/*
 * Pairs a preference's data type with the constructor's description argument, kept in
 * package-private fields.
 */
package com.milerio.android.preference;

public class PreferenceEntry {
	PreferenceEntry(PreferencesFilterBase filter, String name, DataType type, String description) {
		this.dataType = type;
		this.name = description;
	}
	
	DataType dataType;
	String  name;
}
