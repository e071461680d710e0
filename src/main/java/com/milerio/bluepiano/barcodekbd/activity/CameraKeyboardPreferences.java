/*
 * Adds BluePiano-specific settings to the barcode keyboard preference screen inflated from
 * keyboard_preferences_bluepiano. When the screen is ready it makes sure a device configuration
 * exists and defaults the device type. It then binds the text-shortcut entry and fills the success
 * and failure feedback summaries from stored string sets. On Android O and later it also adds an
 * entry that opens the system notification settings. The change and click handlers save a new
 * device setting when the type changes, open the shortcut list and refresh the feedback summaries;
 * other preferences go to the base class. onCreate can redirect to password entry when the screen
 * is launched from a notification.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import comm.channel.DeviceSettings;
import app.connection.DataSourceType;

import com.milerio.android.EncodedPreference;
import com.milerio.android.EncodingType;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.activity.PasswordMode;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.feedback.BluePianoNotifier;
import com.milerio.bluepiano.barcodekbd.feedback.FeedbackMode;
import com.milerio.bluepiano.barcodekbd.settings.BluepianoPreferences;
import com.milerio.bluepiano.barcodekbd.settings.DeviceSettingsStore;
import com.milerio.bluepiano.barcodekbd.settings.SettingsSection;
import com.milerio.bluepiano.barcodekbd.settings.StdioPreferences;
import com.milerio.stdio.android.preference.DeviceConfigPreference;
import com.milerio.stdio.android.preference.PreferencesDeviceStore;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class CameraKeyboardPreferences 
	extends com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences {
	
	private ListPreference deviceTypePreference;
	
	private DeviceConfigPreference devicePreference;
	private PreferencesDeviceStore deviceConfig;
	private Preference notificationPreference;

	private Preference soundSuccessPreference;
	private Preference soundFailurePreference;
	private Preference textShortcutPreference2;

	private boolean calledFromNotification;


	public CameraKeyboardPreferences() {
		super(R.xml.keyboard_preferences_bluepiano);
	}
	
	@Override
	protected void onPreferencesReady(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
	    
		super.onPreferencesReady(savedInstanceState, preferenceScreen);
	    
		// Runs first, so a missing device configuration has already been replaced with a
		// Bluetooth-client default when the device-type preference is set up.
		updateExternalActionSummary();
		
		deviceTypePreference = (ListPreference) preferenceScreen.findPreference(StdioPreferences.device0TypeName);
		if(deviceTypePreference != null){
			deviceTypePreference.setOnPreferenceChangeListener(this);
			// getEntry is null when the stored value matches no entry. In that case the value is
			// set to the Bluetooth-client entry value so the list shows a selection.
			if(deviceTypePreference.getEntry() == null || deviceTypePreference.getEntry().length() == 0){
				deviceTypePreference.setValue((String) getString(R.string.stdio_bp_preferences_device_type_entryValues_bthclient));
			}
		}
		textShortcutPreference2 = bindPreferenceWithListeners(preferenceScreen, BarcodeKbdPreferences.textShortcutsKey , true, this, false, this, false);
		
		
		// config for simple external device
		devicePreference = (DeviceConfigPreference) preferenceScreen.findPreference(StdioPreferences.device0Name);
			
		EncodedPreference.getInstance(getApplicationContext(), EncodingType.BASE64);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// SOUND SUCCESS
		soundSuccessPreference = preferenceScreen.findPreference(BluepianoPreferences.feedbackSuccessKey);
		soundSuccessPreference.setOnPreferenceChangeListener(this);
		Set<String> prefSet  = new HashSet<String>();
		// The set is read from the default shared preferences with an empty set as fallback, so a
		// feedback option that was never saved shows the "none" summary.
		prefSet = pref.getStringSet(soundSuccessPreference.getKey(), prefSet);
		soundSuccessPreference.setSummary(summaryIdFor(prefSet));

		// SOUND FAILURE
		soundFailurePreference = preferenceScreen.findPreference(BluepianoPreferences.feedbackFailureKey);
		soundFailurePreference.setOnPreferenceChangeListener(this);
		Set<String> prefSet2  = new HashSet<String>();
		prefSet2 = pref.getStringSet( soundFailurePreference.getKey(), prefSet2);
		soundFailurePreference.setSummary(summaryIdFor(prefSet2));

		// ACTION_APP_NOTIFICATION_SETTINGS exists from API 26, so the notification entry is
		// created only there. On older systems notificationPreference stays null and never matches
		// in onPreferenceClick.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			PreferenceCategory feedbackCategory = (PreferenceCategory) getPreferenceScreen().findPreference(BluepianoPreferences.feedbackCategoryKey);
			this.notificationPreference = new Preference(this);
			this.notificationPreference.setTitle(R.string.bluepiano_preferences_notification_option_title);
			this.notificationPreference.setSummary(R.string.bluepiano_preferences_notification_option_summary);
			this.notificationPreference.setOnPreferenceClickListener(this);
			feedbackCategory.addPreference(notificationPreference);
		}
	}

	protected void updateExternalActionSummary(){
		try {
			// Any exception, whether from creating the store or from loading the first device, is
			// treated as a missing configuration and answered by saving a Bluetooth-client
			// DeviceSettings.
			deviceConfig = new DeviceSettingsStore(getApplicationContext());
			deviceConfig.loadFirstDevice();
		} catch (Exception e) {
			CommonPreferences.log.warn("Missing device configuration!");
			DeviceSettings ds = new DeviceSettings(DataSourceType.BLUETOOTH_CLIENT);
			deviceConfig.saveDevice(ds);
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// A missing extra reads as false, so only launches that pass true go through the
			// password check.
			calledFromNotification = extras.getBoolean("CALLED_FROM_NOTIFICATION", false);
			if(calledFromNotification) {
				// if coming from notification ask for the password when one is stored
				EncodedPreference store = EncodedPreference.getInstance(this.getApplicationContext(), EncodingType.BASE64);
				if(store.hasValue()) {
					Intent intent = new Intent(this, SettingsPasswordActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(SettingsPasswordActivity.MODE_EXTRA, PasswordMode.ENTER_PASSWORD);
					startActivity(intent);
					finish(); // finish only if password is required
				}
			}
		}			
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object object) {

		CommonPreferences.log.warn("CameraKeyboardPref: onPrefChange pref key ="+preference.getKey() +" newVal="+object);
		if (preference == deviceTypePreference) {

			String strNewValue = (String) object;
			String strOldValue = deviceTypePreference.getValue();

			// Only a real change of type writes anything. The new DeviceSettings is built from the
			// parsed source type alone and saved through a new store.
			if (!strOldValue.equals(strNewValue)) {
				DataSourceType datasourceType = StdioPreferenceUtils.parseSourceType(strNewValue);
				DeviceSettings ds = new DeviceSettings(datasourceType);
				DeviceSettingsStore ds_store = new DeviceSettingsStore(getApplicationContext());
				ds_store.saveDevice(ds);
				
				CommonPreferences.log.warn("onPreferenceChange: New Settings datatype: " + ds.getDataSourceType());
				CommonPreferences.log.warn("onPreferenceChange: New Settings devicename:"+ ds.getName());
			}
		}
		else if(preference == textShortcutPreference2) {
			// A change event on the shortcut preference opens the list with KEYBOARD as start
			// source, while a click in onPreferenceClick opens it with OPTIONS.
			Intent listintent = new Intent(this, BluePianoTextShortcutListActivity.class);
			listintent.putExtra("BLUEPIANO_ACTIVITY_START_FROM", SettingsSection.KEYBOARD);
			startActivity(listintent);
		}
		else if (BluepianoPreferences.feedbackSuccessKey.equals(preference.getKey())) {

			// This initial value is always overwritten, because SILENT and any unmatched mode fall
			// to the "none" summary. Here the mode comes from getSoundMode on the new value, not
			// from the substring matching in summaryIdFor.
			int ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_both;
			
			switch (BluePianoNotifier.getSoundMode(object)) {
			case SOUND:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_sound;
				break;
			case VIBRATE:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_vibrate;
				break;
			case VIBRATE_AND_BEEP:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_both;
				break;
			case SILENT:
			default:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_none;
				break;
			}
			preference.setSummary(ibrid);
			CommonPreferences.log.info("PREF_SOUND_SUCCESS changed");
			
		} else if (BluepianoPreferences.feedbackFailureKey.equals(preference.getKey())) {
			// Uses the same mode-to-summary mapping as the success branch, applied to the failure
			// preference.
			int ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_both;
			
			switch (BluePianoNotifier.getSoundMode(object)) {
			case SOUND:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_sound;
				break;
			case VIBRATE:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_vibrate;
				break;
			case VIBRATE_AND_BEEP:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_both;
				break;
			case SILENT:
			default:
				ibrid = R.string.bluepiano_userfeedback_preferences_sound_summary_none;
				break;
			}
			
			preference.setSummary(ibrid);
			CommonPreferences.log.info("PREF_SOUND_FAILURE changed");
		} else {
			super.onPreferenceChange(preference, object);
		}
		// The change is always accepted, whatever the base class returned for the preferences
		// passed to it, so the preference keeps every new value.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;

		if (preference == textShortcutPreference2) {
			Intent listintent = new Intent(this, BluePianoTextShortcutListActivity.class);
			listintent.putExtra("BLUEPIANO_ACTIVITY_START_FROM", SettingsSection.OPTIONS);
			startActivity(listintent);
			result = true;
			
		}	else if (preference == notificationPreference){
				// Below API 26 this branch leaves result false.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
				startActivity(intent);
				result = true;
			}
		}	else {
			result = super.onPreferenceClick(preference);
		}

		return result;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// devicePreference is null when the screen has no device0Name entry. Otherwise
		// notifyChanged asks it to redraw on every resume.
		if(devicePreference != null) {
			devicePreference.notifyChanged();
		}		
	}

	/**
	 * Matches each stored string by substring against the SOUND and VIBRATE mode names. For
	 * example, {"SOUND","VIBRATE"} gives the both summary, {"VIBRATE"} gives the vibrate summary
	 * and an empty set gives the none summary. Once a flag is set it stays set for the rest of the
	 * loop.
	 */
	public int summaryIdFor(Set prefSet) {
		 
		Object[] list =  prefSet.toArray();
				
		boolean foundSound = false, foundVibrate = false;
		
		for(int i=0; i<list.length; i++) {
			
			if(foundSound || list[i].toString().contains(FeedbackMode.SOUND.name())) {
				foundSound = true;
			} 

			if(foundVibrate || list[i].toString().contains(FeedbackMode.VIBRATE.name())) {
				foundVibrate = true;
			}
		}
		
		if(foundSound && foundVibrate) {
			return R.string.bluepiano_userfeedback_preferences_sound_summary_both;
		} else if(foundSound) {
			return R.string.bluepiano_userfeedback_preferences_sound_summary_sound;
		} else if(foundVibrate) {
			return R.string.bluepiano_userfeedback_preferences_sound_summary_vibrate;
		}
		return R.string.bluepiano_userfeedback_preferences_sound_summary_none;
	}
	
}
