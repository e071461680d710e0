/*
 * Preference screen for editing one data modifier. onCreate reads the new and deletable flags from
 * the launching intent, binds the preferences to this activity as change listener, sets their
 * dependencies and seeds their summaries from stored values. onPreferenceChange both validates
 * input, refusing empty names, empty autoscan text and rules that do not parse, and writes
 * summaries. The static save and load methods copy a DataModifier to and from the same
 * shared-preference keys the screen binds. Back on a new modifier asks for confirmation through a
 * dialog built in onCreateDialog.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.milerio.android.AppSnapshot;
import com.milerio.android.barcodekbd.keys.KeyboardLayout;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.ParseResult;
import com.milerio.android.barcodekbd.preference.EditAppPreference;
import com.milerio.android.barcodekbd.preference.EditRulePreference;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.EditTextPreferenceExt;

public class DataModifierEditor extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Looks up a preference by key and attaches whichever listeners are non-null; returns null
	 * when the key is absent from the screen, so callers null-check the result.
	 */
	protected Preference findAndBindPreference(PreferenceScreen root, String key, Preference.OnPreferenceChangeListener haceChange,
			Preference.OnPreferenceClickListener haceClick) {
		Preference p = (Preference) root.findPreference(key);

		if (p != null) {
			if (haceClick != null) {
				p.setOnPreferenceClickListener(haceClick);
			}
			if (haceChange != null) {
				p.setOnPreferenceChangeListener(haceChange);
			}
		}
		return p;
	}

	/**
	 * Writes each DataModifier property under its key and applies asynchronously. The pairing is
	 * not name to name, e.g. isEnabled goes to DM_SIM_KEYSTROKE and isTrimmed to DM_KBD_SHIFT, so
	 * loadDataModifier must use the same pairing.
	 */
	public static void saveDataModifier(SharedPreferences prefs, DataModifier dt) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("BARCODEKBD.DM_ENABLED", dt.isDefaultModifier());
		editor.putString("BARCODEKBD.DM_NAME", dt.getName());
		editor.putString("BARCODEKBD.DM_APP", dt.getPackageName());
		KeySequence command = dt.getCommand();
		// A null command stores a null string, which removes the key from SharedPreferences.
		editor.putString("BARCODEKBD.DM_SIM_RULE", command != null ? command.toString() : null);
		editor.putBoolean("BARCODEKBD.DM_SIM_KEYSTROKE", dt.isEnabled());
		editor.putBoolean("BARCODEKBD.DM_SIM_ESCAPEKEY", dt.isUserEditable());
		editor.putString("BARCODEKBD.DM_KBD_LAYOUT", dt.getAlphabet().toString());
		editor.putBoolean("BARCODEKBD.DM_KBD_SHIFT", dt.isTrimmed());
		editor.putBoolean("BARCODEKBD.DM_AUTOSCAN_ENABLED", dt.getSendEnter());
		editor.putString("BARCODEKBD.DM_AUTOSCAN_TYPE", dt.getHintMode().toString());
		editor.putString("BARCODEKBD.DM_AUTOSCAN_TEXT", dt.getPrefix());
		editor.apply();
	}

	/**
	 * Reads the keys written by saveDataModifier back into the modifier; DM_ENABLED is not read
	 * here. Missing booleans default to true for keystroke and escape key and to false for shift
	 * and autoscan.
	 */
	public static void loadDataModifier(SharedPreferences prefs, DataModifier dt) {
		dt.setName(prefs.getString("BARCODEKBD.DM_NAME", null));
		dt.setPackageName(prefs.getString("BARCODEKBD.DM_APP", null));
		dt.applyCommand(prefs.getString("BARCODEKBD.DM_SIM_RULE", null));
		dt.setEnabled(prefs.getBoolean("BARCODEKBD.DM_SIM_KEYSTROKE", true));
		dt.setUserEditable(prefs.getBoolean("BARCODEKBD.DM_SIM_ESCAPEKEY", true));
		String layoutName = prefs.getString("BARCODEKBD.DM_KBD_LAYOUT", null);
		KeyboardLayout layout = KeyboardLayout.Alphabetic;
		if (layoutName != null) {
			// An unknown name throws IllegalArgumentException, which is swallowed so Alphabetic
			// stays; e.g. stored "Numeric" gives Numeric, while stored "numeric" gives Alphabetic
			// because valueOf is case-sensitive.
			try {
				layout = KeyboardLayout.valueOf(layoutName);
			} catch (IllegalArgumentException e) {
			}
		}
		dt.setAlphabet(layout);
		dt.setTrimmed(prefs.getBoolean("BARCODEKBD.DM_KBD_SHIFT", false));
		// autoscan support
		dt.setSendEnter(prefs.getBoolean("BARCODEKBD.DM_AUTOSCAN_ENABLED", false));
		String hintModeName = prefs.getString("BARCODEKBD.DM_AUTOSCAN_TYPE", null);
		// Same fallback as the layout: a missing or unrecognised name leaves HintAndText.
		HintMode hintMode = HintMode.HintAndText;

		if (hintModeName != null) {
			try {
				hintMode = HintMode.valueOf(hintModeName);
			} catch (IllegalArgumentException e) {
			}
		}
		dt.setHintMode(hintMode);
		dt.setPrefix(prefs.getString("BARCODEKBD.DM_AUTOSCAN_TEXT", null));
	}

	// == Dialog Id ==============================================================

	/**
	 * The Dialog identification for deletion.
	 */
	private static final int DIALOG_DELETE_MESSAGE = 1;

	/**
	 * The Dialog identification for discarding the new (!!) modifier.
	 */
	private static final int DIALOG_DISCARD_MESSAGE = 2;

	// == Fields =================================================================

	/**
	 * Enabled data modifier preference.
	 */
	private CheckBoxPreference enabledPreference;

	/**
	 * Modifier name preference.
	 */
	private EditTextPreference namePreference;

	/**
	 * Bound application name. This is the package name of the application
	 */
	private EditAppPreference appPreference;

	/**
	 * Replacement rule preference.
	 */
	private EditRulePreference rulePreference;

	/**
	 * Flag for using keystroke transmission.
	 */
	private CheckBoxPreference keystrokePreference;

	/**
	 * Flag for the escape key simulation.
	 */
	private CheckBoxPreference escapeKeyPreference;

	/**
	 * Keyboard layout preference.
	 */
	private ListPreference layoutPreference;

	/**
	 * Flag for the SHIFT state of the keyboard.
	 */
	private CheckBoxPreference shiftPreference;

	/**
	 * autoscan enabled preference
	 */
	private CheckBoxPreference autoscanEnabledPreference;

	/**
	 * autoscan type preference
	 */
	private ListPreference autoscanTypePreference;

	/**
	 * autoscan text preference
	 */
	private EditTextPreferenceExt autoscanTextPreference;

	// == Lifecycle ==============================================================

	boolean isNew;

	/**
	 * True when the launching intent allows deletion; it also enables the app picker and the
	 * footer's delete button.
	 */
	private boolean canDelete;

	/**
	 * Whether a package name is bound; kept current by onPreferenceChange and checked before the
	 * enabled box may change.
	 */
	private boolean hasApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.send_data_policy_preferences);
		Intent intent = getIntent();
		// Both extras default to false, so an intent without them opens an existing, non-deletable
		// modifier.
		this.isNew = intent.getBooleanExtra("DM_PARAM_IS_NEW", false);
		this.canDelete = intent.getBooleanExtra("DM_PARAM_CAN_DELETE", false);
		// -- Bind Preferences -----------------------------------------------
		PreferenceScreen root = getPreferenceScreen();
		// Default modifier state
		this.enabledPreference = (CheckBoxPreference) findAndBindPreference(root, "BARCODEKBD.DM_ENABLED", this, null);

		// Modifier name preference
		this.namePreference = (EditTextPreference) findAndBindPreference(root, "BARCODEKBD.DM_NAME", this, null);
		// A dependency disables this preference while the DM_ENABLED box is unchecked; most
		// preferences below use the same dependency.
		if (this.namePreference != null) {
			// set data modifier dependency
			this.namePreference.setDependency("BARCODEKBD.DM_ENABLED");
		}
		this.appPreference = (EditAppPreference) findAndBindPreference(root, "BARCODEKBD.DM_APP", this, null);
		if (this.appPreference != null) {
			this.appPreference.setDependency("BARCODEKBD.DM_ENABLED");
			// Besides its dependency, the app picker stays disabled unless deletion is allowed.
			this.appPreference.setEnabled(this.canDelete);
		}
		// Replacement rule preference
		this.rulePreference = (EditRulePreference) findAndBindPreference(root, "BARCODEKBD.DM_SIM_RULE", this, null);
		if (this.rulePreference != null) {
			// set data modifier dependency
			this.rulePreference.setDependency("BARCODEKBD.DM_ENABLED");
		}
		// Keystroke preference
		this.keystrokePreference = (CheckBoxPreference) findAndBindPreference(root, "BARCODEKBD.DM_SIM_KEYSTROKE",
				this, null);
		if (this.keystrokePreference != null) {
			// set data modifier dependency
			this.keystrokePreference.setDependency("BARCODEKBD.DM_ENABLED");
		}
		// Escape key preference
		this.escapeKeyPreference = (CheckBoxPreference) findAndBindPreference(root, "BARCODEKBD.DM_SIM_ESCAPEKEY",
				this, null);
		// The escape key option depends on keystroke mode rather than on DM_ENABLED, so it greys
		// out whenever keystrokes are off.
		if (this.escapeKeyPreference != null) {
			// set keystroke dependency
			this.escapeKeyPreference.setDependency("BARCODEKBD.DM_SIM_KEYSTROKE");
		}
		// Keyboard layout preference
		this.layoutPreference = (ListPreference) findAndBindPreference(root, "BARCODEKBD.DM_KBD_LAYOUT", this, null);
		if (this.layoutPreference != null) {
			// set data modifier dependency
			this.layoutPreference.setDependency("BARCODEKBD.DM_ENABLED");
		}
		// Shift preference
		this.shiftPreference = (CheckBoxPreference) findAndBindPreference(root, "BARCODEKBD.DM_KBD_SHIFT", this, null);
		if (this.shiftPreference != null) {
			// set data modifier dependency
			this.shiftPreference.setDependency("BARCODEKBD.DM_ENABLED");
		}
		// autoscan enabled
		this.autoscanEnabledPreference = (CheckBoxPreference) findAndBindPreference(root,
				"BARCODEKBD.DM_AUTOSCAN_ENABLED", this, null);
		if (this.autoscanEnabledPreference != null) {
			this.autoscanEnabledPreference.setDependency("BARCODEKBD.DM_ENABLED");
		}
		// autoscan hint mode
		this.autoscanTypePreference = (ListPreference) findAndBindPreference(root, "BARCODEKBD.DM_AUTOSCAN_TYPE",
				this, null);
		// Autoscan type and text depend on the autoscan box, which itself depends on DM_ENABLED,
		// forming a chain.
		if (this.autoscanTypePreference != null) {
			// set dependency
			this.autoscanTypePreference.setDependency("BARCODEKBD.DM_AUTOSCAN_ENABLED");
		}
		this.autoscanTextPreference = (EditTextPreferenceExt) findAndBindPreference(root, "BARCODEKBD.DM_AUTOSCAN_TEXT",
				this, null);
		if (this.autoscanTextPreference != null) {
			// set dependency
			this.autoscanTextPreference.setDependency("BARCODEKBD.DM_AUTOSCAN_ENABLED");
		}

		// Reads the picker's current package; an empty name means no app is bound.
		this.hasApp = ! this.appPreference.getPackageName().isEmpty();

		// ! and now, ensure the correct summary texts are set

		this.getPreferenceManager();
		// Seeding runs each stored value through onPreferenceChange only for its summary side
		// effect. The return value is ignored, and a missing name, rule or autoscan text makes
		// isNonEmptyText show its toast when the screen opens.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (this.namePreference != null) {
			this.onPreferenceChange(this.namePreference,
					prefs.getString("BARCODEKBD.DM_NAME", null));
		}
		if (this.rulePreference != null) {
			this.onPreferenceChange(this.rulePreference,
					prefs.getString("BARCODEKBD.DM_SIM_RULE", null));
		}
		if (this.layoutPreference != null) {
			this.onPreferenceChange(this.layoutPreference,
					prefs.getString("BARCODEKBD.DM_KBD_LAYOUT", null));
		}
		if (this.autoscanTypePreference != null) {
			this.onPreferenceChange(this.autoscanTypePreference,
					prefs.getString("BARCODEKBD.DM_AUTOSCAN_TYPE", null));
		}
		if (this.autoscanTextPreference != null) {
			this.onPreferenceChange(this.autoscanTextPreference,
					prefs.getString("BARCODEKBD.DM_AUTOSCAN_TEXT", null));
		}

		// -- Create footer view ---------------------------------------------
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.footer_data_policy_editor, null);
		Button deleteButton = (Button) v.findViewById(R.id.footer_data_policy_editor_btDelete);
		Button saveButton = (Button) v.findViewById(R.id.footer_data_policy_editor_btSave);
		saveButton.setOnClickListener(new CancelClickListener(this));
		// A new modifier's button reads as discard and an existing one's as delete; either way it
		// is enabled only when canDelete is set.
		if (this.isNew)
			deleteButton.setText(R.string.barcodekbd_data_modifier_edit_button_discard);
		else
			deleteButton.setText(R.string.barcodekbd_data_modifier_edit_button_delete);
		deleteButton.setOnClickListener(new SaveClickListener(this));
		deleteButton.setEnabled(this.canDelete);
		// Places the footer view below the preference list.
		super.setListFooter(v);
	}

	/**
	 * Managed dialog factory used by showDialog, which calls it once per id and reuses the result
	 * afterwards. Both dialogs are titled with the app name and are cancelable. The negative
	 * button only closes them, and the positive one hands off to CloseDialogListener or
	 * CloseDialogOkListener. Other ids go to the superclass.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		String appName = AppSnapshot.getInstance().getAppName();
		Dialog dialog;
		switch (id) {
		case DIALOG_DELETE_MESSAGE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(appName);
			builder.setCancelable(true);
			builder.setMessage(getString(R.string.barcodekbd_data_modifier_edit_dlg_delete_message));
			builder.setPositiveButton(android.R.string.ok, new CloseDialogListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			dialog = builder.create();
		}
			break;
		case DIALOG_DISCARD_MESSAGE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(appName);
			builder.setCancelable(true);
			builder.setMessage(getString(R.string.barcodekbd_data_modifier_edit_dlg_discard_message));
			builder.setPositiveButton(android.R.string.yes, new CloseDialogOkListener(this));
			builder.setNegativeButton(android.R.string.no, null);
			dialog = builder.create();
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back on a new modifier, so this press does not close the
		// activity and the discard dialog appears instead; for existing modifiers Back behaves
		// normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.isNew) {
			showDialog(DIALOG_DISCARD_MESSAGE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs before a new value is stored; returning false rejects it and keeps the old value.
	 * Preferences not matched below, such as keystroke, escape key, shift and autoscan enabled,
	 * are accepted.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == this.enabledPreference) {
			// refuse the change while the modifier is not bound to an app
			if ( ! this.hasApp && this.enabledPreference.isChecked()) {
				Toast.makeText(this, getString(R.string.barcodekbd_data_modifier_enabled_hint), Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (preference == this.namePreference) {
			// validate name
			boolean ok = isNonEmptyText(newValue);
			if (ok) {
				// set summary
				preference.setSummary((String) newValue);
			}
			return ok;
		} else if (preference == this.appPreference) {
			// Tracks whether a package is now bound, so the enabled-box check above uses the new
			// value.
			this.hasApp = ! ((String) newValue).isEmpty();
		} else if (preference == this.rulePreference) {
			// validate rule
			boolean ok = false;
			if (isNonEmptyText(newValue)) {
				String cmdText = (String) newValue;
				// The rule text is parsed into a KeySequence and accepted only when parsing
				// reports VALID_KEY. A parse failure shows its own toast, while empty text gets
				// the toast from isNonEmptyText instead.
				KeySequence command = new KeySequence(cmdText);
				ok = command.getResult() == ParseResult.VALID_KEY;
				if (!ok) {
					Toast.makeText(this, getString(R.string.barcodekbd_data_modifier_rule_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
			if (ok) {
				// set summary
				preference.setSummary((String) newValue);
			}
			return ok;
		} else if (preference == this.layoutPreference) {
			// layout
			String value = newValue != null ? newValue.toString() : null;
			// Null or unknown values fall back to Alphabetic, e.g. "Symbols" shows entries[2]
			// while "xyz" shows entries[0].
			KeyboardLayout layout = KeyboardLayout.Alphabetic;
			if (value != null) {
				try {
					layout = KeyboardLayout.valueOf(value);
				} catch (IllegalArgumentException e) {
				}
			}
			// The entries array must list Alphabetic, Numeric and Symbols at indices 0 to 2 in
			// that order; any other layout constant shows "---".
			String entries[] = getResources().getStringArray(R.array.barcodekbd_data_modifier_keyboard_layout_entries);
			// set summary from entries according to selection
			switch (layout) {
			case Alphabetic:
				preference.setSummary(entries[0]);
				break;
			case Numeric:
				preference.setSummary(entries[1]);
				break;
			case Symbols:
				preference.setSummary(entries[2]);
				break;
			default:
				preference.setSummary("---");
			}
		} else if (preference == this.autoscanTypePreference) {
			String value = newValue != null ? newValue.toString() : null;
			HintMode layout = HintMode.HintAndText;
			if (value != null) {
				try {
					layout = HintMode.valueOf(value);
				} catch (IllegalArgumentException e) {
				}
			}
			// Same scheme as the layout: HintAndText, Hint and Text map to entries 0, 1 and 2, and
			// a null or unknown value falls back to HintAndText.
			String entries[] = getResources().getStringArray(R.array.barcodekbd_data_modifier_autoscan_type_entries);
			// set summary from entries according to selection
			switch (layout) {
			case HintAndText:
				preference.setSummary(entries[0]);
				break;
			case Hint:
				preference.setSummary(entries[1]);
				break;
			case Text:
				preference.setSummary(entries[2]);
				break;
			default:
				preference.setSummary("---");
			}
		} else if (preference == this.autoscanTextPreference) {
			// Empty autoscan text is rejected like an empty name.
			boolean ok = isNonEmptyText(newValue);
			if (ok) {
				// set summary
				preference.setSummary((String) newValue);
			}
			return ok;
		}
		return true;
	}

	/**
	 * check if provided argument is not null or empty -> shows a toast
	 * for access in onPreferenceChange
	 *
	 */
	private boolean isNonEmptyText(Object newValue) {
		// Treats null and the empty string alike, while a whitespace-only string passes; the cast
		// assumes the value is a String.
		String s = (String) newValue;
		boolean hasText = s != null && !s.isEmpty();
		if (!hasText) {
			Toast.makeText(this, getString(R.string.barcodekbd_data_modifier_edit_empty_text), Toast.LENGTH_SHORT)
					.show();
		}
		return hasText;

	}

}
