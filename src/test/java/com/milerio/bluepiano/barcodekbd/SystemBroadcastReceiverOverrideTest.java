package com.milerio.bluepiano.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.milerio.bluepiano.barcodekbd.activity.SetupActivityOverride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After boot the manifest's receiver shows or hides the launcher icon of the setup as the setting says. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiverOverrideTest {

	@Test
	public void bootHidesTheSetupIconWhenSwitchedOff() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(AdvancedSettingsFragment.PREF_SHOW_SETUP_WIZARD_ICON, false).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, SetupActivityOverride.class)));
	}
}
