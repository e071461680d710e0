/*
 * Camera configuration for Blue Piano that keeps one process-wide instance and stores text
 * shortcuts as a JSON array string in the preference store. init must run first to set the store.
 * getShortcuts parses the stored array into DeviceTargetPreference objects and marks the entry
 * whose index equals the selected shortcut id. saveShortcuts serialises a list back under the same
 * key, and getSelectedShortcut re-parses the list and picks the selected entry.
 */
package com.milerio.bluepiano.barcodekbd;

import android.content.Context;

import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluePianoCameraConfiguration
 extends CameraConfiguration {

	protected static Logger log =
            LoggerRegistry.getLogger("TEC-IT BluePianoCameraConfiguration");

    /**
     * Set once by create and returned by getInstance.
     */
    private static CameraConfiguration instance2;

    /**
     * Throws NullPointerException instead of returning null when create has not run, so callers
     * such as the keyboard's onCreate depend on the application creating the instance first.
     */
    public static CameraConfiguration getInstance() {
        if (instance2 == null) {
            throw new NullPointerException(
                "Internal Error: CameraConfiguration instance must be created before use!");
        }
        return instance2;
    }

    /**
     * Delegates construction to the base CameraConfiguration.create and throws
     * IllegalStateException on any second call, so the stored instance is never replaced.
     */
    public static CameraConfiguration create(Context context, Class preferenceClass) {
        if (instance2 != null) {
            throw new IllegalStateException(
                    "Internal Error: CameraConfiguration instance created more than once!");
        }

        instance2 = CameraConfiguration.create(context, preferenceClass);

        return instance2;
    }

	public ArrayList getShortcuts()	{
		ArrayList getShortcuts = new ArrayList();

		String jsonData = null;

		// When nothing is stored, MESHconnect builds start without the built-in sample entry.
		// Other builds get a single sample entry with st 0, which is the keyboard target.
		if(BluePianoApplication.meshConnect){
		   jsonData = this.preferences2.getString(BarcodeKbdPreferences.textShortcutsKey, new String());
		}else{
            jsonData = this.preferences2.getString(BarcodeKbdPreferences.textShortcutsKey,
                        "[{\"msg\":\"Best regards,\nExample Corp\", \"st\":0, \"name\":\"\"}]");
        }

	    log.warn("getShortcutList: " + jsonData);

	    // Read once before parsing; the entry at this index is the only one built with the
	    // selected flag true. For example, idx 1 over three entries marks only the second.
	    final int idx = this.getSelectedShortcutId();
		try
		{
			JSONArray a = new JSONArray(jsonData);

			String name = null;
			String message = null;
			boolean isKeyStroke = false;
			int  output;
			OutputTarget outputTarget;

			for(int i = 0;i < a.length();i++) {
				JSONObject jObject = a.getJSONObject(i);

				// A missing name is tolerated and becomes an empty string. A missing msg or st
				// throws to the outer catch, which ends the loop and returns only the entries
				// parsed before the bad one.
				try{
				    name = jObject.getString("name");
				}catch(JSONException e){
					name = "";
					log.error("No name found! - set to empty string");
				}

				message = jObject.getString("msg");

				// Reset for each entry, so a missing keystroke field means false rather than the
				// previous entry's value.
				isKeyStroke = false;
				try{
					isKeyStroke = jObject.getBoolean("keystroke");
				}catch (JSONException e) {
					// ignore this error
				}

				output 	= jObject.getInt("st");

				// Only 1 selects the Bluetooth device; 0 and any unknown value fall back to the
				// keyboard.
				switch (output){
				case 0:
					outputTarget = OutputTarget.SEND_TO_KEYBOARD;
					break;
				case 1:
					outputTarget = OutputTarget.SEND_TO_BLUETOOTH_DEVICE;
					break;
				default:
					outputTarget = OutputTarget.SEND_TO_KEYBOARD;
				    break;
				}

				if (i != idx) {
					getShortcuts.add(new DeviceTargetPreference(name,message, false, isKeyStroke, outputTarget));
				} else {
					getShortcuts.add(new DeviceTargetPreference(name,message, true, isKeyStroke, outputTarget));
				}
			}
		} catch(JSONException e){
			log.error(e.getMessage());
		}

		return getShortcuts;
	}

	/**
	 * Writes getName() under msg, getPackageName() under name, isSelected() under keystroke and
	 * the target's index under st, replacing the whole stored array. Every element must be a
	 * DeviceTargetPreference. A put failure still appends the partly filled object.
	 */
	public void saveShortcuts(ArrayList getShortcuts){
	    JSONArray jsonArray = new JSONArray();

		for (Object getShortcutsEntry : getShortcuts) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("msg", ((DeviceTargetPreference)getShortcutsEntry).getName());
				jObject.put("name", ((DeviceTargetPreference)getShortcutsEntry).getPackageName());
				jObject.put("keystroke", ((DeviceTargetPreference)getShortcutsEntry).isSelected());
				jObject.put("st", OutputTarget.toIndex(((DeviceTargetPreference)getShortcutsEntry).getTarget()));
			}catch (JSONException e){
				log.error(e.getMessage());
			}
			jsonArray.put(jObject);
		}
		final String jsonData = jsonArray.toString();
		preferences2.putObjectAsString(
					BarcodeKbdPreferences.textShortcutsKey, jsonData);
		}

	/**
	 * Re-parses the stored JSON on every call and returns null when the selected id lies outside
	 * the list, for example -1 or an id equal to the list size.
	 */
	@Override
	public DeviceTargetPreference getSelectedShortcut(){
	    DeviceTargetPreference result = null;

	    ArrayList getShortcutsLst = this.getShortcuts();
	    int idx = this.getSelectedShortcutId();

	    log.warn(new StringBuilder("getTextShortcutTextSelected size=")
                        .append(getShortcutsLst.size())
                        .append(" ShortcutStandardId=")
                        .append(idx).toString());

	    if ((idx >= 0) && (idx < getShortcutsLst.size()))
	    {
	        result = (DeviceTargetPreference)getShortcutsLst.get(idx);
	    }

	    return result;
	}

	/**
	 * The store is assigned before super.init runs. getShortcuts and saveShortcuts dereference it,
	 * so they throw NullPointerException if called before init.
	 */
	@Override
	public void init(DefaultedPreferenceStore p) {
		preferences2 = p;

	    super.init(p);
	}

	private DefaultedPreferenceStore preferences2;

	}
