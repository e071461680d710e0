/*
 * Checks the application's preference filters. initPreferences turns the legacy auto-focus flag
 * into the mode key, removes the flag and raises the stored version from 3 to 4.
 * PreferenceFilter.importPreferences reads an XML file whose root carries a format version and
 * whose inner element carries a product number. The touch noise filter time, "0" in these tests
 * before an import, shows whether the file's one setting was taken.
 */
package com.milerio.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.TApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's preference filters upgrade old settings at start and read only fitting settings files. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFilterTest {

	private final TApplication app = (TApplication) RuntimeEnvironment.getApplication();
	/**
	 * The same SharedPreferences the filters write, so their changes can be read back here
	 * directly.
	 */
	private final SharedPreferences prefs = app.getPreferences().getPreferences();

	@Test
	public void legacyFocusSettingIsUpgradedAtStart() {
		// commit writes synchronously, so initPreferences sees both values.
		prefs.edit().putBoolean("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE", true).putString("ZXING_VERSION", "3").commit();
		app.initPreferences();
		assertEquals("Compatibility", prefs.getString("ZXING_AUTO_FOCUS_MODE", null));
		assertFalse(prefs.contains("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE"));
		assertEquals("4", prefs.getString("ZXING_VERSION", null));
	}

	@Test
	public void importRefusesAFileOfAnOlderFormat() throws IOException {
		// Format "0.9" with the current product number, so only the version can cause the refusal.
		File file = settingsFile("0.9", app.getMinorVersion());
		try {
			PreferenceFilter.getInstance().importPreferences(file.getPath());
			// Reached only if importPreferences does not throw PreferenceException.
			fail();
		} catch (PreferenceException expected) {
		}
		// The value stays "0", so the refused file's setting was not applied.
		assertEquals("0", prefs.getString(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, null));
	}

	@Test
	public void importReadsOnlyTheSettingsOfThisProduct() throws Exception {
		PreferenceFilter filter = PreferenceFilter.getInstance();
		// A product number one higher is read without an exception, but its setting is left out
		// and the value stays "0". The same file with the current product then gives "40".
		filter.importPreferences(settingsFile("1.0", app.getMinorVersion() + 1).getPath());
		assertEquals("0", prefs.getString(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, null));
		filter.importPreferences(settingsFile("1.0", app.getMinorVersion()).getPath());
		assertEquals("40", prefs.getString(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, null));
	}

	/** A settings file that sets the touch noise filter time to 40 ms. */
	private File settingsFile(String version, int product) throws IOException {
		// Always the same name, so each call replaces the file written by the previous one.
		File file = new File(app.getFilesDir(), "settings.xml");
		try (FileWriter out = new FileWriter(file)) {
			out.write("<preference_file version=\"" + version + "\"><milerio_preferences product=\"" + product
					+ "\"><setting name=\"" + PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME + "\">40</setting></milerio_preferences></preference_file>");
		}
		return file;
	}
}
