package com.milerio.android.preference;

import android.content.Context;
import android.preference.PreferenceManager;

import com.milerio.android.support.PropertyGroup;
import com.milerio.commons.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Abstract base implementation of {@link PreferenceFileHandler}.
 * 
 */
public abstract class PreferencesFilterBase implements PreferenceFileHandler {

	protected static Logger logger = PreferenceFilter.logger;

	/**
	 * Name of filter.
	 */
	private String name;
	
	/**
	 * Map storing a {@link PreferenceEntry} for each field
	 */
	private Map<String, PreferenceEntry> fields;

	/**
	 * Names of all fields, filled lazily from {@link #fields}.
	 */
	private Set<String> fieldNames;
  
	/**
	 * Name of the field used for storing the current filter version.
	 */
	private String versionFieldName;

	/**
	 * Current version of the filter.
	 */
	private int versionCurrent;

	/**
	 * Preference resource files used to set default values.
	 */
	private Set<Integer> resourceFiles;

	/**
	 * Constructor of class PreferencesFilterBase.
	 * 	Sets the version field name to '&lt;not set&gt;' and the version to -1.
	 * @param sName
	 *          <code>java.lang.String</code>. Name of the filter.
	 *@deprecated Use {@link #PreferencesFilterBase(String, String, int)} instead.  
	 */
	@Deprecated
	protected PreferencesFilterBase( final String sName ) {
		super(); 
    name = sName;
    
    this.fields = new HashMap<String, PreferenceEntry>();
    this.fieldNames = new HashSet<String>();
    
    // With the deprecated constructor no version field is registered, yet the versioning methods
    // still read and write under this placeholder key.
    this.versionFieldName = "<not set>";
    this.versionCurrent = -1;
    
    this.resourceFiles = new HashSet<Integer>();
	}

	/**
	 * Constructor with support for versioning on filter level.
	 * 
	 * @param sName
	 *          {@link String}. Name of the filter.
	 * @param sFieldNameVersion
	 *          {@link String}. Name of the field containing the version of current filter.
	 * @param iVersionCurrent
	 *          int. Version for current filter.
	 */
	protected PreferencesFilterBase( final String sName, final String sFieldNameVersion, 
	      											  final int iVersionCurrent ) {
		super(); 
    name = sName;
    
    this.fields = new HashMap<String, PreferenceEntry>();
    this.fieldNames = new HashSet<String>();
    
    this.versionFieldName = sFieldNameVersion;
    this.versionCurrent = iVersionCurrent;
    
    this.resourceFiles = new HashSet<Integer>();

    // Create the first field of current filter containing current version.
    try {
	    // The version field is registered like any other field, so it is exported and imported
	    // with the rest and its default is the current version.
	    this.addField( this.versionFieldName, DataType.DT_INT, String.valueOf( this.versionCurrent ) );
    }
    catch( final PreferenceException e ) {
    	// A duplicate name cannot occur here because the field map was just created, so this path
    	// only logs.
    	PreferencesFilterBase.logger.error( "Internal Error: Cannot create version info field '%s'.", e, new Object[]{ this.versionFieldName } );
    }
	}
	
	protected static String buildFieldName( final String sPrefix, final String sFieldName ) {
		return sPrefix + "." + sFieldName;
	}

	protected static Logger getLogger() {
		return PreferencesFilterBase.logger;
	}

	/**
	 * @see com.milerio.android.preference.PreferenceFileHandler#checkAndMigrateLegacyFields(com.milerio.android.preference.DefaultedPreferenceStore)
	 */
  @Override
  public void checkAndMigrateLegacyFields( final DefaultedPreferenceStore dps ) {
    
    // Migration runs only when the stored version differs from the current one and the store holds
    // at least one entry; an empty store is treated as a fresh install and only receives the
    // version.
    final boolean bMigrate = this.isToBeMigrated( dps );
    // The version is read before any migration runs, so a migration cannot change whether the
    // version field gets rewritten.
    final boolean bNeedToWrite = this.readPreferenceVersion( dps ) != this.getVersionCurrent();
    
    if( bMigrate ) {
      this.migrateLegacyFields( dps );
    }
      
    if( bNeedToWrite ) {
      this.writePreferenceVersion( dps );
    }
  }

