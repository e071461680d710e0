/*
 * Process-wide singleton over a DefaultedPreferenceStore that reads and writes the keyboard
 * settings under the keys from PreferencesFilterKeyboard. createInstance or createIfNotExist must
 * run before getInstance, and a second createInstance throws. External action settings are split
 * into a type, an action string and a component key. The action string is also pushed into the
 * shared ActivityComponentInfoAdmin, so its component list follows the configured action. Scan key
 * replacements are stored as one JSON array string of KeyReplace objects.
 */
package com.android.inputmethod.milerio.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import io.info.StringFormatter;

import com.android.inputmethod.latin.R;
import com.milerio.android.activitylist.ActivityComponentInfo;
import com.milerio.android.activitylist.ActivityComponentInfoAdmin;
import com.milerio.android.activitylist.ActivityComponentList;
import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardConfiguration {

	protected static Logger logger = LoggerRegistry.getLogger( //
			StringFormatter.builder( "TEC-IT " ).append( KeyboardConfiguration.class.getSimpleName( ) ).toString( ));

	private static KeyboardConfiguration s_instance;

	private DefaultedPreferenceStore m_preferences;
	private ActivityComponentInfoAdmin m_componentAdmin;

	public KeyboardConfiguration(DefaultedPreferenceStore preferences) {

		m_preferences = preferences;
		// Gets the shared component admin for the store's context; the list it holds is the one
		// the component lookups below search.
		m_componentAdmin = ActivityComponentInfoAdmin.getInstance(m_preferences.getContext( ));
	}

	static public KeyboardConfiguration createIfNotExist(final Context context) {

		// Returns the existing instance when there is one, so unlike createInstance it can be
		// called repeatedly.
		return ( ( s_instance == null ) ? createInstance( context ) : getInstance( ) );
	}

	static public KeyboardConfiguration createInstance(final Context context) {

		if ( s_instance != null ) {
			throw new IllegalStateException( "Internal Error: " + //
					"KeyboardConfiguration instance created more than once!" );
		}

		final DefaultedPreferenceStore preferences = new DefaultedPreferenceStore( context, true );

		s_instance = new KeyboardConfiguration( preferences );
		return s_instance;
	}

	public static KeyboardConfiguration getInstance( ) {

		if ( s_instance == null )
			throw new NullPointerException( //
					"Internal Error: KeyboardConfiguration instance must be " + //
							"created before use!" );

		return s_instance;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	//
	// Getter
	//
	// ///////////////////////////////////////////////////////////////////////////////////////

	public String getExternActionString_Default ( ) {

		final Context ctx = m_preferences.getContext( );

		// Default action string, read from the string resources on each call and used when no
		// action string is stored.
		return ctx.getString( R.string.external_action_actionstr_for_bcscanner );
	}

	/**
	 * Looks up for the external activity intent to start.
	 * 
	 * @param sKey reference to package/class component
	 * @return component info, or the first component of the list if none is found for the key
	 */
	public ActivityComponentInfo getExternalActionComponent ( final String sKey ) {

		final ActivityComponentList list = m_componentAdmin.getInfoList( );

		ActivityComponentInfo result = null;

		try {
			// A null key skips the lookup and falls through to the first component.
			if( sKey != null ) {
				result = list.getByKey( sKey );
			}
		} catch( final Throwable e ) {
			logger.error( "Error while creating external action from %s", e, sKey );
		}

		// Falls back to the first list entry when the key is null, unknown, or the lookup throws.
		return ( result != null ? result : list.first( ) );
	}

	public String getExternalActionComponentKey ( ) {
		return m_preferences.getString( PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_COMPONENT, null );
	}

	public ActivityComponentInfo getExternalActionComponentSelected ( ) {

		logger.warn2("+++ getExternalActionComponentSelected:\n%s", m_componentAdmin);
		
		return getExternalActionComponent( getExternalActionComponentKey( ) );
	}

	public String getExternalActionString() {

		return m_preferences.getString(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_STRING,
				getExternActionString_Default());
	}

	public ActionType getExternalActionType( ) {

		// A missing value is read as an empty string, and the default passed here is NONE; stored
		// names are the ones setExternalActionType writes.
		return ( ActionType.class.cast( NetUtils.parseEnumOrDefault( ActionType.class,
				m_preferences.getString( PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_TYPE, "" ), ActionType.NONE ) ) );
	}

	/**
	 * Load list of key replacements
	 */
	public ArrayList getScanKeyReplaceList() {

		ArrayList replaceList = new ArrayList();
		String sScanKeyReplaceList = m_preferences.getString(
				PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY, "");

		// No stored list yields an empty list without parsing any JSON.
		if (sScanKeyReplaceList.length() == 0) {
			return replaceList;
		}

		try {
			// Each array element becomes one KeyReplace; for example
			// [{"key":"F1","replacementType":"Replace"}] gives one entry. A JSON error stops the
			// loop and keeps the entries already added.
			JSONArray ja = new JSONArray(sScanKeyReplaceList);

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				KeyReplace oKeyReplace = new KeyReplace(jo);
				replaceList.add(oKeyReplace);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return replaceList;
	}

	/**
	 * Load list of key replacements and convert to a comma separated string
	 * of their keys.
	 */
	public String getScanKeyReplaceListAsString() {
		ArrayList list = getScanKeyReplaceList();
		Iterator iterator = list.iterator();
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// The separator goes before every key but the first, so keys F1 and F2 give "F1, F2" and
		// an empty list gives an empty string.
		while (iterator.hasNext()) {
			if (first) {
				first = false;
			}
			else {
				sb.append(", ");
			}
			KeyReplace keyReplace = (KeyReplace) iterator.next();
			sb.append(keyReplace.getKey());
		}
		return sb.toString();
	}

	public boolean isExternalActionComponentListLoaded ( ) {

		final ActivityComponentList list = m_componentAdmin.getInfoList( );

		// True once the shared component list reports that its load has finished.
		return list.isFinished( );
	}

	/**
	 * @return true if an external action type other than NONE is configured,
	 *         false otherwise
	 */
	public boolean isExternalActionEnabled () {

		return getExternalActionType() != ActionType.NONE;
	}

	public boolean isScanKeyMicrophoneVisible() {
		return m_preferences.getBooleanOrDefault(
				PreferencesFilterKeyboard.PREF_SCAN_KEY_LEFT_OF_MICROPHONE,
				true);
	}  

	public boolean isScanKeyVisibleNextToSpaceBar() {
		return m_preferences.getBooleanOrDefault(
				PreferencesFilterKeyboard.PREF_SCAN_KEY_LEFT_OF_SPACEBAR, true);
	}

	/**
	 * @return true if Settings-Icon will be placed next the the Suggestion-Strip, false otherwise
	 */
	public boolean isSettingsKeySuggestionStripVisible() {
		return m_preferences.getBooleanOrDefault(
				PreferencesFilterKeyboard.PREF_SETTINGS_KEY_SUGGESTIONS_STRIP, true);
	}  

	public boolean isSoftKeyboardAlwaysVisible() {
		return m_preferences.getBoolean(
				PreferencesFilterKeyboard.PREF_SHOW_SOFTKEYBOARD_ALWAYS, false);
	}

	public boolean isSwipeClearTextEnabled() {
		return m_preferences.getBoolean(
				PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_CLEAR_TEXT, false);
	}

	public boolean isSwipeKeyboardEnabled() {
		return m_preferences.getBoolean(
				PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_KEYBOARD, true);
	}

	public boolean isSwipeScanEnabled() {
		return m_preferences.getBoolean(
				PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_SCAN, true);
	}
	
	/**
	 * @return true if the text shortcuts key will be shown in the Suggestion-Strip, false otherwise
	 */
	public boolean isTextShortcutKeySuggestionStripVisible() {
		return m_preferences.getBooleanOrDefault(
				PreferencesFilterKeyboard.PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP, true);
	}  

	// --- setter --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	public boolean setExternalActionComponentKey ( final String sKey ) {

		return m_preferences.putObjectAsString( PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_COMPONENT, sKey );
	}

	public boolean setExternalActionString ( final String sCustom ) {

		// Stores the string first and pushes it into the component admin only if storing
		// succeeded, so the list action never runs ahead of the stored value.
		final boolean bResult = m_preferences.putObjectAsString( PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_STRING, sCustom );

		if( bResult ) {

			// update the action of the component list
			m_componentAdmin.setAction( sCustom );
		}

	logger.warn2("+++ setExternalActionString:\n%s", m_componentAdmin);
		
		return bResult;
	}

	public boolean setExternalActionType( final ActionType eValue ) {

		// Stores the constant name, which getExternalActionType parses back.
		return m_preferences.putObjectAsString( PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_TYPE, eValue.name( ) );
	}

	/**
	 * Save list of key replacements
	 */
	public void setScanKeyReplaceList(ArrayList list) {
		Iterator iterator = list.iterator();
		JSONArray ja = new JSONArray();

		while (iterator.hasNext()) {
			KeyReplace keyReplace = (KeyReplace) iterator.next();
			ja.put(keyReplace.getJSONObject());
		}

		// Replaces the whole stored list; the labels of each KeyReplace are not saved.
		m_preferences.putObjectAsString( PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY, ja.toString() );
	}

	/**
	 * @return true if Suggestion strip will be shown in the numeric keyboard,
	 *         false otherwise
	 */
	public boolean showSuggestionBarInNumericKeyboard() {

		return m_preferences.getBooleanOrDefault(
				PreferencesFilterKeyboard.PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD,
				true);
	}

	/**
	 * @return the touchNoiseThresholdDistance
	 */
	public int touchNoiseThresholdDistance() {

		// Distance in millimetres, 2 by default; touchNoiseThresholdDistancePx converts it to
		// pixels.
		return m_preferences.getIntegerOrDefault(
				PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_DISTANCE, 2);
	}

	/**
	 * @return the touchNoiseThresholdDistance in pixels
	 */
	public int touchNoiseThresholdDistancePx() {

		// convert mm to px
		final Resources r = m_preferences.getContext( ).getResources(  );
		
		// applyDimension with MM multiplies by xdpi / 25.4 and the cast truncates: 2 mm at an xdpi
		// of 254 gives 20 px, and at 160 it gives 12 px (12.59 truncated).
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_MM,
				touchNoiseThresholdDistance(),
				r.getDisplayMetrics( ) );
	}

	/**
	 * @return the touchNoiseThresholdTime
	 */
	public int touchNoiseThresholdTime() {

		return m_preferences.getIntegerOrDefault(
				PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, 0);
	}

	/**
	 * Stored by name, so renaming a constant means values stored under the old name no longer
	 * match it.
	 */
	public static enum ActionType {
		
		NONE, 
		CUSTOM;
	}
}
