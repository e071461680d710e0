/*
 * Declares the preference keys of the keyboard filter and their data types for
 * PreferencesFilterBase. Each key is built through the base class from the filter name KEYBOARD
 * and a field name. createDefault registers the value type of each listed key, and the version key
 * and CURRENT_PREF_VERSION go to the base constructor.
 */
package com.android.inputmethod.milerio.preferences;

import android.content.Context;

import com.milerio.android.preference.DataType;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferencesFilterBase;

public class PreferencesFilterKeyboard extends PreferencesFilterBase {

	/**
	 * Handed to the base constructor as the current version, together with the PREF_VERSION key.
	 */
	private static final int CURRENT_PREF_VERSION = 2;

	private static final String FILTER_NAME = "KEYBOARD";
	
	/**
	 * FILTER_NAME is a compile-time constant, so it is already set when these static initializers
	 * call buildFieldName.
	 */
	private static final String PREF_VERSION =
			buildFieldName("VERSION");
			
	/*
	 *   Add new fields here for each new preference added
	 */

	public static final String PREF_SCAN_KEY_LEFT_OF_MICROPHONE = 
			buildFieldName("KEY_SUGGESTION_STRIP_BARCODE");

	/**
	 * The stored field names do not follow the constant names; PREF_SCAN_KEY_LEFT_OF_MICROPHONE
	 * above, for example, is stored under KEY_SUGGESTION_STRIP_BARCODE. Changing a field name
	 * string changes the key, so values saved under the old key are no longer read.
	 */
	public static final String PREF_SETTINGS_KEY_SUGGESTIONS_STRIP = 
			buildFieldName("KEY_SUGGESTION_STRIP_SETTINGS");
			
    public static final String PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD =
			buildFieldName("SUGGESTION_STRIP_NUMERIC_KEYBOARD");
	
	public static final String PREF_SCAN_KEY_LEFT_OF_SPACEBAR =
			buildFieldName("KEY_BARCODE_SPACEBAR");

	public static final String PREF_SCAN_KEY_REPLACES_KEY =
			buildFieldName("KEY_BARCODE_REPLACES");

	public static final String PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP =
			buildFieldName("KEY_SUGGESTION_STRIP_TEXT_SHORTCUTS");

	public static final String PREF_TOUCH_NOISEFILTER_TIME = 
			buildFieldName("TOUCH_NOISEFILTER_TIME");
	
	public static final String PREF_TOUCH_NOISEFILTER_DISTANCE = 
			buildFieldName("TOUCH_NOISEFILTER_DISTANCE");

	public final static String PREF_SHOW_SOFTKEYBOARD_ALWAYS = 
			buildFieldName("SHOW_SOFTKEYBOARD_ALWAYS");

	public final static String PREF_ENABLE_SWIPE_KEYBOARD = 
			buildFieldName("ENABLE_SWIPE_KEYBOARD");

	public final static String PREF_ENABLE_SWIPE_SCAN = 
			buildFieldName("ENABLE_SWIPE_SCAN");
	
	public final static String PREF_ENABLE_SWIPE_CLEAR_TEXT = 
			buildFieldName("ENABLE_SWIPE_CLEAR_TEXT");

	public final static String PREF_EXTERNAL_ACTION = 
			buildFieldName("EXTERNAL_ACTION");

	public final static String PREF_EXTERNAL_ACTION_TYPE = 
			buildFieldName( "EXTERNAL_ACTION_TYPE" );

	public final static String PREF_EXTERNAL_ACTION_STRING =
			buildFieldName( "EXTERNAL_ACTION_STRING" );

	public final static String PREF_EXTERNAL_ACTION_COMPONENT =
			buildFieldName( "EXTERNAL_ACTION_COMPONENT" );
	
	public PreferencesFilterKeyboard() {

		super(FILTER_NAME, PREF_VERSION, CURRENT_PREF_VERSION);
	}
	
	/**
	 * Binds the base builder to FILTER_NAME, so each constant here passes only its field name.
	 */
	private static String buildFieldName(final String sFieldName){

		return PreferencesFilterBase.buildFieldName(FILTER_NAME, sFieldName);
	}

	public static PreferencesFilterKeyboard createDefault(Context context) {

		final PreferencesFilterKeyboard dp = new PreferencesFilterKeyboard();
		
		// One try covers every addField, so a PreferenceException on one field is logged and all
		// later fields are skipped. The filter is still returned with the fields added so far.
		try {

			dp.addField(PREF_SCAN_KEY_LEFT_OF_SPACEBAR, DataType.DT_BOOLEAN);
			dp.addField(PREF_SCAN_KEY_LEFT_OF_MICROPHONE, DataType.DT_BOOLEAN);
			dp.addField(PREF_SCAN_KEY_REPLACES_KEY, DataType.DT_STRING);
			dp.addField(PREF_SETTINGS_KEY_SUGGESTIONS_STRIP, DataType.DT_BOOLEAN);
			dp.addField(PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP, DataType.DT_BOOLEAN);
			dp.addField(PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD, DataType.DT_BOOLEAN);
			dp.addField(PREF_TOUCH_NOISEFILTER_TIME, DataType.DT_INT);
			dp.addField(PREF_TOUCH_NOISEFILTER_DISTANCE, DataType.DT_INT);
			dp.addField(PREF_SHOW_SOFTKEYBOARD_ALWAYS, DataType.DT_BOOLEAN);
			dp.addField(PREF_ENABLE_SWIPE_KEYBOARD, DataType.DT_BOOLEAN);
			dp.addField(PREF_ENABLE_SWIPE_SCAN, DataType.DT_BOOLEAN);
			dp.addField(PREF_ENABLE_SWIPE_CLEAR_TEXT, DataType.DT_BOOLEAN);
			// The external action type is kept as a string holding the constant name, as
			// KeyboardConfiguration writes it.
			dp.addField(PREF_EXTERNAL_ACTION_TYPE, DataType.DT_STRING);
			dp.addField(PREF_EXTERNAL_ACTION_STRING, DataType.DT_STRING);
			dp.addField(PREF_EXTERNAL_ACTION_COMPONENT, DataType.DT_STRING);
		}
		catch (PreferenceException e) {
			getLogger().error(e.getMessage());
		}

		return dp;
	}
	
	public void registerResourceFileExternal(int xmlResID) {

		try {
			
			// A PreferenceException is logged and not rethrown, so the caller continues either
			// way.
			registerResourceFile(xmlResID);
		}
		catch (PreferenceException e) {
			getLogger().error(e.getMessage());
		}
	}
}
