package com.milerio.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import io.info.FileInfo;

import com.android.billingclient.api.BillingResult;
import com.milerio.android.activity.AbstractItem;
import com.milerio.android.activity.ManualLicense;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseValidator;
import com.milerio.android.permission.PermissionList;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.preference.PreferenceFilter;
import com.milerio.android.support.CipherAlgorithm;
import com.milerio.android.support.DesCipher;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;

/**
 * Class <code>TApplication</code> is designed as the base class for all
 * applications of this framework. The main methods initialize the preferences
 * and provide access for commonly used values.
 */
public class TApplication extends Application implements FileInfo {

	/**
	 * Created on first use by getDevice and kept for the life of the application.
	 */
	private DeviceIdentifier device = null;

	private String versionName = null;
	private int versionCode;

	private LicenseInfo license = null;

	private DefaultedPreferenceStore preferences = null;

	private IabEnvironment billing;

	/**
	 * Reserved test product ids of the in-app billing client
	 */
	@SuppressWarnings({"unused"})
	final private static String[] billingTestCases_deprecated = { 
		"android.test.purchased",
		"android.test.refunded", 
		"android.test.canceled", 
		"android.test.item_unavailable", 
	};

	/**
	 * Shared by every instance and by the static log helpers below.
	 */
	private static Logger logger = LoggerRegistry.getLogger("TEC-IT");

	/**
	 * Cached across instances; null means the manifest flags have not been read yet.
	 */
	private static Boolean debuggable = null;

	@Override
	public String getName() {
		return getString(R.string.commons_MOAS_product_name);
	}

	/**
	 * Returns the prefixed device identifier: the hashed IMEI, else the serial
	 * number, else (above API level 28) the Android ID
	 */
	@Override
	public String getPath() {
		// Order of preference: hashed IMEI, then serial, then the Android ID on API levels above
		// 28 only.
		DeviceIdentifier device = getDevice();
		String path = device.getHashedImei(true);
		if (TextUtils.isEmpty(path))
			path = getDevice().getSerial(true);
		// On API level 28 and below the result stays empty when neither IMEI nor serial is
		// available.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
			if (TextUtils.isEmpty(path))
				path = device.getAndroidId(true);
		return path;
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return getResources().getInteger(
				R.integer.commons_MOAS_product_id);
	}

	@Override
	public void onCreate() {
		// The steps below are ordered: the license must exist before the snapshot reads it, and
		// billing must be set up before the validator takes its pending billing result.
		super.onCreate();
		// Level 0 logs everything in debuggable builds; release builds are limited to level 3.
		logger.setLevel(isDebuggable() ? (short) 0 : (short) 3);
		initPermissions();
		license = createLicense();
		AppSnapshot.create(this);
		initPreferences();
		initBilling();
		// hasBilling and the validator both read the license, so this runs only after
		// createLicense.
		getLicense().setListener(createLicenseManager());
		getLicense().startValidation();
	}

	/**
	 * Returns the IMEI with the auto-recognition prefix
	 * 
	 * @return The prefixed IMEI
	 */
	public String getImei() {
		return getDevice().getImei(true);
	}

	/**
	 * Returns the TApplication Android ID
	 * 
	 * @param prefixed
	 *            True to return a prefixed Android ID
	 * @return The Android ID
	 */
	public String getAndroidId(final boolean prefixed) {
		return getDevice().getAndroidId(prefixed);
	}

	public String getHimei() {
		return getDevice().getHashedImei(true);
	}

	/**
	 * Decrypts the embedded data string
	 * 
	 * @return the decrypted text, empty on failure
	 */
	public String decryptScanData() {
		String imei = "";
		try {
			DesCipher decrypter = DesCipher.create(CipherAlgorithm.EM_DES, "Scan Data (original)");
			imei = decrypter
					.decrypt("14SqlRrir3TDeZK16isInHtp1s+YJ8SpA010KxjxyxrOo/zQ8+775BV0funNK8k02T00Ab6Qkisv"
							+ "7QD1irgm3qo04OOypSeYSUZNBDr7HtqYDoDhSFBhDNJn5aalG1kI4HtPc2BoEOk97d8QJf7tsiQ0"
							+ "/zGEJj6u5ikJBjLYRaWZyNiHPia2E6RvIE4KMQ7UPlWiP567NkwqZtteROy4rKN28No+GRjsfwE5"
							+ "5ktsE+v5BVPAmSBPYybuONjpFd/cZWYVySP2uUgSxzjO+4hl98nse3JRFxiWWAsd1jnppZw=");
		} catch (GeneralSecurityException e) {
		}
		return imei;
	}

