/*
 * Checks, under Robolectric, that the keyboard's scan key and external-action key start the right
 * scanner and that the scanner's answer ends up in the focused text field. The setup gives the
 * device a back camera and the camera permission, opens an activity that holds one field, and
 * starts the keyboard on it. Each test then follows the same steps. It presses a key through
 * onCodeInput, takes the intent the keyboard started from the shadow application and runs that
 * activity by hand, either by feeding a preview frame or by faking an activity result. It closes
 * the activity, idles the main looper so that queued typing runs, and reads the field.
 */
package com.milerio.android.barcodekbd;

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
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.milerio.android.activitylist.ComponentListLoader;
import com.milerio.android.barcodekbd.activity.CaptureActivity;
import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.zxing.client.android.ScannerChoiceFactory;
import com.milerio.zxing.client.android.ScannerChoiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The keyboard's scan keys start a scanner whose result is typed into the focused field. */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceControllerTest {

	/**
	 * The application all the shadows act on: permissions, the camera manager, the package manager
	 * and the queue of started activities are set and read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the field's input connection. It stays empty when a scan is committed as text and
	 * fills when the scan is typed key by key, which is how the tests tell the two modes apart.
	 */
	private final List<KeyEvent> sentKeys = new ArrayList<KeyEvent>();
	private EditText field;
	/**
	 * The keyboard service started on the field; every test presses a key through its onCodeInput.
	 */
	private CameraKeyboard keyboard;

	@Before
	public void startKeyboardOnFocusedField() {
		// the device: a back camera and the camera permission granted
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// The camera is registered in both camera APIs: under id "0" in the camera2 manager and as
		// CameraInfo index 0 for the legacy Camera class, whose object the capture screen holds
		// (see camera).
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0",
				ShadowCameraCharacteristics.newCameraCharacteristics());
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);

		// a notes app whose field keeps the key events sent to it
		ActivityController<Activity> notes = Robolectric.buildActivity(Activity.class).setup();
		// An anonymous EditText whose input connection is wrapped. The wrapper records each
		// sendKeyEvent and then passes it on, so the keystrokes still edit the field. The false
		// argument makes the wrapper non-mutable.
		field = new EditText(notes.get()) {
			@Override
			public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
				return new InputConnectionWrapper(super.onCreateInputConnection(editorInfo), false) {
					@Override
					public boolean sendKeyEvent(KeyEvent event) {
						sentKeys.add(event);
						return super.sendKeyEvent(event);
					}
				};
			}
		};
		notes.get().setContentView(field);
		// Window focus is given before the keyboard starts, so the field is the focused editor it
		// attaches to.
		notes.windowFocusChanged(true);
		keyboard = TestBluePianoApplication.startKeyboardOn(field, null);
	}

	@Test
	public void scanKeyOpensCameraScannerAndTypesTheBarcode() throws Exception {
		// The keyboard only requests the capture activity; nothing runs it until startCapture
		// builds it from the recorded intent.
		keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
		ActivityController<CaptureActivity> capture = startCapture();

		showBarcode(capture.get(), "4711-SCAN");
		// The capture screen is closed as the system would close it, and queued main-thread work
		// runs before the field is read.
		capture.pause().stop().destroy();
		idle();

		assertEquals("4711-SCAN", field.getText().toString());
		// No key events means the scan reached the field as committed text, the mode used when
		// keystroke simulation is off.
		assertTrue(sentKeys.isEmpty());
	}

	@Test
	public void keystrokeModeTypesTheScanAsKeyEvents() throws Exception {
		// a data modifier for every app with "simulate keystrokes" on, as its editor saves it
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("DATA_MODIFIER_PROFILES",
						"ver7:[1,\"All\",\"${INPUT}\",true,\"\",true,0,false,false,0,\"\",false]")
				.putLong("DATA_MODIFIER_LAST_CHANGE", 2).commit();
		keyboard.onStartInput(keyboard.getCurrentInputEditorInfo(), true); // the field is focused again and gets the stored data modifier

		// From here on the steps are the same as in the camera test; only the data modifier stored
		// above differs.
		keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
		ActivityController<CaptureActivity> capture = startCapture();
		showBarcode(capture.get(), "KEYS42");
		capture.pause().stop().destroy();
		idle();

		// Both checks are needed: key events were sent, and because the wrapper forwards them, the
		// field still ends with the scanned text.
		assertFalse(sentKeys.isEmpty());
		assertEquals("KEYS42", field.getText().toString());
	}

	@Test
	public void externalScannerResultIsTyped() {
		// a scanner app answers the scan action and is chosen as the camera scanner
		ComponentName scannerApp = new ComponentName("test.scanner", "test.scanner.ScanActivity");
		// The package manager now knows an activity that answers the scan action, so the scanner
		// lookup below can find it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(scannerApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(scannerApp,
				new IntentFilter("com.google.zxing.client.android.SCAN"));
		// the scanner list is looked up again now that the app is installed
		ComponentListLoader.create(ScannerChoiceFactory.class, app, ScannerChoiceManager.getInstance(app))
				.start("com.google.zxing.client.android.SCAN", true);
		// Stores the flattened component as the chosen scanner. The scan key then starts the
		// wrapper activity instead of the built-in capture screen.
		CameraConfiguration.getInstance().getCameraConfig().saveScanner(scannerApp.flattenToString());

		keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);

		// typeResultOfWrapper checks that the wrapper targets scannerApp, answers for it with
		// "EXT-0815" and returns what the field then holds.
		assertEquals("EXT-0815", typeResultOfWrapper(scannerApp));
	}

	@Test
	public void externalActionKeyRunsItsActionAndTypesTheResult() {
		ComponentName actionApp = new ComponentName("test.action", "test.action.PickActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(actionApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(actionApp, new IntentFilter("test.action.PICK"));
		KeyboardConfiguration configuration = KeyboardConfiguration.getInstance();
		// A CUSTOM action needs all three settings: the action type, the action string the
		// target's intent filter answers, and the flattened component to start.
		configuration.setExternalActionType(KeyboardConfiguration.ActionType.CUSTOM);
		configuration.setExternalActionString("test.action.PICK");
		configuration.setExternalActionComponentKey(actionApp.flattenToString());
		// Lets any work queued by the configuration changes run before the key is pressed.
		idle();

		keyboard.onCodeInput(Key.CODE_EXTERNAL_ACTION, -1, -1, false);

		assertEquals("EXT-0815", typeResultOfWrapper(actionApp));
	}

	@Test
	public void unlicensedKeyboardNagsBeforeEveryFourthOrFifthScan() throws Exception {
		// Each press consumes one started intent, and the loop stops at the first intent whose
		// "demo" extra is true or after six presses. For example, if the fifth press carries the
		// flag, scans is 5 and the check passes. If no press within six carries it, scans ends at
		// 6 and the check fails. Earlier intents are only consumed, never launched.
		int scans = 0;
		Intent intent;
		do {
			keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
			intent = shadowOf(app).getNextStartedActivity();
			scans++;
		} while (!intent.getBooleanExtra("demo", false) && scans < 6);
		assertTrue("demo scan was number " + scans, scans == 4 || scans == 5);

		// the capture screen shows the nag and does not decode until it is continued
		ActivityController<CaptureActivity> capture = startCapture(intent);
		// The latest dialog is the nag that the capture screen shows for an intent marked "demo".
		AlertDialog nag = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(nag.isShowing());
		// While the nag shows, the camera preview is not running, so no frame can be decoded yet.
		assertFalse(shadowOf(camera(capture.get())).isPreviewing());
		// Each round sleeps 100 ms of wall-clock time and advances the looper clock by two seconds
		// through idle. The nag's wait ends whichever clock it uses, after at most 100 rounds,
		// which is about ten seconds of sleep.
		for (int i = 0; i < 100 && !nag.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue("the nag's wait did not end", nag.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// Continuing dismisses the nag; the idle lets the capture screen start its preview before
		// the frame is fed.
		nag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		showBarcode(capture.get(), "AFTER-NAG");
		capture.pause().stop().destroy();
		idle();

		assertEquals("AFTER-NAG", field.getText().toString());
	}

	@Test
	public void withoutCameraPermissionTheScanKeyStartsNoScanner() {
		// The permission granted in setup is revoked for this test only.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		// Intents started during setup are cleared, so the null checked below can only mean the
		// scan key started nothing.
		shadowOf(app).clearNextStartedActivities();

		keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);

		assertNull(shadowOf(app).getNextStartedActivity());
		// Instead of a scanner, the user gets the toast with the resource string about the missing
		// camera permission.
		assertEquals(app.getString(R.string.commons_toast_no_camera_permissions), ShadowToast.getTextOfLatestToast());
	}

	/** Starts the scanner activity the keyboard asked for, as the system would. */
	private ActivityController<CaptureActivity> startCapture() throws Exception {
		// Consumes the next started intent from the application's queue.
		return startCapture(shadowOf(app).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private ActivityController<CaptureActivity> startCapture(Intent intent) throws Exception {
		// The class is loaded from the name in the intent because the keyboard may start
		// CaptureActivity or a subclass of it. The cast is unchecked, hence the annotation.
		// Building with the intent passes its extras, such as "demo", to the activity.
		Class<CaptureActivity> type = (Class<CaptureActivity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(type, intent).setup();
		SurfaceView preview = capture.get().findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric's fake surface holder never creates a surface on its own, so surfaceCreated
		// is called by hand to make the capture screen open its camera. The callback list is
		// copied first so that changes to it during a call cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
				shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Window focus comes after the surface, then idle runs whatever the capture screen posted
		// to start scanning.
		capture.windowFocusChanged(true);
		idle();
		return capture;
	}

	private static Camera camera(CaptureActivity capture) {
		// Reads the private field "camera" of the activity's camera manager by reflection, so it
		// depends on that field name and its type.
		return ReflectionHelpers.getField(capture.getCameraManager(), "camera");
	}

	/** The camera delivers one preview frame (NV21) that shows a QR code of the text. */
	private void showBarcode(CaptureActivity capture, String text) throws Exception {
		Camera camera = camera(capture);
		// The frame is built at the preview size the camera parameters report, the size the
		// decoder expects for each preview buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Encodes the text as a QR code scaled to fill a width by height matrix, one matrix cell
		// per pixel.
		BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 buffer is a full-size luminance plane followed by a chroma plane at half size.
		// For example, 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luminance plane is written: a dark module becomes 0 and a light one 255
				// (stored as the signed byte -1). The chroma bytes stay 0.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// Hands the frame to the preview callback the capture code registered; the idle lets the
		// decode result that gets posted run.
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}

	/** Runs the wrapper the keyboard started, lets the other app answer and returns the field's text. */
	private String typeResultOfWrapper(ComponentName otherApp) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The keyboard must start its own wrapper activity, not the other app directly.
		assertEquals(ScanDeviceWrapperActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ScanDeviceWrapperActivity> wrapper =
				Robolectric.buildActivity(ScanDeviceWrapperActivity.class, intent).setup();
		wrapper.windowFocusChanged(true);
		idle();
		// The wrapper starts the other app for a result; the request is kept so the answer can be
		// matched to it.
		Intent request = shadowOf(wrapper.get()).getNextStartedActivityForResult().intent;
		assertEquals(otherApp, request.getComponent());

		// Fakes the other app's reply using the "SCAN_RESULT" extra, the key under which the zxing
		// scan intent returns its text.
		shadowOf(wrapper.get()).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "EXT-0815"));
		// As with the capture screen, the field is read only after the wrapper is destroyed and
		// the looper has idled.
		wrapper.pause().stop().destroy();
		idle();
		return field.getText().toString();
	}

	private static void idle() {
		// Runs every main-looper task due within two seconds of looper time, including delayed
		// ones; real time does not pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
