/*
 * Builds File objects under the external storage root and under a download folder, through one
 * lazily created instance. The base class sets the download folder to the external root plus
 * /Download. DownloadStorageLocations, chosen on newer API levels, may replace it with the public
 * Downloads directory. FileUtils reaches both paths through getInstance.
 */
package com.milerio.android.support;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * It is a helper class to generate the file path for the static methods from the FileUtils using an internal singleton.
 * The singleton is redefined in subclasses for higher API versions.
 */
class StorageLocations {
	/** The singleton instance */
	private static StorageLocations instance = null;

	/** Static Path to the general storage */
	private String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Initializers run in declaration order, so externalRoot is already set. A root of
	 * /storage/emulated/0 yields /storage/emulated/0/Download.
	 */
	String downloadRoot = new StringBuilder( externalRoot ).append( "/Download" ).toString();

	/**
	 * Package constructor used by the singleton and its subclasses
	 */
	StorageLocations(){};

	/**
	 * Generates the path to a file in external storage root folder
	 * @param fileName 
	 * @return the path to the file in external storage
	 */
	File getExternalFile( String fileName ){
		// Only the path is built; nothing is created or checked.
		return new File( this.externalRoot, fileName );
	}
	
	/**
	 * Generates the path to a file in the download folder
	 * @param fileName 
	 * @return the path to the file in the download folder
	 */
	File getDownloadFile( String fileName ){
		return new File( this.downloadRoot, fileName );
	}
	
	/*----------------------------------------------------------------------------------------------------------------------
	 * Singleton
	 *----------------------------------------------------------------------------------------------------------------------*/

	/**
	 * Singleton to the instance of this class.  A {@link DownloadStorageLocations} is used where possible,
	 * otherwise a plain StorageLocations.
	 * @return An instance of the class to be used as a wrapper with its methods for the external File generator
	 */
	@SuppressLint( {"NewApi", "ObsoleteSdkInt"} )
	static StorageLocations getInstance(){
		
		// The first call fixes the implementation, and both roots are read once at that point for
		// the rest of the process.
		if( instance == null ){
			try {
				// Get the build version
				int aBuildVersionSdk = Build.VERSION.SDK_INT;
	
				// API levels above HONEYCOMB, that is 12 and up, use the subclass.
				if( aBuildVersionSdk > Build.VERSION_CODES.HONEYCOMB ){
					// Use the DownloadStorageLocations with the proper version correction
					instance = new DownloadStorageLocations( null );
				}
				else {
					// Use this in particular
					instance = new StorageLocations();
				}
			}catch(Throwable t){
				// Any Throwable while building the subclass, including one from Environment, falls
				// back to the base class.
				instance = new StorageLocations();
			}
		}

		return instance;
	}
}
