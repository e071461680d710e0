/*
 * Follows the setup flow from the launcher to the settings screen in both editions. The launcher's
 * started intents are read in order: the terms screen first, then the wizard, whose intent is used
 * to build the wizard. settingsStep finds the wizard's settings button by its label. Clicking it
 * starts the settings screen directly when no password is stored, and the password prompt in enter
 * mode when one is.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milerio.android.EncodedPreference;
import com.milerio.android.EncodingType;
import com.milerio.android.activity.PasswordMode;
import com.milerio.android.activity.SettingsPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the setup wizard, whose settings step is guarded by the settings password. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityOverrideTest {

	@Test
	public void launcherOpensWizardAndWizardOpensSettings() {
		SetupActivityOverride launcher = Robolectric.buildActivity(SetupActivityOverride.class).create().get();
		// Clears the stored settings password so the wizard opens settings without asking for it.
		EncodedPreference.getInstance(launcher, EncodingType.BASE64).clear();
		// Started intents are queued in order; this one is dropped to reach the wizard's intent.
		shadowOf(launcher).getNextStartedActivity(); // the terms over the wizard: WhatsNewActivityTest
		Intent wizardIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SetupWizardActivityOverride.class.getName(), wizardIntent.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		SetupWizardActivityOverride wizard = Robolectric.buildActivity(SetupWizardActivityOverride.class, wizardIntent).setup().get();
		settingsStep(wizard).performClick();
		assertEquals(SettingsActivityOverride.class.getName(),
				shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void barcodeKeyboardWizardOpensItsDeclaredSettings() {
		// With checkActivities on, starting an activity the manifest does not declare throws, so
		// this test also shows the barcode keyboard settings activity is declared.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity wizard = Robolectric.buildActivity(
				com.milerio.android.barcodekbd.activity.SetupWizardActivityOverride.class).setup().get();
		settingsStep(wizard).performClick();
		assertEquals(com.milerio.android.barcodekbd.activity.SettingsActivityOverride.class.getName(),
				shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedPasswordIsAskedBeforeSettings() {
		SetupWizardActivityOverride wizard = Robolectric.buildActivity(SetupWizardActivityOverride.class).setup().get();
		// The password is stored after setup but before the click, and that stored value is what
		// sends the click to the password prompt.
		EncodedPreference.getInstance(wizard, EncodingType.BASE64).setValue("1234");
		settingsStep(wizard).performClick();
		Intent next = shadowOf(wizard).getNextStartedActivity();
		assertEquals(SettingsPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PasswordMode.ENTER_PASSWORD, next.getSerializableExtra(SettingsPasswordActivity.MODE_EXTRA));
	}

	private static View settingsStep(Activity wizard) {
		// The steps are the direct children of the first child of android.R.id.content; nested
		// buttons are not searched.
		ViewGroup steps = (ViewGroup) ((ViewGroup) wizard.findViewById(android.R.id.content)).getChildAt(0);
		String text = wizard.getString(com.android.inputmethod.latin.R.string.latin_setup_step_settings);
		for (int i = 0; i < steps.getChildCount(); i++) {
			View step = steps.getChildAt(i);
			// contentEquals compares the label's characters, since getText returns a CharSequence
			// that need not be a String.
			if (step instanceof Button && text.contentEquals(((Button) step).getText())) {
				return step;
			}
		}
		// Fails the test when no button shows the settings label.
		throw new AssertionError("no settings step");
	}
}