	/**
	 * Returns the prefixed serial number
	 */
	public String getSerialNumber() {
		return getDevice().getSerial(true);
	}

	public String getFallbackSerial() {
		return getDevice().getFallbackSerial(true);
	}

	public String getAndroidIdUri() {
		// Prefixed only above API level 28, matching the cases in which getPath falls back to the
		// Android ID.
		return getAndroidId(Build.VERSION.SDK_INT > 28);
	}

	public String getProductFolderName() {
		return getString(R.string.commons_MOAS_product_namefolder);
	}

	public X509Certificate getSignatureCertificate() {
		X509Certificate cert = null;
		try {
			// Any failure is logged and yields null, so callers must handle a missing certificate.
			cert = app.license.LicenseValidator.loadCertificate("CERT.RSA");
		} catch (Throwable t) {
			logger.error("Error while reading the application certificate: see in your META-INF", t);
		}
		return cert;
	}

	/*
	 * These methods can be overwritten by subclasses. They define (if true)
	 * which features the application will support
	 */

	public boolean hasDeviceId() {
		// Triggers device lookups (IMEI, serial, Android ID) on first call.
		return !TextUtils.isEmpty(getPath());
	}

	public boolean isDemo() {
		// A package name ending in ".demo", such as "com.example.app.demo", marks the demo
		// edition.
		return super.getPackageName().endsWith(".demo");
	}

