/*
 * Submits a hand-typed activation code and checks that a refusal from the licence server is shown
 * and leaves the app unlicensed. Before each test a LicenseServer is started at the URL the app
 * reads from its resources, and the phone-state permission and a fixed ANDROID_ID are set up. The
 * test polls the main looper for the result dialog, then checks its message, the query the server
 * received and the licence state. After each test the server is stopped and
 * TestBluePianoApplication.newProcess is called.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseStatus;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.license.LicenseServer;

/** An activation code entered by hand goes to the licence server, which refuses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TApplication.class)
public class ManualLicenseTest {

	private final TApplication app = (TApplication) RuntimeEnvironment.getApplication();

	private LicenseServer server;

	@Before
	public void startServer() throws Exception {
		// Started at the same URL string the app reads from its resources.
		server = LicenseServer.start(app.getString(R.string.commons_MOAS_server_url));
		// the device id shown and sent with the code
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		TestBluePianoApplication.newProcess();
	}

	@Test
	public void refusedActivationCodeLeavesAppUnlicensed() throws Exception {
		ManualLicense activity = Robolectric.buildActivity(ManualLicense.class).setup().get();
		((EditText) activity.findViewById(R.id.manual_license_edCode)).setText("ABCD-1234");
		// Starts the request to the server.
		activity.findViewById(R.id.manual_license_btExecute).performClick();

		AlertDialog dialog = null;
		// Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
		// the posted result can show its dialog; it stops as soon as a dialog exists.
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertNotNull(dialog);
		// The refusal text is inserted into the unknown-licence message.
		assertEquals(app.getString(R.string.commons_manual_license_msg_license_unknown, "Activation code not accepted"),
				shadowOf(dialog).getMessage().toString());
		// The code must have been sent to the server as the query parameter code.
		assertTrue(server.getLastQuery().contains("code=ABCD-1234"));
		// A refused code must leave the licence missing and the licence manager inactive.
		assertEquals(LicenseStatus.MISSING, app.getLicense().getState());
		assertFalse(app.createLicenseManager().isActive());
	}
}
