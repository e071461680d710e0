/*
 * Checks what the manifest's application leaves behind once Robolectric has created it. The
 * default shared preferences hold the swipe-scan and always-show-keyboard keys, the keyboard
 * configuration reports a touch noise threshold distance of 2, the camera configuration singleton
 * is the edition's class, and the app name is the full edition's string. The test only reads,
 * since the application is started before it runs.
 */
package com.milerio.bluepiano.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.AppSnapshot;
import com.milerio.android.bluepiano.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: the manifest's application sets up its parts and stores the preference defaults. */
@RunWith(RobolectricTestRunner.class)
public class BluePianoApplicationTest {

	@Test
	public void startStoresPreferenceDefaults() {
		BluePianoApplication app = (BluePianoApplication) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

		assertTrue(prefs.contains(PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_SCAN));
		assertTrue(prefs.contains(PreferencesFilterKeyboard.PREF_SHOW_SOFTKEYBOARD_ALWAYS));
		assertEquals(2, KeyboardConfiguration.getInstance().touchNoiseThresholdDistance());
		// Fails if getInstance returns null or another configuration class.
		assertTrue(BluePianoCameraConfiguration.getInstance() instanceof BluePianoCameraConfiguration);
		assertEquals(app.getString(R.string.bluepiano_name_full), AppSnapshot.getInstance().getAppName());
	}
}
