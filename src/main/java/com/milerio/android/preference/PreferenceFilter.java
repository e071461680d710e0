/*
 * Keeps one application-wide instance, replaced by each create, holding the registered filters and
 * the preference store. exportPreferences has every filter copy its fields from the store into one
 * PropertyGroup, written to a file in the app data folder. importPreferences loads a PropertyGroup
 * from a given path, has every filter copy it into the store, then runs apply with the flags set
 * by setFlags. apply migrates legacy fields before storing resource defaults, and filters run in
 * the order they were added.
 */
package com.milerio.android.preference;

import com.milerio.android.TApplication;
import com.milerio.android.support.FileUtils;
import com.milerio.android.support.PropertyGroup;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the application's {@link PreferencesFilterBase preference filters}. At start it
 * migrates legacy fields and stores the defaults of each filter's resource files; it exports all
 * filters' fields to a {@link PreferencesFile} and imports them back.
 */
public class PreferenceFilter {

	public static Logger logger = LoggerRegistry.getLogger( "Preferences" );

	/**
	 * Name of the export file in the application folder of the external storage.
	 */
	private static final String FILE_NAME = "preferences.xml";

	/**
	 * Null until create is called, so getInstance returns null before that.
	 */
	private static PreferenceFilter instance = null;

	private final TApplication application;

	private final DefaultedPreferenceStore store;

	private final List<PreferencesFilterBase> filters = new ArrayList<PreferencesFilterBase>();

	/**
	 * Flags for the pass run after an import: store defaults, migrate legacy fields.
	 */
	private boolean storeDefaults = false;
	private boolean migrateFields = false;

	/**
	 * Path of the last file exported or imported.
	 */
	private String filePath = null;

	private PreferenceFilter( final TApplication application, final DefaultedPreferenceStore store ) {
		this.application = application;
		this.store = store;
	}

	/**
	 * Creates the application's instance, replacing any earlier one.
	 */
	public static PreferenceFilter create( final TApplication application, final DefaultedPreferenceStore store ) {
		instance = new PreferenceFilter( application, store );
		return instance;
	}

	public static PreferenceFilter getInstance() {
		return instance;
	}

	/**
	 * @throws PreferenceException
	 *           if a filter of the same name is already registered.
	 */
	public void add( final PreferencesFilterBase filter ) throws PreferenceException {
		// Names must be unique. A duplicate throws and leaves the list unchanged.
		for( final PreferencesFilterBase f : this.filters ) {
			if( f.getName().equals( filter.getName() ) ) {
				throw new PreferenceException( "Internal Exception: Preference filter '" + filter.getName()
				                               + "' is already registered." );
			}
		}
		this.filters.add( filter );
	}

	/**
	 * Sets what runs after an import.
	 * 
	 * @param storeDefaults
	 *          store the defaults of the filters' resource files for keys not stored yet
	 * @param migrateFields
	 *          migrate legacy fields of the stored preferences
	 */
	public void setFlags( final boolean storeDefaults, final boolean migrateFields ) {
		// Both flags start false, so without a setFlags call an import runs no migration and
		// stores no defaults.
		this.storeDefaults = storeDefaults;
		this.migrateFields = migrateFields;
	}

	/**
	 * Runs over all filters: first the migration of legacy fields (each filter then stores its
	 * version), then the defaults of the filters' resource files.
	 */
	public void apply( final boolean storeDefaults, final boolean migrateFields ) {
		// Migration comes first, so keys it writes are already stored when the defaults pass fills
		// keys not stored yet.
		if( migrateFields ) {
			for( final PreferencesFilterBase filter : this.filters ) {
				filter.checkAndMigrateLegacyFields( this.store );
			}
		}
		if( storeDefaults ) {
			for( final PreferencesFilterBase filter : this.filters ) {
				filter.inflatePreferences( this.application );
			}
		}
	}

	/**
	 * Copies the fields of all filters from the file into the preferences.
	 * 
	 * @throws PreferenceException
	 *           if the file cannot be read or holds a bad value
	 */
	public void importPreferences( final String path ) throws PreferenceException {
		// Set before loading, so getFilePath names this path even when the import then fails.
		this.filePath = path;
		final PreferencesFile file = PreferencesFile.create( this.application, path );
		final PropertyGroup pg = file.loadPreferences();
		// Checked after loading and before any filter runs, so on a read error no filter copies
		// anything into the store.
		checkFile( file );
		for( final PreferencesFilterBase filter : this.filters ) {
			filter.fromFileToInternal( pg, this.store );
		}
		// Uses the flags from setFlags, since this method takes none of its own.
		apply( this.storeDefaults, this.migrateFields );
	}

	/**
	 * Writes the fields of all filters to the export file, see {@link #getFilePath()}.
	 * 
	 * @throws PreferenceException
	 *           if the file cannot be written
	 */
	public void exportPreferences() throws PreferenceException {
		try {
			// An IOException from locating the file becomes a PreferenceException with the same
			// message. The path is stored before any writing.
			this.filePath = FileUtils.getAppDataFile( this.application, FILE_NAME ).getAbsolutePath();
		}
		catch( final IOException e ) {
			throw new PreferenceException( e.getMessage() );
		}
		final PropertyGroup pg = new PropertyGroup();
		for( final PreferencesFilterBase filter : this.filters ) {
			filter.fromInternalToFile( this.store, pg );
		}
		final PreferencesFile file = PreferencesFile.create( this.application, this.filePath );
		file.savePreferences( pg );
		// Checked after saving, so a write error surfaces only here.
		checkFile( file );
	}

	/**
	 * @return the path of the last file exported or imported.
	 */
	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * {@link PreferencesFile} keeps the text of its last error in its file path.
	 */
	private static void checkFile( final PreferencesFile file ) throws PreferenceException {
		// Example: a null or empty path means success. Any other text is logged and thrown as the
		// exception's message.
		final String sError = file.getFilePath();
		if( sError != null && sError.length() > 0 ) {
			logger.error( sError );
			throw new PreferenceException( sError );
		}
	}
}
