package com.milerio.android.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import java.util.List;

import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.CodeKind;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.barcodekbd.scandata.UserScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.nfc.service.NFCService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The NFC reader reads a tag and sends its ID and data, redirects to the camera, and offers the wireless settings when NFC is off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagDevice.TechnologyShadow.class)
public class NFCReaderActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<NFCService> service;
	private ActivityController<NFCReaderActivity> controller;

	@Before
	public void hosts() {
		// the system runs the NFC service the reader starts and binds
		service = Robolectric.buildService(NFCService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NFCService.class),
				service.get().onBind(null));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	@After
	public void close() {
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		service.destroy();
	}

	@Test
	public void tagIdAndChosenDataAreSent() throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(BarcodeKbdPreferences.nfcVDataBlockStartKey, "2")
				.putString(BarcodeKbdPreferences.nfcVDataBlockLengthKey, "4").commit();
		NFCReaderActivity activity = start(CodeKind.NFC);

		// foreground dispatch: the reader pauses, gets the tag intent and resumes
		controller.pause().newIntent(new TagDevice(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x07, (byte) 0xe0 },
				TagTechnology.NFC_V, new byte[] { 0, 1, 2, 3 }, new byte[] { 4, 5, 6, 7 }).discovered()).resume();
		for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		Intent scanned = lastBroadcast();
		assertEquals(NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_SCANNED"), scanned.getAction());
		UserScanData data = scanned.getParcelableExtra(NetUtils.qualify(BarcodeBroadcast.class, "scanData"));
		assertEquals("e0 07 66 55 44 33 22 11", data.getDefaultString());
		assertEquals("02 03 04 05", data.getUserData());
	}

	@Test
	public void redirectGoesToTheCameraScanner() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		NFCReaderActivity activity = start(CodeKind.BOTH);

		View redirect = activity.findViewById(R.id.btnRedirect);
		assertEquals(View.VISIBLE, redirect.getVisibility());
		redirect.performClick();
		assertEquals(NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_SCAN_REDIRECTED"), lastBroadcast().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void redirectWithoutCameraPermissionStays() {
		NFCReaderActivity activity = start(CodeKind.BOTH);

		activity.findViewById(R.id.btnRedirect).performClick();
		assertFalse(NetUtils.qualify(BarcodeBroadcast.class, "BARCODE_SCAN_REDIRECTED").equals(lastBroadcast().getAction()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void nfcOffOffersTheWirelessSettings() {
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		start(CodeKind.NFC);
		controller.windowFocusChanged(true);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.nfcreader_dialog_adapter_disabled_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** Opens the reader as the keyboard's scan does, with the given scan type. */
	private NFCReaderActivity start(CodeKind scanType) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(BarcodeKbdPreferences.scanDeviceKey, scanType.name()).commit();
		controller = Robolectric.buildActivity(NFCReaderActivity.class, new Intent(app, NFCReaderActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
	}
}
