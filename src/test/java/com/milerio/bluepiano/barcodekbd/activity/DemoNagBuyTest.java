/*
 * Runs the demo nag under the billing edition's application, with the network shadow reporting
 * online over Wi-Fi. The test clicks the dialog's neutral buy button and checks that the purchase
 * list activity starts and the nag finishes. Singletons are cleared before the class runs and
 * after each test, because this application is not TestBluePianoApplication and does not clear
 * them itself.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.milerio.android.barcodekbd.activity.ProgressTaskDialog;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.bluepiano.barcodekbd.billing.BluePianoInAppBillingApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** In the billing edition the demo nag's buy button opens the purchase list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BluePianoInAppBillingApplication.class)
public class DemoNagBuyTest {

	@Test
	public void buyOpensThePurchaseList() {
		// the device is online over Wi-Fi, its mobile network is off
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Both network types are set, so whichever one the nag checks, it sees Wi-Fi connected and
		// mobile disconnected.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoJammerActivityBase.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DemoJammerActivityBase activity = Robolectric.buildActivity(DemoJammerActivityBase.class, intent)
				.setup().windowFocusChanged(true).get();
		ProgressTaskDialog dialog = (ProgressTaskDialog) ShadowDialog.getLatestDialog();
		// Here the neutral button is the buy button; DemoJammerActivityBaseTest uses the positive
		// button to continue.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only the started component's class name is compared; the intent's extras are not
		// checked.
		assertEquals(IabListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		// Builds a NetworkInfo through Robolectric with the given type, subtype 0 and available
		// set to true; the connected flag drives both the detailed state and the connected
		// argument.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// The type name is written into the private field mTypeName by reflection, so the info
		// reports WIFI or MOBILE as its name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** The singletons of the start are one per process; each test has its own application. */
	@After
	public void tearDown() {
		resetSingletons();
	}

	@BeforeClass
	public static void resetSingletons() {
		TestBluePianoApplication.newProcess();
	}
}
