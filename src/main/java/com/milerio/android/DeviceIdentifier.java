package com.milerio.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.milerio.android.support.Digester;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;

/**
 * Base strategy for device identification. This class provide accessors for device
 * identity which differs (or may differ) from model to model.
 */

public class DeviceIdentifier {

	protected static Logger logger = LoggerRegistry.getLogger("Device");
	
	/** Reference to the 'host' app's {@link Context} */
	protected Context context = null;

	private String androidId = null;
	private String serial = null;
	private String fallbackSerial= null;
	private String imei = null;
	private String hashedImei = null;

	/**
	 * Constructs a basic device strategy for the given device API version.
	 * 
	 * @param context
	 *            the context to use
	 * @param api
	 *            the API version of this device
	 */
	protected DeviceIdentifier(Context context, int api) {

		this.context = context;

		// pre-init
		this.androidId = null;
		this.serial = null;
		this.fallbackSerial= null;
		this.imei = null;
		this.hashedImei = null;

		// The loop finds a matching size but keeps no result.
		int layout = this.context.getResources().getConfiguration().screenLayout;

		int[] sizes = { Configuration.SCREENLAYOUT_SIZE_XLARGE,
				Configuration.SCREENLAYOUT_SIZE_LARGE,
				Configuration.SCREENLAYOUT_SIZE_NORMAL,
				Configuration.SCREENLAYOUT_SIZE_SMALL, };

		for (int size : sizes)
			if ((layout & size) == size)
				break;
	}

	/** Retrieve the android:ID as alternative to the IMEI or serial number
	 * 
	 * @param prefixed  is used if It has leading info
	 * @return a String containing the Android:ID code, empty for none
	 */
	public String getAndroidId(boolean prefixed) {
		// Cached after the first successful read; an empty system value is replaced by a fixed
		// label so the result is never empty.
		if (TextUtils.isEmpty(androidId)) {
			
			// get the ID from the system
			this.androidId = android.provider.Settings.Secure.getString(this.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidId))
				this.androidId= "Android Emulator";
			logger.warn("++ ANDROID_ID = '%s'", this.androidId );
		}
		// return the ID
		return prefixed && !TextUtils.isEmpty(this.androidId) ? new StringBuilder(
				"AID://").append(this.androidId)
				.toString() : this.androidId;
	}

	public static DeviceIdType parseIdType(String deviceId) {
		return TextUtils.isEmpty(deviceId) ? DeviceIdType.UNKNOWN
				: deviceId.startsWith(DeviceIdType.HIMEI.name() + "://") ? DeviceIdType.HIMEI
				: deviceId.startsWith(DeviceIdType.IMEI.name() + "://") ? DeviceIdType.IMEI
				: deviceId.startsWith(DeviceIdType.SERIAL.name() + "://") ? DeviceIdType.SERIAL
						: DeviceIdType.UNKNOWN;
	}

	/**
	 * @return a String containing the IMEI, empty for none
	 */
	public String getImei(boolean prefixed) {
		if (TextUtils.isEmpty(this.imei)) {
			String local = null;
			if(this.hasPermission("android.permission.READ_PHONE_STATE")) {
				// Up to 10 attempts; stops at the first non-empty value or when access is denied.
				for (int i = 10; i > 0; i--) {
					boolean wiperror = false;
					TelephonyManager telephonyMgr = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					try {
						if (telephonyMgr != null) {
							// getImei exists from API level 26; older levels use getDeviceId.
							if( Build.VERSION.SDK_INT >= 26){
								local = telephonyMgr.getImei();
							} else {
								local = telephonyMgr.getDeviceId();
							}
						}
					} catch (SecurityException e) {
						String errmsg = "Cannot read IMEI number: " + e.getLocalizedMessage();
						Log.e("Device Factory", errmsg, e);
						local = null;
						wiperror = true;
					}

					if (!TextUtils.isEmpty(local) || wiperror)
						break;


				}
			}
			logger.warn("++ IMEI = '%s'", local );
			// An empty result is not cached, so the next call queries again.
			this.imei = local;
		}
		return prefixed && !TextUtils.isEmpty(this.imei) ? new StringBuilder(
				"IMEI://").append(this.imei).toString() : this.imei;
	}

	/**
	 * Retrieve the Android Serial
	 * 
	 * @param prefixed
	 * @return a String containing the Android serial, empty for none
	 */
	public String getSerial(boolean prefixed) {
		if (TextUtils.isEmpty(this.serial)) {
			String value = null;
			if (Build.VERSION.SDK_INT < 26) {
				// Below API level 26 only ril.serialnumber is read, then Build.SERIAL.
				value =  readSystemSerial(true); // always use ril.serialnumber
				if (TextUtils.isEmpty(value)) {
					value = Build.SERIAL;
				}
			} else {
				try {
					value = Build.getSerial();
					// The "unknown" placeholder is treated as no serial.
					if (TextUtils.equals (value, Build.UNKNOWN)) {
						Log.e("Device Factory", "Serial number is : " + Build.UNKNOWN );
						value = null;
					}
				} catch (SecurityException e) {
					String errmsg = "Cannot read serial number: " + e.getLocalizedMessage();
					Log.e("Device Factory", errmsg, e);
				}
			}
			logger.warn("++ SERIAL = '%s'", value );
			this.serial = value;
		}
		return prefixed && !TextUtils.isEmpty(this.serial) ? new StringBuilder(
				DeviceIdType.SERIAL.name() + "://").append(this.serial)
				.toString() : this.serial;
	}
	
	public String getFallbackSerial(boolean prefixed) {
		if (TextUtils.isEmpty(this.fallbackSerial)) {
			this.fallbackSerial = readSystemSerial(false); 
		}
		return prefixed && !TextUtils.isEmpty(this.fallbackSerial) ? new StringBuilder(
				DeviceIdType.SERIAL.name() + "://").append(this.fallbackSerial)
				.toString() : this.fallbackSerial;
	}

	// getprop ril.serialnumber, else sys.serialnumber unless only the former is requested
	@SuppressWarnings("unchecked")
	protected String readSystemSerial(boolean argument) {
		String serial = null;
		Class<?> SystemProperties;
		try {
			SystemProperties = Class.forName("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get", String.class,
					String.class);
			serial = (String) get.invoke(SystemProperties, "ril.serialnumber", "");
			if (argument) 
				return serial;
			if (TextUtils.isEmpty(serial)) {
				serial = (String) get.invoke(SystemProperties, "sys.serialnumber","");
			}
		} catch (Exception e) {
		}
		return serial;
	}

	  public boolean hasPermission(String perm) {
	    return (PackageManager.PERMISSION_GRANTED == this.context.checkCallingOrSelfPermission(perm ));
	  }
	  	
	public String getHashedImei(boolean prefixed) {
		if (TextUtils.isEmpty(this.hashedImei)) {
			String local = getImei(false);
			String hashed = null;
			if (!TextUtils.isEmpty(local)) {
				try {
					// A hashing failure leaves null, so the hash is retried on the next call.
					hashed = Digester.create().hashToBase64(local).trim();
				} catch (GeneralSecurityException e) {
				}
				logger.warn("++ HIMEI = '%s'", hashed );
			}
			this.hashedImei = hashed;
		}
		
		return prefixed && !TextUtils.isEmpty(this.hashedImei) ? new StringBuilder(
				DeviceIdType.HIMEI.name() + "://").append(this.hashedImei)
				.toString() : this.hashedImei;
	}

}