	/**
	 * @see com.milerio.android.preference.PreferenceFileHandler#fromFileToInternal(com.milerio.android.support.PropertyGroup, com.milerio.android.preference.DefaultedPreferenceStore)
	 */
	@Override
	public void fromFileToInternal( final PropertyGroup pg, final DefaultedPreferenceStore dps ) 
			throws PreferenceException {

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromFileToInternal: IN" );

		// Import runs in three stages: migrate the file's properties, stamp the current version,
		// then copy known fields into the preferences.
		final Properties prop = pg.getProperties();
		final SharedPreferencesHelper sph = new SharedPreferencesHelper( dps.getPreferences() );

		final Set<String> setFields = this.getFieldNames();
		// The version is read before migration for the same reason as in
		// checkAndMigrateLegacyFields.
		final boolean bNeedToMigrate = this.isToBeMigrated( prop );
		final boolean bNeedToWrite = this.readPreferenceVersion( prop ) != this.getVersionCurrent();
		
		if( bNeedToMigrate ) {
      this.migrateLegacyFields( prop );
    }
			
    if( bNeedToWrite ) {
      this.writePreferenceVersion( prop );
    }

    for( final String sField : setFields ) {

			// Only keys present in the file are written; preferences not mentioned in the file
			// keep their stored values.
			if( !prop.containsKey( sField ) ) {
				continue; // standard field is not part of import file, skip
			}

			final PreferenceEntry pe = this.fields.get( sField );
			if( pe == null ) {
				continue;
			}

			PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromFileToInternal: FIELD: '%1$s', DT: '%2$s'", sField, pe.dataType ); //$NON-NLS-1$

			switch( pe.dataType ) {
				case DT_INT:
          // Integer and long fields are kept as strings in the preferences, so the file text is
          // stored unparsed and an invalid number is not rejected here.
          final String sInt = prop.getProperty( sField );
	        sph.getEditor().putString( sField, sInt );
					break;
				case DT_LONG:
          final String sLong = prop.getProperty( sField );
	        sph.getEditor().putString( sField, sLong );
					break;
				case DT_BOOLEAN:
				  // Boolean.parseBoolean treats anything other than "true" in any case, including
				  // null, as false.
				  final boolean bVal = sph.parseBooleanValue( sField, prop.getProperty( sField ) );
					sph.getEditor().putBoolean( sField, bVal );
					break;
				case DT_STRING:
	        sph.putString2( sField, prop.getProperty( sField ) );
					break;
				// Fields of unknown type are neither imported nor exported.
				case DT_UNKNOWN:
					break;
				case DT_STRINGSET_API_V11:
	        // The value is split on ';' into a set, so element order is lost and duplicate
	        // elements collapse.
	        sph.putStringSet2( sField, prop.getProperty( sField ) );
					break;
				case DT_FLOAT:
          final String sval = prop.getProperty( sField );
	        sph.getEditor().putString( sField, sval );
					break;
				case DT_STRINGSET:
	        sph.putMultiSelectString( sField, prop.getProperty( sField ) );
					break;
				case DT_TIME:
          final String strRaw = prop.getProperty( sField );
	        sph.getEditor().putString( sField, strRaw );
					break;
			}
		}

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromFileToInternal: standard fields copied" );

		this.copyCustomPropertiesToInternal( pg, dps );

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromFileToInternal: custom fields copied" );

		// All field writes share one editor and are committed together after the custom
		// properties, before the finish hook runs.
		sph.commit();
		this.onFinished_fromFileToInternal();

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromFileToInternal: OUT" );
	}

