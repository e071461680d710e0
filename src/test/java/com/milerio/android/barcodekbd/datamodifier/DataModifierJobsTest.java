/*
 * Covers data modifier rules end to end. A rule made in the editor is stored for its app. A scan
 * sent as a broadcast is typed into a field as the rule says, including a rule stored without a
 * version prefix. Autoscan opens the scanner on a field the rule matches. The editor refuses bad
 * input, and the rule parser names each kind of error. The rules are kept in default shared
 * preferences and in CameraConfiguration's modifier list. Helpers open preference dialogs by
 * clicking their rows, start the keyboard on a new field and idle the main looper.
 */
package com.milerio.android.barcodekbd.datamodifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.ScanSource;
import com.milerio.android.barcodekbd.activity.CaptureActivity;
import com.milerio.android.barcodekbd.keys.KeyEventEntry;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.ParseResult;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraKeyboard;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Data modifier rules: made in their editor, applied to scans typed in their app, autoscan. */
@RunWith(RobolectricTestRunner.class)
public class DataModifierJobsTest {

	/**
	 * ${INPUT} becomes the scanned text and ${ENTER} a newline in text mode, so a scan "4711" is
	 * expected to type "PRE-4711\n".
	 */
	private static final String RULE = "PRE-${INPUT}${ENTER}";

	private final Application app = RuntimeEnvironment.getApplication();
	private EditText field;

	@Test
	public void ruleMadeInTheEditorIsStoredForItsApp() throws Exception {
		// The package is installed so that it appears in the app list the editor offers.
		PackageInfo notesApp = new PackageInfo();
		notesApp.packageName = "test.notes";
		notesApp.applicationInfo = new ApplicationInfo();
		notesApp.applicationInfo.packageName = "test.notes";
		shadowOf(app.getPackageManager()).installPackage(notesApp);
		ActivityController<DataModifierListEditor> list = Robolectric.buildActivity(DataModifierListEditor.class).setup();
		// The app list cache fills outside the test's control. The loop polls every 50 ms, for at
		// most five seconds of real time, until test.notes appears. If it never appears, the app
		// cannot be picked below.
		for (long end = System.currentTimeMillis() + 5000; AppListCache.getInstance().getAppList().findEntry("test.notes") == null
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}

		list.get().findViewById(R.id.send_data_policy_list_add).performClick();
		// The add button starts the editor for a result. The request is kept to build the editor
		// from its intent and to return the result to the list later.
		ShadowActivity.IntentForResult request = shadowOf(list.get()).getNextStartedActivityForResult();
		ActivityController<DataModifierEditor> editor = Robolectric.buildActivity(DataModifierEditor.class, request.intent).setup();
		// the user picks the app from the list and types the rule
		ListView apps = listIn(open(editor.get(), "BARCODEKBD.DM_APP").getWindow().getDecorView());
		// The loop starts at position 1, so the row at position 0 is never picked. Every row whose
		// package is test.notes is clicked.
		for (int i = 1; i < apps.getCount(); i++) {
			if ("test.notes".equals(((AppInfo) apps.getItemAtPosition(i)).getPackageName())) {
				apps.performItemClick(null, i, i);
			}
		}
		// Confirming the app dialog stores the pick before the rule is typed.
		pressOk(editor.get(), "BARCODEKBD.DM_APP");
		typeRule(editor.get(), RULE);
		editor.get().findViewById(R.id.footer_data_policy_editor_btSave).performClick();
		// Saving finishes the editor, which is the sign that the rule was accepted.
		assertTrue(editor.get().isFinishing());
		// Robolectric does not route the result back by itself, so the editor's result code is
		// handed to the list's shadow as the system would hand it.
		shadowOf(list.get()).receiveResult(request.intent, shadowOf(editor.get()).getResultCode(), null);

		// Modifiers are keyed by package name, so the lookup finds the rule made for test.notes.
		DataModifier notes = CameraConfiguration.getInstance().getModifier().getItemByKey("test.notes");
		assertEquals("test.notes", notes.getPackageName());
		assertEquals(RULE, notes.getCommand().toString());
	}

	@Test
	public void scanInTheRulesAppIsTypedAsTheRuleSays() {
		DataModifierList modifiers = CameraConfiguration.getInstance().getModifier();
		// applyCommand sets the rule text, and save stores the list before the keyboard starts and
		// reads it.
		modifiers.createItem("Notes", "test.notes", true).applyCommand(RULE);
		modifiers.save();
		startKeyboard("");

		// The scan reaches the keyboard only as a broadcast, and idle lets the receiver run and
		// type into the field.
		BarcodeBroadcast.sendScanBroadcast(app, RawScanData.create("4711", null), ScanSource.BARCODE_SOFTWARE);
		idle();

		// the rule's keys go as text unless "send the data key by key" is on: ENTER types its newline
		assertEquals("PRE-4711\n", field.getText().toString());
	}

	@Test
	public void ruleStoredInTheFormatWithoutVersionIsStillApplied() {
		// Profiles written without the "ver" prefix that the other tests use; the rule for
		// test.notes is still found and applied.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("DATA_MODIFIER_PROFILES", "[2,0,\"All\",\"${INPUT}\",false,\"\",0,\"Notes\",\"" + RULE + "\",false,\"test.notes\"]")
				.putLong("DATA_MODIFIER_LAST_CHANGE", 2).commit();
		startKeyboard("");

		BarcodeBroadcast.sendScanBroadcast(app, RawScanData.create("4711", null), ScanSource.BARCODE_SOFTWARE);
		idle();

		assertEquals("PRE-4711\n", field.getText().toString());
	}

