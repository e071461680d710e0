/*
 * The setup enables the phone's NFC feature and adapter and creates the NFC service. The service
 * binder is registered for binding, the scan type NFC is stored, and the keyboard starts on a
 * focused field. scan stores a scan type, presses the scan key and builds the reader from the
 * started intent. typedAfterReading delivers the tag as a new intent, waits until the reader
 * finishes, closes it and returns the field's text. The reader controller is kept so that close()
 * can destroy it after each test, and the service is always destroyed.
 */
package com.milerio.android.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import java.time.Duration;

import com.android.inputmethod.keyboard.Key;
import com.milerio.android.barcodekbd.CodeKind;
import com.milerio.android.barcodekbd.activity.CaptureActivity;
import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.activity.NfcVSettingsPreferences;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.nfc.service.NFCService;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraKeyboard;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.bluepiano.barcodekbd.activity.CameraKeyboardPreferences;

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
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

/**
 * With the scan type NFC, the keyboard's scan key opens the NFC reader; the tag read there is typed
 * into the focused field as the NFC settings choose. The reader redirects to the camera, offers
 * the wireless settings when NFC is off, and an unlicensed keyboard nags before some reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagDevice.TechnologyShadow.class)
public class NFCReaderActivityTest {

	/**
	 * The application whose shadow holds the NFC feature, the bind mapping, the permissions and
	 * the queue of started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One NFC-V tag shared by all tests. Its id bytes appear in the expected text in reverse order
	 * by default, and in the order given here once the reverse-UID setting is toggled.
	 */
	private final TagDevice tag = new TagDevice(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x07, (byte) 0xe0 },
			TagTechnology.NFC_V, new byte[] { 0, 1, 2, 3 }, new byte[] { 4, 5, 6, 7 });
	/**
	 * Created in setup and destroyed in close(); its binder is what the reader gets when it binds
	 * the service.
	 */
	private ServiceController<NFCService> service;
	/**
	 * Set by open() and read by typedAfterReading and close(); it stays null in a test that never
	 * opens the reader.
	 */
	private ActivityController<NFCReaderActivity> reader;
	private EditText field;
	private BluePianoCameraKeyboard keyboard;

	@Before
	public void keyboardOnFocusedField() {
		// the phone's NFC, the service the reader binds, and the scan type NFC
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		service = Robolectric.buildService(NFCService.class).create();
		// Robolectric does not bind services on its own, so the intent for NFCService is mapped to
		// the binder returned by the created service's onBind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NFCService.class),
				new ComponentName(app, NFCService.class), service.get().onBind(null));
		// commit writes synchronously, so the keyboard sees the scan type when the key is pressed.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(BarcodeKbdPreferences.scanDeviceKey, CodeKind.NFC.name()).commit();

		ActivityController<Activity> notes = Robolectric.buildActivity(Activity.class).setup();
		field = new EditText(notes.get());
		notes.get().setContentView(field);
		notes.windowFocusChanged(true);
		keyboard = TestBluePianoApplication.startKeyboardOn(field, null);
	}

	@After
	public void close() {
		// Closes the reader only if a test left it open; typedAfterReading has usually destroyed
		// it already.
		if (reader != null && !reader.get().isDestroyed()) {
			reader.pause().stop().destroy();
		}
		service.destroy();
	}

	@Test
	public void scanKeyReadsTheTagAndTypesItsIdAndData() throws InterruptedException {
		// Block start and length are stored as strings, as the settings screens store them. The
		// data modifier is expected to type the id, a space and the data read from those blocks.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(BarcodeKbdPreferences.nfcVDataBlockStartKey, "2")
				.putString(BarcodeKbdPreferences.nfcVDataBlockLengthKey, "4")
				.putString("DATA_MODIFIER_PROFILES",
						"ver7:[1,\"All\",\"${INPUT} ${USER_DATA}\",true,\"\",true,0,false,false,0,\"\",false]")
				.putLong("DATA_MODIFIER_LAST_CHANGE", 2).commit();
		keyboard.onStartInput(keyboard.getCurrentInputEditorInfo(), true); // the field is focused again and gets the stored data modifier
		scan(CodeKind.NFC);

		assertEquals("e0 07 66 55 44 33 22 11 02 03 04 05", typedAfterReading());
	}

	@Test
	public void nfcVSettingsScreenChoosesHowTheIdIsTyped() throws InterruptedException {
		PreferenceActivity settings = Robolectric.buildActivity(CameraKeyboardPreferences.class).setup().get();
		// Tapping the NFC-V entry starts its own settings screen, which is then built from the
		// started intent.
		tap(settings, BarcodeKbdPreferences.nfcVSettingsKey);
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(NfcVSettingsPreferences.class.getName(), started.getComponent().getClassName());
		// Tapping the reverse-UID entry toggles it, so the id is typed in the order the tag stores
		// it.
		tap(Robolectric.buildActivity(NfcVSettingsPreferences.class, started).setup().get(),
				BarcodeKbdPreferences.nfcVReverseUidKey);
		scan(CodeKind.NFC);

		assertEquals("11 22 33 44 55 66 07 e0", typedAfterReading());
	}

	@Test
	public void redirectOpensTheCameraScanner() throws ClassNotFoundException {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0",
				ShadowCameraCharacteristics.newCameraCharacteristics());
		// With scan type BOTH the reader offers the redirect button, and clicking it should switch
		// to the camera scanner.
		scan(CodeKind.BOTH).findViewById(R.id.btnRedirect).performClick();
		idle();

		// The reader finishes once it has handed over to the capture screen.
		assertTrue(reader.get().isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(CaptureActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName())));
	}

	@Test
	public void redirectWithoutCameraPermissionStays() {
		// No camera permission is granted in this test, so the redirect has nothing to start.
		scan(CodeKind.BOTH).findViewById(R.id.btnRedirect).performClick();
		idle();

		assertEquals(app.getString(R.string.commons_toast_no_camera_permissions), ShadowToast.getTextOfLatestToast());
		// The reader stays open, and no activity was started.
		assertFalse(reader.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void nfcOffOffersTheWirelessSettings() {
		// The adapter is turned off before the scan key is pressed.
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		scan(CodeKind.NFC);
		// The dialog is read only after the reader gets window focus.
		reader.windowFocusChanged(true);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.nfcreader_dialog_adapter_disabled_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Its positive button opens the system's wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void unlicensedKeyboardNagsBeforeTheFourthOrFifthRead() throws InterruptedException {
		Intent started;
		int scans = 0;
		// Each press consumes one started intent, and the loop stops at the first
		// DemoJammerActivity or after six presses. For example, a nag on the fourth press leaves
		// scans at 4, which passes.
		do {
			keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
			started = shadowOf(app).getNextStartedActivity();
			scans++;
		} while (!started.getComponent().getClassName().equals(DemoJammerActivity.class.getName()) && scans < 6);
		assertTrue("nag at scan " + scans, scans == 4 || scans == 5);

		// the reader opens only once the nag's wait is over and the user continues
		ActivityController<DemoJammerActivity> nag = Robolectric.buildActivity(DemoJammerActivity.class, started).setup();
		nag.windowFocusChanged(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Back does not dismiss the nag; it is still showing.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Each round sleeps 100 ms of real time and advances the looper by two seconds, for at
		// most 100 rounds, until the continue button is enabled.
		for (int i = 0; i < 100 && !dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled(); i++) {
			Thread.sleep(100);
			idle();
		}
		// Nothing starts while the nag waits; the reader comes only after the user continues.
		assertNull(shadowOf(app).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The reader is built from the intent the nag started once the user continued.
		open(shadowOf(app).getNextStartedActivity());

		// This test sets no block range or rule, so only the id is expected, in reversed order.
		assertEquals("e0 07 66 55 44 33 22 11", typedAfterReading());
	}

	/** Stores the scan type as the settings do and presses the keyboard's scan key. */
	private NFCReaderActivity scan(CodeKind scanType) {
		// The scan type is written synchronously so that the key press reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(BarcodeKbdPreferences.scanDeviceKey, scanType.name()).commit();
		keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
		return open(shadowOf(app).getNextStartedActivity());
	}

	/** The system starts the reader the keyboard asked for. */
	private NFCReaderActivity open(Intent started) {
		assertEquals(NFCReaderActivity.class.getName(), started.getComponent().getClassName());
		// The controller is kept in reader so that typedAfterReading and close() can drive it
		// later.
		reader = Robolectric.buildActivity(NFCReaderActivity.class, started).setup();
		idle();
		return reader.get();
	}

	/** The tag is held to the phone: foreground dispatch hands it to the reader, which reads it and closes. */
	private String typedAfterReading() throws InterruptedException {
		// Pausing, delivering a new intent and resuming is how foreground dispatch hands a
		// discovered tag to an activity in front.
		reader.pause().newIntent(tag.discovered()).resume();
		// Polls for at most 100 rounds of 50 ms. The sleep gives work outside the main thread
		// time, and each idle runs the results it posted until the reader finishes.
		for (int i = 0; i < 100 && !reader.get().isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The reader is destroyed and the looper idled so the typed text reaches the field before
		// it is read.
		reader.pause().stop().destroy();
		idle();
		return field.getText().toString();
	}

	/** The user taps the entry of the key in the settings list. */
	private static void tap(PreferenceActivity screen, String key) {
		// Walks the root adapter until the row is the preference itself (compared by identity);
		// that index is the list position to click.
		int at = 0;
		while (screen.getPreferenceScreen().getRootAdapter().getItem(at) != screen.findPreference(key)) {
			at++;
		}
		// The item click on that position is what opens the preference's screen or toggles its
		// value; idle lets the result settle.
		screen.getListView().performItemClick(null, at, at);
		idle();
	}

	private static void idle() {
		// Runs main-looper tasks due within two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
