package com.milerio.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.milerio.android.net.NetUtils;
import com.milerio.android.support.ResourceReader;

/**
 * {@link PreferenceStore} with default value lookup
 */
public class DefaultedPreferenceStore extends PreferenceStore {

	/**
	 * Handle for accessing defaults stored on resources.
	 */
	private ResourceReader defaults;

	/**
	 * @see com.milerio.android.preference.PreferenceStore#PreferenceStore(android.content.Context, boolean)
	 */
	public DefaultedPreferenceStore( Context context, boolean batchEdits ) {
		super( context, batchEdits );

		this.defaults = new ResourceReader( context );
	}
	
	/**
	 * @see com.milerio.android.preference.PreferenceStore#PreferenceStore(android.content.Context, android.content.SharedPreferences, boolean)
	 */
	public DefaultedPreferenceStore( Context context, SharedPreferences sharedPreferences, boolean batchEdits ) {
		super( context, sharedPreferences, batchEdits );

		this.defaults = new ResourceReader( context );
	}
	
	/**
	 * @param key
	 *            Key of field to be fetched
	 * @param defaultResourceId
	 *            Id of default value for field
	 * @return Boolean containing the value fetched for key from super class. If no value was found, default value is
	 *         returned.
	 */
	public Boolean getBooleanDefault( final String key, final int defaultResourceId ) {

		// Passing null as the default is what lets a missing key be told apart from a stored
		// false.
		Boolean val = getBooleanOrDefault( key, (Boolean) null );
		if( val == null ) {
			val = Boolean.valueOf( this.defaults.getBoolean( defaultResourceId ) );
		}
		return val;
	}

	/**
	 * @param key
	 *            Key of field to be fetched
	 * @param defaultResourceId
	 *            Id of default value for field
	 * @return Integer containing the value fetched for key from super class. If no value was found, default value is
	 *         returned.
	 */
	public Integer getIntegerDefault( final String key, final int defaultResourceId ) {

		// Integers are stored as strings, so the value is read with getString and parsed; a
		// missing or unparsable value falls back to the resource default.
		Integer val = NetUtils.parseInteger( getString( key, (String) null ), (Integer) null );
		if( val == null ) {
			val = Integer.valueOf( this.defaults.getInt( defaultResourceId ) );
		}
		return val;
	}

	/**
	 * @param key
	 *            Key of field to be fetched
	 * @param defaultResourceId
	 *            Id of default value for field
	 * @return Long containing the value fetched for key from super class. If no value was found, default value is
	 *         returned.
	 */
	public Long getLongDefault( final String key, final int defaultResourceId ) {

		Long val = NetUtils.parseLong( getString( key, (String) null ), (Long) null );
		if( val == null ) {
			val = Long.valueOf( this.defaults.getLong( defaultResourceId ) );
		}
		return val;
	}

	/**
	 * @param key
	 *            Key of field to be fetched
	 * @param defaultResourceId
	 *            Id of default value for field
	 * @return String containing the value fetched for key from super class. If no value was found, default value is
	 *         returned.
	 */
	public String getStringDefault( final String key, final int defaultResourceId ) {

		String val = getString( key, (String) null );
		if( val == null ) { 
			val = this.defaults.getString( defaultResourceId );
		}
		return val;
	}


	/**
	 * Put a <code>boolean</code> object value to the preferences.
	 * 
	 * @param sField
	 *          {@link String}. Name of the field.
	 * @param oValue
	 *          {@link Object}. Boolean value to set; <code>null</code> is stored as <code>false</code>.
	 */
	public boolean putBooleanObject( final String sField, final Object oValue ) {

		// A null or unparsable value is stored as false.
		final boolean val = NetUtils.parseBoolean( oValue == null ? null : oValue.toString(), Boolean.FALSE );
		this.getEditor().putBoolean( sField, val );
		return this.commitChanges();
	}

	 
	/**
	 * Put an <code>integer</code> object value into the preferences.
	 * @param sField  String. The name of the field for the value to be inserted into the preferences.
	 * @param iVal {@link Object}. Integer to put into preferences.  
	 * @return boolean. Result of {@link #commitChanges()}.  
	 */
	public boolean putIntegerObject( final String sField, final Object iVal ) {

		// An unparsable or null value is stored as 0, written as a string so that the string-based
		// getters can read it.
		final Integer val = NetUtils.parseInteger( iVal, Integer.valueOf( 0 ) );
		return this.putObjectAsString( sField, val.intValue() );
	}

	/**
	 * Retrieve {@link Integer} value in {@link SharedPreferences} represented in a {@link String} format or default
	 * value.
	 * 
	 * @param key
	 *            Key of field to be fetched
	 * @param defValue
	 *            {@link Integer} value to be returned in case no object with key is stored in
	 *            {@link SharedPreferences}
	 * @return {@link Integer} representation of object stored with key <code>key</code> in {@link SharedPreferences}.
	 *         <code>defValue</code> in case no value could be stored for key <code>key</code> in
	 *         {@link SharedPreferences}
	 */
	public Integer getIntegerOrDefault( final String key, final Integer defValue ) {
		// This reads the string form written by putIntegerOrDefault's counterparts; a value stored
		// with putInt would not be seen here, because getString cannot return a non-string value.
		return NetUtils.parseInteger( getString( key, (String) null ), defValue );
	}

	/**
	 * Retrieve {@link Boolean} value in {@link SharedPreferences} or default value.
	 * 
	 * @param key
	 *            Key of field to be fetched
	 * @param defValue
	 *            {@link Boolean} value to be returned in case no value with key is stored in {@link SharedPreferences}
	 * @return {@link Boolean} value stored with key <code>key</code> in {@link SharedPreferences}.
	 *         <code>defValue</code> in case no value is stored for key <code>key</code>
	 */
	public Boolean getBooleanOrDefault( final String key, final Boolean defValue ) { 
		SharedPreferences sp = this.getPreferences();
		return sp.contains( key ) ? Boolean.valueOf( sp.getBoolean( key, false ) ) : defValue;
	}

	/**
	 * Put an <code>long</code> object value into the preferences.
	 * @param sField  String. The name of the field for the value to be inserted into the preferences.
	 * @param lVal {@link Object}. Long to put into preferences.  
	 * @return boolean. Result of {@link #commitChanges()}.  
	 */
	public boolean putLongObject( final String sField, final Object lVal ) {

		// A null or unparsable value is stored as "0".
		final Long val = NetUtils.parseLong( lVal == null ? null : lVal.toString(), Long.valueOf( 0 ) );
		return this.putObjectAsString( sField, val.longValue() ); 
	}

}
