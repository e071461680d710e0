package com.milerio.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Class performing Key-Value persistence on &quot;default&quot; {@link SharedPreferences}.
 * The class provides access to default {@link SharedPreferences} using the calling <code>Context</code> to instantiate
 * the default {@link SharedPreferences}. {@link #getPreferences() SharedPreferences} are manipulated using the
 * {@link #getEditor() associated Editor}. The constructor of {@link PreferenceStore} defines whether pending
 * edits are committed at the end of each put/remove operation ({@link #commitChanges()}) or only later
 * through {@link #applyChanges()}.
 * <p>
 * Consult {@link SharedPreferences} for additional information on how sharedPreferences could be used.
 * 
 */
public class PreferenceStore { 

	/**
	 * Application context of the context provided in the constructor
	 */
	private Context context = null;

	/**
	 * Shared preferences to be modified
	 */
	private SharedPreferences preferences = null;

	/**
	 * true if pending edits are committed by {@link #commitChanges()}, false otherwise
	 */
	private boolean batchEdits;

	/**
	 * Editor acting on {@link #preferences}. Changes are done to this editor and committed or applied later.
	 */
	private SharedPreferences.Editor pendingEditor;

	/**
	 * Constructor for {@link PreferenceStore} allowing to define {@link SharedPreferences} and how edits are
	 * committed ({@link #commitChanges()}).
	 * 
	 * @param context
	 *            Context to be used usually in {@link SharedPreferences}
	 * @param sharedPreferences
	 *            Custom preferences to be addressed with this <code>PreferenceStore</code>; the default
	 *            preferences are used if <code>null</code>
	 * @param batchEdits
	 *            <code>true</code> in case edits should be committed at the end of each operation
	 */
	public PreferenceStore( Context context, SharedPreferences sharedPreferences, boolean batchEdits ) {
		super();

		// Only the application context is kept, so the store does not hold on to an activity.
		this.context = context != null ? context.getApplicationContext() : null;

		if( sharedPreferences == null ) {
			// With no preferences given, the default shared preferences of the context are used.
			this.preferences = PreferenceManager.getDefaultSharedPreferences( context );
		}
		else {
			this.preferences = sharedPreferences;
		}
		this.batchEdits = batchEdits;
		this.pendingEditor = null;
	}

	/**
	 * Constructor of {@link PreferenceStore} using the default preferences and allowing to define how edits are
	 * committed ({@link #commitChanges()})
	 * 
	 * @param context
	 *            Context to be used usually in {@link SharedPreferences}
	 * @param batchEdits
	 *            <code>true</code> in case edits should be committed at the end of each operation
	 */
	public PreferenceStore( Context context, boolean batchEdits ) {
		super();

		this.context = context != null ? context.getApplicationContext() : null;
		this.preferences = PreferenceManager.getDefaultSharedPreferences( context );
		this.batchEdits = batchEdits;
		this.pendingEditor = null;
	}

	/**
	 * @param key
	 *            Key of field to be checked
	 * @see android.content.SharedPreferences#contains(java.lang.String)
	 */
	public final boolean contains( String key ) {
		return this.preferences.contains( key );
	}

	/**
	 * Remove the field with key key.
	 * 
	 * @param sKey
	 *            <code>java.lang.String</code>. The key of the field to remove.
	 */
	public boolean remove2( String sKey ) {
		this.getEditor().remove( sKey );
		return this.commitChanges();
	}

	/**
	 * Remove all fields contained in this Preference.
	 * 
	 * @return result of {@link #commitChanges()}
	 */
	public boolean clear2() {
		this.getEditor().clear();
		return this.commitChanges();
	}

	/**
	 * Commits the pending {@link SharedPreferences.Editor} in case {@link #batchEdits} is set to <code>true</code>.
	 * @return result of the commit; <code>false</code> if there was no pending editor; <code>true</code> if
	 *         {@link #batchEdits} is <code>false</code>
	 */
	protected boolean commitChanges() {
		// Contrary to the constructor documentation, writes are persisted here only when
		// batchEdits is true; when it is false this returns true without committing, and pending
		// edits wait for applyChanges.
		if( this.batchEdits ) {
			if( this.pendingEditor != null ) {
				boolean first = this.pendingEditor.commit();
				this.pendingEditor = null;
				return first;
			}
			// In batch mode, false also means there was nothing to commit, so it is not always a
			// failure.
			return false;
		}

		return true;
	}
	
	/**
	 * Retrieve the application {@link Context} of the context provided in the constructor
	 * @return {@link Context}
	 */
	public final Context getContext() {
		return this.context;
	}

	/**
	 * Retrieve {@link SharedPreferences.Editor} to be used for performing edits on the underlying
	 * {@link SharedPreferences}. The same editor is returned until it is committed or applied.
	 * 
	 * @return {@link SharedPreferences.Editor} to be used for performing edits on the underlying {@link SharedPreferences}
	 */
	public final SharedPreferences.Editor getEditor() {
		// One editor collects all changes until commitChanges or applyChanges clears it, so
		// several puts can be persisted together.
		if( this.pendingEditor == null ) {
			this.pendingEditor = this.preferences.edit();
		}
		return this.pendingEditor;
	}

	/**
	 * Retrieve {@link SharedPreferences} structure used in this preference settings implementation. In case custom
	 * {@link SharedPreferences} were provided as parameter in the constructor, those will be returned, otherwise the
	 * default preferences will be returned.
	 * 
	 * @return {@link SharedPreferences} used in underlying implementation
	 */
	public final SharedPreferences getPreferences() {
		return this.preferences;
	}

	/**
	 * Applies the pending editor, if any, and resets it.
	 * 
	 * @see SharedPreferences.Editor#apply()
	 */
	public void applyChanges() {
		if( this.pendingEditor != null ) {
			final SharedPreferences.Editor currentPendingEditor = this.pendingEditor;
			currentPendingEditor.apply();
			// the next edit gets a new editor from getEditor()
			this.pendingEditor = null;
		} 
	}

	/**
	 * Put a <code>boolean</code> value to the preferences.
	 * 
	 * @param sField
	 *          <code>java.lang.String</code>. Name of the field.
	 * @param sValue
	 *          <code>boolean</code>. The parameter to be added.
	 */
	public boolean putBoolean2( final String sField, final boolean sValue ) {
		this.getEditor().putBoolean( sField, sValue );
		return this.commitChanges();
	}

	/**
	 * Get a <code>boolean</code> option. Translates to the default value if the field does not exist.
	 * 
	 * @param sField
	 *          <code>java.lang.String</code>. Name of the field.
	 * @return boolean.
	 */
	public boolean getBoolean( final String sField, boolean bDefaultValue ) { 
		return preferences.getBoolean( sField, bDefaultValue );
	}

	/**
	 * Get an <code>int</code> value from the preferences.
	 * 
	 * @param sField
	 *          <code>java.lang.String</code>. The name of the field.
	 * @return int. Numerical value of the field. Translates to the default value if the field does not exist.
	 */
	public int getInt( final String sField, int iDefaultValue ) { 
		return preferences.getInt( sField, iDefaultValue );
	}

	/**
	 * Put an <code>int</code> value into the preferences.
	 * 
	 * @param sField
	 *          String. The name of the field for the value to be inserted into the preferences.
	 * @param iVal
	 *          int. The <code>int</code> parameter to be added.
	 */
	public boolean putInt2( final String sField, final int iVal ) {
		this.getEditor().putInt( sField, iVal );
		return this.commitChanges();
	}

	/**
	 * Get an <code>long</code> value from the preferences.
	 * 
	 * @param sField
	 *          <code>java.lang.String</code>. The name of the field.
	 * @return long. Numerical value of the field.
	 */
	public long getLong( final String sField, long lDefaultValue ) { 
		return preferences.getLong( sField, lDefaultValue );
	}

	/**
	 * @return int. Number of stored fields.
	 */
	public int count() {
		// The count covers every stored key, including ones no filter knows.
		return this.getPreferences().getAll().size();
	}

	/**
	 * Retrieve {@link String} from existing {@link SharedPreferences}
	 * @param key  Key used to identify the a String element among the {@link SharedPreferences}
	 * @param defValue Default value to be used in case no value is available in the {@link SharedPreferences}
	 * @return {@link String}
	 * @see android.content.SharedPreferences#getString(java.lang.String, java.lang.String)
	 */
	public String getString( String key, String defValue ) {
		return this.preferences.getString( key, defValue );
	}

	/**
	 * Put a <code>long</code> value into the preferences.
	 * 
	 * @param sField
	 *          String. The name of the field for the value to be inserted into the preferences.
	 * @param iVal
	 *          long. The <code>long</code> parameter to be added.
	 */
	public boolean putLong2( final String sField, final long iVal ) {
		this.getEditor().putLong( sField, iVal );
		return this.commitChanges();
	}

	/**
	 * Retrieve {@link Set} of {@link String} from the existing {@link SharedPreferences}
	 * @param key  Key used to identify the a String set among the {@link SharedPreferences}
	 * @param defValues Default value to be used in case no value is available in the {@link SharedPreferences}
	 * @return {@link Set} of {@link String}
	 * @see SharedPreferences#getStringSet(java.lang.String, java.util.Set)
	 */
	public Set getStringSet( String key, Set defValues ) {
		return this.preferences.getStringSet( key, defValues );
	}

 

	/**
	 * Put a <code>Object</code> value into the preferences.
	 * 
	 * @param sField
	 *          String. The name of the field for the value to be inserted into the preferences.
	 * @param oVal
	 *          {@link Object}. The Object to be put.
	 * @return boolean. Result of {@link #commitChanges()}.
	 */
	public boolean putObjectAsString( final String sField, final Object oVal ) {
		this.getEditor().putString( sField, oVal == null ? null : oVal.toString() );
		return this.commitChanges();
	}
 
}
