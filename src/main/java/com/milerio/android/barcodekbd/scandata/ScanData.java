/*
 * Holds one scan result in a single Bundle, with the default text, raw bytes and a nested bundle
 * of custom fields under fixed keys, and resolves the ${INPUT} placeholders from it. Parceling
 * writes that whole bundle and the parcel constructor reads it back, so any key put into getExtras
 * survives the trip. Subclasses add placeholders by overriding resolve and delegating to it.
 */
package com.milerio.android.barcodekbd.scandata;

import android.os.Bundle;
import android.os.Parcel;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.Locale;
import java.util.Set;

public abstract class ScanData implements ScanDataResolver {

    protected static Logger log = LoggerRegistry.getLogger("TEC-IT ScanData");

	private Bundle extras;

	/**
	 * Null arguments are skipped, and empty ones also leave their key absent because the setters
	 * remove it.
	 */
	protected ScanData(String defaultString, byte[] rawData) {
		extras = new Bundle();

		if (defaultString != null) {
			setDefaultString(defaultString);
		}

		if (rawData != null) {
			setRawData(rawData);
		}
	}

	/**
	 * Joins custom fields that are not byte arrays as key=value pairs separated by |, in keySet
	 * order, logging each; for example a=1, b=bytes, c=x gives a=1|c=x.
	 */
	public String formatExtras() {
		Bundle bundle = getCustomFields();
		Set<String> keys = bundle.keySet();
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : keys) {
			Object obj = bundle.get(key);
			if (obj == null) {
				continue;
			}
			if (!(obj instanceof byte[])) {
				if (first == false) {
					sb.append("|");
				}
				sb.append(key);
				sb.append("=");
				sb.append(obj.toString());
                log.warn2("+++ EXTRAS --> name=%s, value=%s", key, obj);
				first = false;
			}
		}
		return sb.toString();
	}

	public Bundle getCustomFields() {
		// Creates and stores the nested bundle on first access, so later puts into the returned
		// bundle land in extras.
		Bundle bundle = extras.getBundle("CUSTOM_FIELD");
		if (bundle == null) {
			bundle = new Bundle();
			extras.putBundle("CUSTOM_FIELD", bundle);
		}
		return bundle;
	}

	public final Bundle getExtras() {
		return extras;
	}

	public String getDefaultString() {
		return extras.getString("DEFAULT_STRING");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(extras);
	}

	public void setDefaultString(String s) {
		if (s == null || s.isEmpty()) {
			extras.remove("DEFAULT_STRING");
		} else {
			extras.putString("DEFAULT_STRING", s);
		}
	}

	protected ScanData(Parcel source) {
		extras = source.readBundle(getClass().getClassLoader());
	}

	@Override
	public String resolve(String placeholder) {
		switch (placeholder) {
		case "${INPUT}":
			return getDefaultString();
		case "${INPUT_UPPER}":
			Locale locale = Locale.getDefault();
			if (locale == null) {
				locale = Locale.US;
			}
			// Upper-cases with the default locale, or Locale.US if there is none; a missing
			// default string resolves to null, as does any unknown placeholder.
			return getDefaultString() == null ? null : getDefaultString().toUpperCase(locale);
		default:
			return null;
		}
	}

	public void setRawData(byte[] rawData) {
		if (rawData == null || rawData.length == 0) {
			extras.remove("RAW_DATA");
		} else {
			extras.putByteArray("RAW_DATA", rawData);
		}
	}

	public void putCustomField(String name, Object value) {
		Bundle bundle = getCustomFields();
		if (value == null) {
			return;
		}
		if (value instanceof byte[]) {
			bundle.putByteArray(name, (byte[]) value);
		} else {
			bundle.putString(name, value.toString());
		}
	}

}