	@Test
	public void autoscanOpensTheScannerOnAFieldTheRuleNames() {
		// The capture screen needs the camera permission and a camera in both APIs before autoscan
		// can open it.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0",
				ShadowCameraCharacteristics.newCameraCharacteristics());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		DataModifierList modifiers = CameraConfiguration.getInstance().getModifier();
		DataModifier notes = modifiers.createItem("Notes", "test.notes", true);
		notes.applyCommand("${INPUT}");
		notes.setSendEnter(true);
		// The test expects "Order.*" to match the field's hint "Order number" given to
		// startKeyboard below, which is what triggers autoscan.
		notes.setPrefix("Order.*");
		modifiers.save();

		startKeyboard("Order number");

		boolean captureStarted = false;
		// Drains every started intent, because other activities may be started before the capture
		// screen; the flag is set if any of them is CaptureActivity or a subclass.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			captureStarted |= CaptureActivity.class.isAssignableFrom(classOf(started));
		}
		assertTrue(captureStarted);
	}

	@Test
	public void editorRefusesAnEmptyOrInvalidRule() {
		// Stores a default "Notes" modifier so that the editor, built without an intent, opens on
		// it.
		DataModifierEditor.saveDataModifier(PreferenceManager.getDefaultSharedPreferences(app),
				DataModifier.newDefault("Notes"));
		DataModifierEditor editor = Robolectric.buildActivity(DataModifierEditor.class).setup().get();

		// An empty rule is refused with the "empty text" toast.
		typeRule(editor, "");
		assertEquals(app.getString(R.string.barcodekbd_data_modifier_edit_empty_text), ShadowToast.getTextOfLatestToast());
		// "${WAIT}" is refused with the general rule-error toast.
		typeRule(editor, "${WAIT}");
		assertEquals(app.getString(R.string.barcodekbd_data_modifier_rule_error), ShadowToast.getTextOfLatestToast());

		// The stored rule keeps the default's "${INPUT}", so neither refused value was written.
		assertEquals("${INPUT}", PreferenceManager.getDefaultSharedPreferences(app).getString("BARCODEKBD.DM_SIM_RULE", null));
	}

	@Test
	public void ruleParserNamesEachError() {
		// Each malformed rule gives its own ParseResult: an unknown name, a missing closing brace,
		// a non-numeric or out-of-range number, bad hex, and empty input.
		assertEquals(ParseResult.UNKNOWN_COMMAND, new KeySequence("${FOO}").getResult());
		assertEquals(ParseResult.NO_COMMAND_END, new KeySequence("A${ENTER").getResult());
		assertEquals(ParseResult.NOT_A_NUMBER, new KeySequence("${WAITx}").getResult());
		assertEquals(ParseResult.INVALID_NUMBER, new KeySequence("${KEY0}").getResult());
		assertEquals(ParseResult.INVALID_HEX, new KeySequence("${HEXzz}").getResult());
		assertEquals(ParseResult.INPUT_NULL_OR_EMPTY, new KeySequence("").getResult());
		// BACKSPACE before BACK, F12 before F1: the longer name wins
		assertEquals(KeyEvent.KEYCODE_DEL, ((KeyEventEntry) new KeySequence("${BACKSPACE}").getCommand(0)).getKeyCode());
		assertEquals(KeyEvent.KEYCODE_F12, ((KeyEventEntry) new KeySequence("${F12}").getCommand(0)).getKeyCode());
	}

	/** Opens the dialog of the preference as a click on its row does. */
	private static android.app.Dialog open(PreferenceActivity screen, String key) {
		// Finds the preference's row by identity in the root adapter and clicks it, which opens
		// its dialog. If no row matches, no dialog is opened.
		DialogPreference preference = (DialogPreference) screen.findPreference(key);
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				screen.getListView().performItemClick(null, i, i);
			}
		}
		return preference.getDialog();
	}

	/**
	 * Depth-first search in child order that returns the first ListView found, or null. A view
	 * that is not a ViewGroup ends its branch because the loop condition fails.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static void pressOk(PreferenceActivity screen, String key) {
		AlertDialog dialog = (AlertDialog) ((DialogPreference) screen.findPreference(key)).getDialog();
		// The positive button is how the preference commits its value; the idle lets the click's
		// posted work finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void typeRule(PreferenceActivity editor, String rule) {
		// The dialog is opened first and confirmed last, so the text passes through the
		// preference's own OK handling, where the editor checks it.
		open(editor, "BARCODEKBD.DM_SIM_RULE");
		((EditTextPreference) editor.findPreference("BARCODEKBD.DM_SIM_RULE")).getEditText().setText(rule);
		pressOk(editor, "BARCODEKBD.DM_SIM_RULE");
	}

	/** The system starts the keyboard on a focused field of the app test.notes. */
	private BluePianoCameraKeyboard startKeyboard(String hint) {
		// Every call replaces field with a new EditText, so the assertions read the field of the
		// most recent start.
		ActivityController<Activity> notes = Robolectric.buildActivity(Activity.class).setup();
		field = new EditText(notes.get());
		// The hint is the text an autoscan rule is matched against; the other tests pass an empty
		// one.
		field.setHint(hint);
		notes.get().setContentView(field);
		return TestBluePianoApplication.startKeyboardOn(field, null);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded fails the test as an assertion error, since the helper
			// throws no checked exception.
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		// Runs main-looper tasks due within two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
