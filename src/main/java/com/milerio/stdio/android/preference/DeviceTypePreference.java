/*
 * A list preference that also writes a new DeviceSettings of the matching source type whenever a
 * non-empty value is set. The device is written under the key named by its superKey XML attribute.
 * That attribute can be a string resource reference or a literal string.
 */
package com.milerio.stdio.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

import comm.channel.DeviceSettings;
import app.connection.DataSourceType;

import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DefaultedPreferenceStore;

public class DeviceTypePreference extends ListPreference
{
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DeviceTypePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public DeviceTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

	/**
	 * This constructor reads no attributes, so superKey stays null and setValue only stores the
	 * list value.
	 */
	public DeviceTypePreference(Context context) {
        super(context);
    }
    
    private String superKey = null;
    
    private void readAttributes(Context context, AttributeSet attrs) {
    	// A resource id of 0 means the attribute is not a reference, so its raw text is used
    	// instead.
    	final int rId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/lib/com.milerio.stdio.android", "superKey", 0);
    	if (rId != 0) {
    		superKey = context.getString(rId);
    	}
    	else {
    		superKey = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.milerio.stdio.android", "superKey");
    	}
    }
    
    @Override
    public void setValue(String value) {
    	super.setValue(value);
    	
    	// Keep additional preference in sync
    	if (!NetUtils.isNullOrEmpty(superKey) && !NetUtils.isNullOrEmpty(value)) {
    		DataSourceType type = StdioPreferenceUtils.parseSourceType(value);
    		
			DeviceSettings device = new DeviceSettings(type);
			PreferencesDeviceStore.writeDevice(new DefaultedPreferenceStore(getContext(), true), superKey, device);
    	}
    }
}
