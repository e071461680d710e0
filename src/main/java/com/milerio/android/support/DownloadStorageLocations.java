/*
 * Replaces the download root inherited from StorageLocations with the public Downloads directory
 * reported by Environment, but only when that directory exists; otherwise the inherited path
 * stays.
 */
package com.milerio.android.support;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

@SuppressLint("NewApi")
class DownloadStorageLocations extends StorageLocations {
	
	/**
	 * Uses the public download directory if it exists
	 */
	DownloadStorageLocations(Marker m) {
		// super() runs the inherited field initializers first, so downloadRoot already holds the
		// external-root path that may be overwritten below.
		super();
		
		// Apply API changes
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (file.exists()){
			String sPath = file.getAbsolutePath();
			if( !sPath.equals( this.downloadRoot ) )
				this.downloadRoot = file.getAbsolutePath();
		}
	}
}
