package com.milerio.android.preference;

import io.info.StringFormatter;

/**
 * Commonly used preference fields
 *
 */
public class CommonPreferenceKeys extends PreferencesFilterBase {

	// result is not used
	static {
		// This is called only for its side effect; the same name is built again for versionKey.
		buildFieldName("VERSION");
	}

	// About dialog
	public static final String aboutKey = buildFieldName("ABOUT");
	
	// License dialog
	public static final String licenseKey = buildFieldName("LICENSE");

	// Manual dialog
	public static final String manualKey = buildFieldName("MANUAL");
	
	// News dialog
	public static final String newsKey = buildFieldName("NEWS");
	
	// Version dialog
	public static final String versionKey = buildFieldName("VERSION");
		
	// Video dialog
	public static final String videosKey = buildFieldName("VIDEOS");
	
	// Welcome dialog
	public static final String welcomeKey = buildFieldName("WELCOME");
	
	// SystemId dialog
	public static final String systemIdKey = buildFieldName("SYSTEMID");
	
	// Password dialog
	public static final String passwordKey = buildFieldName("PASSWORD");
	
	// Terms and conditions dialog
	public static final String termsAndConditionsKey = buildFieldName("TERMS_AND_CONDITIONS");
	
	// Privacy policy dialog
	public static final String privacyPolicyKey = buildFieldName("PRIVACY_POLICY");
	
	// Permissions
	public static final String permissionsKey = buildFieldName("PERMISSIONS");

	// Import Preferences
	public static final String preferencesImportKey = buildFieldName("PREFERENCES_IMPORT");

	// Export Preferences
	public static final String preferencesExportKey = buildFieldName("PREFERENCES_EXPORT");

	/**
	 * Every key gets the "COMMON_" prefix, so "ABOUT" becomes "COMMON_ABOUT".
	 */
	private static String buildFieldName(String fieldName) {
    	return StringFormatter.concat("COMMON_", fieldName);
	}
	
	protected CommonPreferenceKeys() {
		super(null);
	}

}
