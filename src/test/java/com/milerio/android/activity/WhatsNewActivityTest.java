/*
 * Follows the first launch through the terms screen: the launcher starts the terms and then the
 * setup wizard. The OK button is enabled only after both the terms and privacy boxes are checked.
 * Tapping the terms text opens the terms link, and OK closes the screen. Building the launcher
 * again then starts only the wizard, so the acceptance must have been stored.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.activity.SetupActivityOverride;
import com.milerio.bluepiano.barcodekbd.activity.SetupWizardActivityOverride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher shows the terms over the wizard until they are accepted; OK stays off until both the
 * terms and the privacy policy are accepted; a later launch goes straight to the wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {

	@Test
	public void launcherShowsTermsUntilAccepted() {
		// create is enough, since the launcher starts both screens while being created.
		SetupActivityOverride launcher = Robolectric.buildActivity(SetupActivityOverride.class).create().get();
		// The terms intent is recorded first, the wizard second.
		Intent terms = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WhatsNewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(SetupWizardActivityOverride.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class, terms).setup().get();
		assertFalse(activity.okButton.isEnabled());
		((CheckBox) activity.findViewById(R.id.wn_cbTos)).setChecked(true);
		// One checked box is not enough; OK waits for the second.
		assertFalse(activity.okButton.isEnabled());
		((CheckBox) activity.findViewById(R.id.wn_cbPrivacy)).setChecked(true);
		assertTrue(activity.okButton.isEnabled());

		activity.findViewById(R.id.wn_tvTos).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The terms text opens the terms link as a VIEW intent.
		assertEquals(activity.getString(R.string.commons_preferences_terms_and_conditions_link), link.getDataString());

		activity.okButton.performClick();
		// OK closes the terms screen and records the acceptance.
		assertTrue(activity.isFinishing());

		SetupActivityOverride again = Robolectric.buildActivity(SetupActivityOverride.class).create().get();
		assertEquals(SetupWizardActivityOverride.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// No terms screen is started on this second launch.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
