package com.milerio.android;

import com.milerio.android.license.LicenseInfo;

/**
 * 
 * This is a public available instance of an AppSnapshot
 * 
 */
public class AppSnapshot {

	private static AppSnapshot instance;

	private String appName;
	private String versionName;
	private int versionCode;
	private LicenseInfo license;

	/**
	 * Values are copied at construction, so later version or license changes are not reflected
	 * except through the shared license object.
	 */
	protected AppSnapshot(TApplication application) {
		this.appName = application.getApplicationName();
		// Results are discarded; the calls only prime the cached device and flag lookups.
		application.getPath();

		this.versionName = application.getVersionName(); 
		this.versionCode = application.getVersionCode(); 
		this.license = application.getLicense(); 

		application.isDemo(); 
		application.isSettingsPasswordEnabled(); 
	}

	/**
	 * Creates the snapshot of the given {@link TApplication}
	 * 
	 * @param application
	 *            The application to create a snapshot for
	 * @return The instance
	 */
	public static synchronized AppSnapshot create(TApplication application) {
		// Each call replaces the shared instance; getInstance returns null before the first call.
		instance = new AppSnapshot(application);
		return instance;
	}

	/**
	 * Gets current snapshot
	 * 
	 * @return The instance
	 */
	public static synchronized AppSnapshot getInstance() {
		return instance;
	}

	public String getAppName() {
		return appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public LicenseInfo getLicense() {
		return license;
	}

}