	@SuppressLint("NewApi")
	public boolean isDebuggable() {
		// The cached value is kept only on success; after an error false is returned and the
		// lookup is retried next time.
		if (debuggable == null) {
			try {
				debuggable = (TApplication.super.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 2;
			} catch (Throwable t) {
				logger.error("Error in setting version", t);
				return false;
			}
		}
		return debuggable;
	}

	public boolean hasBilling() {
		// Both the activity in the manifest and a billing license are required.
		return hasActivity(IabListActivity.class) && getLicense().getBillingLicense() != null;
	}

	public IabEnvironment getBilling() {
		return billing;
	}

	public LicenseValidator createLicenseManager() {
		// Reads and clears the stored billing result, so a second call gets null.
		BillingResult bresult = billing != null ? billing.getAndClearBillingResult() : null;
		return LicenseValidator.getInstance(hasBilling(), getLicense(), bresult);
	}

	public boolean hasManualLicense() {
		return hasActivity(ManualLicense.class);
	}

	/**
	 * Check if the application supports a specific activity (false if not
	 * registered in the manifest)
	 * 
	 * @param cls
	 *            The activity to be checked
	 * @return True or false
	 */
	public boolean hasActivity(Class<?> cls) {
		try {
			return super
					.getPackageManager()
					.getActivityInfo(new ComponentName(this, cls), 0) != null;
		} catch (PackageManager.NameNotFoundException t) {
			return false;
		} catch (Throwable t) {
			logger.error("Error while resolving " + cls, t);
			return false;
		}
	}

	public String getVersionName() {
		// Version data is read once; versionName also serves as the "already loaded" marker for
		// versionCode.
		if (versionName != null)
			return versionName;
		try {
			PackageInfo info = super.getPackageManager().getPackageInfo(
					super.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;

		} catch (Throwable t) {
			logger.error("Error in setting version", t);
			// On failure the name becomes "none" and versionCode stays 0, and the lookup is not
			// retried.
			versionName = "none";
		}
		return versionName;
	}

	public int getVersionCode() {
		// Ensures versionCode is loaded, since it is filled only by getVersionName.
		if (versionName == null)
			getVersionName();
		return versionCode;
	}

	public String getFullVersion() {
		// For example, name "2.1" and code 15 give "2.1.15".
		return getVersionName() + '.' + versionCode;
	}

	public static void logDebug(String msg) {
		logger.info(msg);
	}

	public static void logError(String msg, Throwable t) {
		logger.error(msg, t);
	}

	public static void logError(String msg) {
		logger.error(msg);
	}

	/**
	 * Returns the parameters of the HTTP connections to the license server
	 * 
	 * @return new default parameters
	 */
	@SuppressWarnings("deprecation")
	public HttpParams getHttpParams() {
		return new BasicHttpParams();
	}

	public boolean hasInternetPermission() {
		return getDevice().hasPermission("android.permission.INTERNET");
	}

	/*
	 * App preferences and Device preferences
	 */

	/**
	 * Returns the application preferences, created on first use
	 * 
	 * @return The shared preferences
	 */
	public DefaultedPreferenceStore getPreferences() {
		// Lazily created, so initPreferences may be the first caller.
		if (preferences == null)
			preferences = createPreferences();
		return preferences;
	}

	/**
	 * Creates the application preferences
	 * 
	 * @return The shared preferences
	 */
	public DefaultedPreferenceStore createPreferences() {
		return new DefaultedPreferenceStore(this, true);
	}

	/**
	 * Sets up the application preferences
	 */
	public void initPreferences() {
		PreferenceFilter filter = PreferenceFilter.create(this, getPreferences());

		// Subclasses add their filters here before they are applied.
		initPreferenceFilters(filter); // virtual
		filter.apply(true, true);

	}

	// virtual
	protected void initPreferenceFilters(final PreferenceFilter filter) {

		logger.error("Initialization Warning: " + "No preference filters defined!");
	}

	/*
	 * License handling
	 */

	public LicenseInfo getLicense() {
		return license;
	}

	protected LicenseInfo createLicense() {
		return new LicenseInfo(this);
	}

	/**
	 * Flag indicating that settings can be protected by a password
	 */
	protected boolean isSettingsPasswordEnabled() {
		return getResources().getBoolean(
				com.milerio.android.bluepiano.full.R.bool.commons_use_settings_password);
	}

	public static String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		String tmp = l.getLanguage();
		String country = l.getCountry();
		String chinese = Locale.SIMPLIFIED_CHINESE.getLanguage();
		// Only Chinese keeps the region, e.g. "zh" with "CN" gives "zh-rCN", as in
		// getSupportedLanguages.
		if (chinese.equals(tmp)) {
			return tmp + "-r" + country;
		} else
			return tmp;
	}

	/**
	 * Returns the comma-separated list of supported languages
	 * 
	 * @deprecated
	 * @return the supported languages
	 */
	@Deprecated
	public String getSupportedLanguages() {
		return "de,en,es,it,zh-rCN,";
	}

	@Deprecated
	/**
	 * Get the localized html asset path
	 * 
	 * @deprecated
	 * @return the localized path to main html page
	 */
	public static String getHtmlAssetPath(final String supportedLanguages) {
		String htmlPath = "file:///android_asset/";
		String targetLanguage = getLocaleLanguage();

		// Plain substring match against the comma list; unmatched languages fall back to English.
		if (!supportedLanguages.contains(targetLanguage))
			targetLanguage = "en";

		// ...return the localized path of main home page
		return htmlPath + "html-" + targetLanguage + '/';
	}

	/** check for billing
	 * 
	 */
	public void initBilling() {
		if (hasBilling()){
			// createBilling may return null, in which case billing stays off.
			if (billing == null){
				billing = createBilling();
			}
			if (billing != null) {
				billing.initMoas();
				billing.startup(); // InApp billing
			}
		}
	}

	/**
	 * Receives the permission list; does nothing by default
	 *  
	 * @param purchases 
	 */
	protected void onPurchasesUpdated(List purchases) {
	}

	protected void initPermissions() {
		// Passes every known permission to the purchase hook during start-up.
		onPurchasesUpdated( PermissionList.getPermissions() );
	}

	/**
	 * Create and configure billing
	 * 
	 * override to provide products
	 * 
	 * @return the billing environment, null by default
	 */
	public IabEnvironment createBilling() {
		return null;
	}

	/** Returns the device identifier, created on first use
	 * 
	 * @return the device identifier
	 */
	public DeviceIdentifier getDevice() {

		if (device == null)
			device = DeviceFactory.createDevice(this);
		return device;
	}

	public AbstractItem getLicenseActivity() {
		return null;
	}

	public String getLicenseKey(){
		return null;
	}

	/**
	 * 
	 * @return the name to be used as application name
	 */
	public String getApplicationName(){
		return "TEC-IT Application";
	}

}
