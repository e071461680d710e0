/*
 * Starts each edition's application class under Robolectric and checks that the start set the
 * shared application name, plus that edition's camera configuration or billing. Each test names
 * its application through @Config, so Robolectric creates that class instead of the manifest's.
 * assertStarted reads the name from both the application and the AppSnapshot singleton. endProcess
 * clears the per-process singletons so that the next test's start can build them again.
 */
package com.milerio.bluepiano.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.milerio.android.AppSnapshot;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.BarcodeKeyboardApplication;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.billing.BarcodeKeyboardInAppBillingApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.billing.BluePianoInAppBillingApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each edition starts as the start command's application option starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditionStartTest {

	@After
	public void endProcess() {
		// None of these tests run with TestBluePianoApplication, so its afterTest does not run for
		// them and the singletons are cleared here instead.
		TestBluePianoApplication.newProcess();
	}

	@Test
	@Config(application = MESHConnectApplication.class)
	public void meshConnectStarts() {
		assertStarted(R.string.bluepiano_name_meshconnect);
	}

	@Test
	@Config(application = BarcodeKeyboardApplication.class)
	public void barcodeKeyboardStarts() {
		assertStarted(R.string.application_name_full);
		// This checks the exact class: getInstance must return the base CameraConfiguration here,
		// not a subclass.
		assertEquals(CameraConfiguration.class, CameraConfiguration.getInstance().getClass());
	}

	@Test
	@Config(application = BluePianoInAppBillingApplication.class)
	public void billingEditionStarts() {
		assertStarted(R.string.bluepiano_name_full);
		assertNotNull(((TApplication) RuntimeEnvironment.getApplication()).getBilling());
	}

	@Test
	@Config(application = BarcodeKeyboardInAppBillingApplication.class)
	public void barcodeKeyboardBillingEditionStarts() {
		assertStarted(R.string.application_name_full);
		assertNotNull(((TApplication) RuntimeEnvironment.getApplication()).getBilling());
	}

	private static void assertStarted(int nameId) {
		TApplication app = (TApplication) RuntimeEnvironment.getApplication();
		// The same string resource must appear in both places, so a start that sets one name but
		// not the other fails.
		assertEquals(app.getString(nameId), app.getApplicationName());
		assertEquals(app.getString(nameId), AppSnapshot.getInstance().getAppName());
	}
}