	/**
	 *@see com.milerio.android.preference.PreferenceFileHandler#fromInternalToFile(com.milerio.android.preference.DefaultedPreferenceStore, com.milerio.android.support.PropertyGroup) 
	 */
	@Override
	public void fromInternalToFile( final DefaultedPreferenceStore dps, final PropertyGroup pg ) {

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromInternalToFile: IN" );

		final Set<String> setFields = this.getFieldNames();
		final Properties prop = pg.getProperties();
		final SharedPreferencesHelper sph = new SharedPreferencesHelper( dps.getPreferences() );
		
		for( final String sField : setFields ) {
			
			// For a field that is absent from the preferences, its entry's name, which is the
			// field key itself, is written when not null; no stored value is read.
			if( !dps.contains( sField ) ) {
				if( !this.fields.containsKey( sField ) ) { 
					continue; // ignore unknown fields (filter entry does not exist)
				}
				final PreferenceEntry pe = this.fields.get( sField );
				if( pe == null ) {
					continue; // ignore unknown fields (filter entry does not exist)
				}
				final String sFieldName = pe.name;
				if( sFieldName != null ) {
					prop.setProperty( sField, sFieldName );
					continue; // use default value from filter entry
				}
				continue; // ignore non-existing fields
			}
			
			final PreferenceEntry pe = this.fields.get( sField );
			if( pe == null ) {
				continue; // no filter entry for this field
			}

			PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromInternalToFile: FIELD: '%1$s', DT: '%2$s'", sField, pe.dataType ); //$NON-NLS-1$

			switch( pe.dataType ) {
				case DT_INT:
					// Each case sits in its own block so the local name sVal can be reused across
					// cases.
					if( true ) {
						final String sVal = sph.getStringOrNull( sField );
						// A null value is written as an empty string because Properties does not
						// accept null values.
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_LONG:
					if( true ) {
						final String sVal = sph.getPlainString( sField );
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_BOOLEAN:
					if( true ) {
						final String sVal = sph.getBooleanAsString( sField );
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_STRING:
					if( true ) {
						final String sVal = sph.getStringValue( sField );
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_UNKNOWN:
					break;
				case DT_STRINGSET_API_V11:
					// Set elements are joined with ';' to match the split done on import.
					if( true ) { // exported as ';' separated list
						final String sVal = sph.getStringSetJoined( sField ); 
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_FLOAT:
					if( true ) {
						final String sVal = sph.getPlainString( sField );
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_STRINGSET:
					if( true ) {
						final String sVal = sph.getMultiSelectValue( sField );
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
				case DT_TIME:
					if( true ) {
						final String sVal = sph.getRawString( sField );
						prop.setProperty( sField, sVal != null ? sVal : "" ); //$NON-NLS-1$
					}
					break;
			}
		}

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromInternalToFile: standard fields copied" );

		this.copyCustomPropertiesToFile( dps, pg );

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromInternalToFile: custom fields copied" );

		this.onFinished_fromInternalToFile();

		PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.fromInternalToFile: OUT" );
	}

	/**
	 * @see com.milerio.android.preference.PreferenceFileHandler#getFieldNames()
	 */
	@Override
	public Set<String> getFieldNames() {
	  
		// The name set is filled only once, on the first call while it is empty; fields added or
		// removed afterwards are not reflected, and because the version field is registered at
		// construction the set is rarely empty.
		if( this.fieldNames.isEmpty() ) { // lazy initialization
			this.fieldNames.addAll( this.fields.keySet() );
		}
		return this.fieldNames;
	}

	@Override
	public String getName() {
	  return this.name;
	}

	public Set<Integer> getResourceFiles() {
    return this.resourceFiles;
  }

	/**
	 * Retrieve {@link #versionCurrent} filter version.
	 * @return {@link #versionCurrent}
	 */
	public final int getVersionCurrent() {
    return this.versionCurrent;
  }

	/**
	 * Retrieve {@link #versionFieldName} filter version field's name.
	 * @return {@link #versionFieldName}
	 */
	public final String getVersionFieldName() {
	  return this.versionFieldName;
  }

	/**
	 * @see com.milerio.android.preference.PreferenceFileHandler#inflatePreferences(android.content.Context)
	 */
	@Override
	public void inflatePreferences( final Context context ) {

    // Each registered resource has its defaults applied with readAgain set to true, so it is read
    // on every call and not only the first time.
    final Set<Integer> setResources = this.getResourceFiles();
    for( final Integer intResource : setResources ) {
      PreferenceManager.setDefaultValues( context, intResource.intValue(), true );
    }
  }

  protected boolean isToBeMigrated( final DefaultedPreferenceStore dps ) {
    // A missing or unparsable version reads as -1, so with a current version of 3 and a non-empty
    // store this returns true; an empty store never migrates.
    return ( this.readPreferenceVersion( dps ) != this.getVersionCurrent() ) && ( dps.count() > 0 );

	}

  /**
   * Parse a <code>boolean</code> using {@link Boolean#parseBoolean(String)}.
   * @param sField   {@link String}. Field to be parsed.  
   * @param sValue  {@link String}. Value to parse.
   * @return  boolean.
   * @throws PreferenceException
   *  if value is not valid.
   */
  protected boolean parsePreferenceBoolean( final String sField, final String sValue ) 
  											throws PreferenceException {
    try {
      // Boolean.parseBoolean never throws, so this never fails; any string other than "true" gives
      // false.
      return Boolean.parseBoolean( sValue );
    }
    catch( final NumberFormatException e ) {
      throw new PreferenceException( sField, sValue, e );
    }
  }

  /**
   * Parse a <code>{@link Integer}</code> using the {@link Integer#parseInt(String)} method.
	 *@param sField {@link String}. Field to be parsed.
	 *@param sValue {@link String}. Value to parse.
   * @return  int.
   *@throws PreferenceException
   * 	if sValue is not valid.
   */
  protected int parsePreferenceInt( final String sField, final String sValue ) 
  													throws PreferenceException {
    try{
      return Integer.parseInt( sValue );
    }
    catch( final NumberFormatException e ){
      throw new PreferenceException( sField, sValue, e );
    }
  }

  /**
   * Parse a <code>long</code> using {@link Long#parseLong(String)}.
   * @param sField  {@link String}. Field to be parsed.  
   * @param sValue {@link String}. Value to parse.
   * @return  long.
   * @throws PreferenceException
   *  if value is not valid.
   */
  protected long parsePreferenceLong( final String sField, final String sValue ) 
  										throws PreferenceException {
    try {
      return Long.parseLong( sValue );
    }
    catch( final NumberFormatException e ) {
      throw new PreferenceException( sField, sValue, e );
    }
  }

  /**
   * @throws PreferenceException if the filter already contains the field.
   */
  protected final void addField( final String sField, final DataType dt, final String sDef ) 
  																				throws PreferenceException {
    
    // Duplicate field names are rejected rather than overwritten, so every field keeps the data
    // type it was first registered with.
    if( this.fields.containsKey( sField ) ) {
      throw new PreferenceException( "Internal Exception: Preference filter '" + this.name 
                                     + "' already contains field '" + sField + "'." );
    }
    this.fields.put( sField, new PreferenceEntry( this, sField, dt, sDef ) );
  }

  /**
   * @throws PreferenceException if the filter already contains the field.
   */
  protected final void addField( final String sField, final DataType dt ) 
  																				throws PreferenceException {
    
    if( this.fields.containsKey( sField ) ) {
      throw new PreferenceException( "Internal Exception: Preference filter '" + this.name 
                                     + "' already contains field '" + sField + "'." );
    }
    this.fields.put( sField, new PreferenceEntry( this, sField, dt, null ) );
  }

	/**
	 * Retrieve {@link Integer} representation of the current filter's version. 
	 * @param dps {@link DefaultedPreferenceStore}
	 * @return int
	 * @see #writePreferenceVersion(com.milerio.android.preference.DefaultedPreferenceStore)
	 */
	protected int readPreferenceVersion( final DefaultedPreferenceStore dps ) {
  	
    // The version is stored as a string and parsed back; a missing or non-numeric value yields -1.
    return dps.getIntegerOrDefault( this.getVersionFieldName(), Integer.valueOf( -1 ) );
  }

  protected final void registerResourceFile( final int intResource ) throws PreferenceException {
    
    this.resourceFiles.add( Integer.valueOf( intResource ) );
  }

	/**
	 * Remove {@link String} field. 
	 * @param sField {@link String}. Name of the field to be removed.
	 * @return <code>true</code> if deleted (found); <code>false</code> otherwise.
	 */
	protected boolean removeField( final String sField ) {

		if( this.fields.containsKey( sField ) ) {
			// Removing a field does not update the cached name set.
			this.fields.remove( sField );
			return true;
		}
		
		return false;
	}

  /**
   * if sField &lt;&gt; sFieldLegacy then<br>
   * <ol>
   * <li> copy value from field sFieldLegacy to sField
   * <li> remove field sFieldLegacy from preferences
   * </ol>
   * @param dps {@link DefaultedPreferenceStore}
   * @param sField {@link String}
   * @param sFieldLegacy {@link String}
   */
  protected void replaceLegacyField( final DefaultedPreferenceStore dps, final String sField, 
                                     final String sFieldLegacy ) {
    
    // Equal names are rejected because the legacy key is removed after the copy, which would also
    // delete the value just written.
    if( sField.equals( sFieldLegacy ) ) {
      throw new IllegalArgumentException( "Parameters sField and sFieldLegacy must not be equal: '" + sField + "'." ); 
    }
    
    // Nothing happens if the legacy key is absent, so calling this repeatedly is harmless.
    if( dps.contains( sFieldLegacy ) ){ // legacy field exists in preferences
      
      final SharedPreferencesHelper sph = new SharedPreferencesHelper( dps.getPreferences() );
      final PreferenceEntry peNew = this.fields.get( sField );
      // The new field must be registered, since its data type decides how the legacy value is read
      // and stored.
      if( peNew == null ) {
        throw new IllegalArgumentException( "Invalid or unknown field name: '" + sField + "'." );    
      }
      
      try {
        
        PreferencesFilterBase.logger.debug( "PreferencesFilter_Base.replaceLegacyField: FIELD_LEGACY: '%1$s', FIELD: '%2$s', DT: '%3$s'", sFieldLegacy, sField, peNew.dataType ); //$NON-NLS-1$

        switch( peNew.dataType ) {
          // Legacy values of unknown type are not copied, but the legacy key is still removed below.
          case DT_UNKNOWN:
            break;
          case DT_INT:
            if( true ) {
              final String sSource = sph.getStringOrNull( sFieldLegacy );
              sph.getEditor().putString( sField, sSource );
            }
            break;
          case DT_LONG:
            if( true ) {
              final String sSource = sph.getPlainString( sFieldLegacy );
              sph.getEditor().putString( sField, sSource );
            }
            break;
          case DT_STRING:
            if( true ) {
              final String sSource = sph.getStringValue( sFieldLegacy );
              sph.getEditor().putString( sField, sSource );
            }
            break;
          case DT_STRINGSET_API_V11:
            if( true ) {
              final String sSource = sph.getStringSetJoined( sFieldLegacy );
              sph.putStringSet2( sField, sSource );
            }
            break;
          case DT_STRINGSET:
            if( true ) {
              final String sSource = sph.getMultiSelectValue( sFieldLegacy );
              sph.putMultiSelectString( sField, sSource );
            }
            break;
          case DT_TIME:
            if( true ) {
              final String sSource = sph.getRawString( sFieldLegacy );
              sph.getEditor().putString( sField, sSource );
            }
            break;
          case DT_BOOLEAN:
            if( true ) {
              final String sBool = sph.getBooleanAsString( sFieldLegacy );
              final boolean bVal = sph.parseBooleanValue( sField, sBool );
              sph.getEditor().putBoolean( sField, bVal );
            }
            break;
          case DT_FLOAT:
            if( true ) {
              final String sSource = sph.getPlainString( sFieldLegacy );
              sph.getEditor().putString( sField, sSource );
            }
            break;
        }
        
        // The removal goes through the store's editor while the new value goes through the
        // helper's editor; these are two separate commits, and with a store in non-batch mode the
        // removal is only persisted by a later commit or apply.
        dps.getEditor().remove( sFieldLegacy );
        dps.commitChanges();
        sph.commit();
      }
      catch( final PreferenceException pe ) {
        PreferencesFilterBase.logger.warn( "Cannot convert the legacy field '%1$s' to field: '%2$s.", //$NON-NLS-1$ 
                                        pe, 
                                        new Object[] { sFieldLegacy, sField } );
      }
    }
  }

  protected void writePreferenceVersion( final DefaultedPreferenceStore dps ) {
    
    try {
      // never taken; keeps the handler below valid for the compiler
      if( false ) {
        throw (PreferenceException) null;
      }

      final SharedPreferencesHelper sphVersion = new SharedPreferencesHelper( dps.getPreferences() );
      // The version is written as a string, which is the form that readPreferenceVersion parses.
      sphVersion.putString2( this.getVersionFieldName(), String.valueOf( this.getVersionCurrent() ) );
      sphVersion.commit();
    }
    catch( final PreferenceException e ) {
    	PreferencesFilterBase.logger.warn( "Cannot write version info to field '%s'", e, new Object[]{this.getVersionFieldName()} );
		}
  }


  /**
   * This method will be used to migrate fields in a legacy SharedPreferences structure.
   * The purpose is to provide migration functionality to avoid loss of information due to 
   * the introduction of new keys and/or the change of names of existing keys.
   * <p>
   * In the case of a "key rename" the action to be taken will be:
   * <pre>
   * 		<code>
   * 		DefaultedPreferenceStore dps = (use element)
   * 		this.replaceLegacyField( dps, "new_field_name", "old_field_name" );		
   *    ...
   *    		</code>
		 * </pre>
   * </p>
   * <p>
   * In case of "addition" of a key, we should override the default implementation of this method.
   * </p>
   * @param dps {@link DefaultedPreferenceStore}
   */
  protected void migrateLegacyFields( final DefaultedPreferenceStore dps ) {

    // Nothing to do
  }

  /**
   * @see #migrateLegacyFields(DefaultedPreferenceStore)
   * @param properties
   */
  protected void migrateLegacyFields( final Properties properties ) {
    // Do nothing
  }

  /**
   * Read version from property file.  
   * @param prop  {@link Properties}.
   * @return  int. -1 if the version is missing or invalid.
   * @see #isToBeMigrated(Properties)
   * @see #writePreferenceVersion(Properties)
   */
  protected int readPreferenceVersion( final Properties prop ) {
  	int iVersion = -1;
  	
  	try {
  		// A missing key gives the default "-1"; unparsable text also ends as -1 because the
  		// exception is ignored.
  		iVersion = Integer.parseInt( prop.getProperty( this.getVersionFieldName(), "-1" ) );
  	}
  	catch( final NumberFormatException e ) {
  	}
    return iVersion;
  }

  /**
   * @see #migrateLegacyFields(Properties)
   */
  protected boolean isToBeMigrated( final Properties properties ) {
    // An empty property set is not migrated, only stamped with the version.
    return ( this.readPreferenceVersion( properties ) != this.getVersionCurrent() ) && !properties.isEmpty();
  }

  protected void writePreferenceVersion( final Properties properties ) {
    properties.setProperty( this.getVersionFieldName(), String.valueOf( this.getVersionCurrent() ) );
  }

  /**
   * Copy the value of sFieldLegacy to sField and remove sFieldLegacy, if sFieldLegacy exists.
   * @param properties {@link Properties}
   * @param sField {@link String}
   * @param sFieldLegacy {@link String}
   */
  protected void replaceLegacyField( final Properties properties, final String sField, 
                                     final String sFieldLegacy ) {
    final String sValue = properties.getProperty( sFieldLegacy );
    // If the legacy key is absent, the current value of the new key is left unchanged.
    if( sValue != null ) {
      properties.setProperty( sField, sValue );
      properties.remove( sFieldLegacy );
    }
  }

	/**
	 * Will add custom filter information while exporting device settings.
	 * @param dpsDefault {@link DefaultedPreferenceStore} device's settings.
	 * @param pgCustomFilter  {@link PropertyGroup} custom filter to be used in the export. 
	 */
	public void copyCustomPropertiesToFile( final DefaultedPreferenceStore dpsDefault, 
	                                        final PropertyGroup pgCustomFilter ) {}

	/**
	 * Will add custom filter information while restoring properties from the config file.
	 * @param pgCustomFilter  {@link PropertyGroup} custom filter to be used in the import.
	 * @param dpsDefault {@link DefaultedPreferenceStore} device's settings.
	 * @throws PreferenceException
	 */
	public void copyCustomPropertiesToInternal( final PropertyGroup pgCustomFilter, 
	                                            final DefaultedPreferenceStore dpsDefault ) 
	                                               throws PreferenceException {}

	/**
	 * This method will be called after all fields have been copied from the external file to the
	 * internal one.
	 * @see #fromFileToInternal(PropertyGroup, DefaultedPreferenceStore)
	 */
	public void onFinished_fromFileToInternal() {}

	/**
	 * This method will be called after all fields have been copied from the internal preferences
	 * to the external file.
	 * @see #fromInternalToFile(DefaultedPreferenceStore, PropertyGroup)
	 */
	public void onFinished_fromInternalToFile() {}

}
