/*
 * Declares a preference handler's contract: inflate preferences for a context, migrate legacy
 * store fields, copy between property groups and the store, and report names.
 */
package com.milerio.android.preference;

import android.content.Context;

import com.milerio.android.support.PropertyGroup;

import java.util.Set;

public interface PreferenceFileHandler {
	void inflatePreferences(Context context);
	void checkAndMigrateLegacyFields(DefaultedPreferenceStore store);
	void fromFileToInternal(PropertyGroup props, DefaultedPreferenceStore pStore) throws PreferenceException;
	void fromInternalToFile(DefaultedPreferenceStore pStore, PropertyGroup props);
	Set getFieldNames(); 
	String getName();
}
