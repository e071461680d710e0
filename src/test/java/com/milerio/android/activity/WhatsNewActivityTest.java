package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.milerio.android.bluepiano.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OK stays off until both the terms and the privacy policy are accepted; accepted terms are kept. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {

	@Test
	public void termsAndPrivacyMustBeAcceptedBeforeOk() {
		WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
		assertFalse(activity.okButton.isEnabled());
		((CheckBox) activity.findViewById(R.id.wn_cbTos)).setChecked(true);
		assertFalse(activity.okButton.isEnabled());
		((CheckBox) activity.findViewById(R.id.wn_cbPrivacy)).setChecked(true);
		assertTrue(activity.okButton.isEnabled());

		activity.findViewById(R.id.wn_tvTos).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(activity.getString(R.string.commons_preferences_terms_and_conditions_link), link.getDataString());

		activity.okButton.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.commons_terms_of_service_url),
				PreferenceManager.getDefaultSharedPreferences(activity).getString("tos_version", ""));

		WhatsNewActivity again = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
		assertFalse(again.tosBox.isEnabled());
		assertTrue(again.okButton.isEnabled());
	}
}
