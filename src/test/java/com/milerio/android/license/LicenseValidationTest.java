/*
 * Checks that the licence validation the application starts by itself is refused and leaves the
 * app unlicensed, with kind 'O' and the detail "Not licensed by the store".
 */
package com.milerio.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milerio.android.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence validation that the application starts is refused by the stand-ins and leaves it unlicensed. */
@RunWith(RobolectricTestRunner.class)
public class LicenseValidationTest {

	private final TApplication app = (TApplication) RuntimeEnvironment.getApplication();

	@Test
	public void storeCheckRefusalLeavesAppUnlicensed() {
		// Lets the validation queued at startup finish on the main looper before the state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		LicenseInfo license = app.getLicense();
		assertEquals(LicenseStatus.MISSING, license.getState());
		assertEquals('O', license.getLicenseKind());
		assertEquals("Not licensed by the store", license.getDetail());
		assertFalse(app.createLicenseManager().isActive());
	}
}
