package com.milerio.android.preference;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.milerio.android.net.NetUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class collecting convenience methods to access {@link SharedPreferences} fields.
 */
public class SharedPreferencesHelper {

  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  
  
  public SharedPreferencesHelper( final SharedPreferences sp ) {
    super();
    this.prefs = sp;
    this.editor = null;
  }

  public SharedPreferencesHelper() {
    super();
    this.prefs = null;
    this.editor = null;
  }

  public void commit() {

    // The editor is created lazily by getEditor; with nothing pending, commit does nothing, and
    // afterwards the next write starts a new editor.
    if( this.editor != null ) {
      this.editor.commit();
      this.editor = null;
    }
  }

  private String[] setToArray( final Set<?> set ) {
    
    int idx = 0;
    // A null set yields an empty array.
    final String[] strings = new String[ set == null ? 0 : set.size() ];
    
    if( set != null ) {
      for( final Object obj : set ) {
        strings[idx++] = obj.toString();
      }
    }
    
    return strings;
    
  }

  protected SharedPreferences.Editor getEditor() {

    if( this.editor == null ) {
      this.editor = this.prefs.edit();
    }
    return this.editor;
  }

  /**
   * Get a <code>String</code> representation of a Boolean option. Returns <code>null</code> if the
   * field does not exist. Translates to a <code>String</code> representation of the Boolean value
   * otherwise.
   */
  public String getBooleanAsString( final String sField ) {

    if( !this.prefs.contains( sField ) ) {
      return null;
    }
    else {
      // contains is checked first, so a missing key returns null instead of the false default.
      final boolean bVal = this.prefs.getBoolean( sField, false );
      return String.valueOf( bVal );
    }
  }

  /**
   * Get a String option. Returns always <code>null</code> if the option does not exist.
   */
  public String getStringOrNull( final String sField ) {

    return this.prefs.getString( sField, null );
  }

   
  protected boolean parseBooleanValue( final String sField, final String sValue ) throws PreferenceException {
    try {
      return Boolean.parseBoolean( sValue );
    }
    catch( final NumberFormatException e ) {
      throw new PreferenceException( sField, sValue, e );
    }
  }

  /**
   * Get a String field.
   * 
   * @param sField
   *          String. The name of the field.
   * @return String containing the value of the field. Returns always <code>null</code> if the
   *         field does not exist.
   */
  public String getStringValue( final String sField ) {

    return this.prefs.getString( sField, null );
  }

  /**
   * Get a String field.
   * 
   * @param sField
   *          String. The name of the field.
   * @return String containing the value of the field. Returns always <code>null</code> if the
   *         field does not exist.
   */
  public String getStringSetValue( final String sField ) {

    return this.prefs.getString( sField, null );
  }

  public String getPlainString( final String sField ) {

    return this.prefs.getString( sField, null );
  }

  public String getMultiSelectValue( final String sField ) {

    final Set<String> setValue = MultiSelectListPreference.getValues( this.prefs, sField );
    // An absent value is returned as "" and not null, so callers that check for null never see a
    // missing value.
    return setValue == null ? "" : NetUtils.joinSet( setValue, ";" );
  }

  @SuppressLint("NewApi")
  public String getStringSetJoined( final String sField ) {

    // A missing key yields an empty set and therefore an empty joined string.
    final Set<String> setValue = this.prefs.getStringSet( sField, new HashSet<String>() );
    return NetUtils.joinSet( setValue, ";" );
  }

  public String getRawString( final String sField ) {

    return this.prefs.getString( sField, null );
  }

  @Override
  public String toString() {
    final String[] strings = this.setToArray( this.prefs.getAll().keySet() );
    final StringBuilder sb = new StringBuilder( "BASE -- {\n" );
    Arrays.sort( strings );
    for( final String sField : strings ) {
      final StringBuilder sb_ = new StringBuilder( "  " + sField );
      try {
        // getString throws ClassCastException for non-string values such as booleans or sets, and
        // that entry is shown as <error>.
        sb_.append( " = '" ).append( this.prefs.getString( sField, null ) ).append( "';" );
      }
      catch( final ClassCastException e ) { // value is not a String
        sb_.append( "<error>" );
      }
      sb.append( sb_.append( "\n" ) );
    }
    return sb.append( "} -- BASE\n" ).toString();
  }

 
  public void putMultiSelectString( final String sField, final String sValue ) {

    Set<String> setValue = null;
    if( sValue != null ) {
      setValue = new HashSet<String>();
      // "a;b;a" becomes the set {a, b}; a null value passes a null set on.
      Collections.addAll( setValue, sValue.split( ";" ) );
    }
    final String sNewValue = MultiSelectListPreference.joinValues( setValue );
    this.getEditor().putString( sField, sNewValue );
  }

  @SuppressLint("NewApi")
  public void putStringSet2( final String sField, final String sValue ) {

    Set<String> setValue = null;
    if( sValue != null ) {
      setValue = new HashSet<String>();
      Collections.addAll( setValue, sValue.split( ";" ) );
    }
    // A null value passes a null set to putStringSet.
    this.getEditor().putStringSet( sField, setValue );
  }

  public void putString2( final String sField, final String sValue ) {

    this.getEditor().putString( sField, sValue );
  }

}
