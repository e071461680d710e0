/*
 * Checks that a key saved as a replacement in the key replacement list becomes a scan key, and
 * that a key already in the list cannot be added twice. addKey drives the list's add dialog the
 * way a user would. The list is written to the keyboard configuration when the activity pauses,
 * and the tests read getScanKeyReplaceListAsString after that pause. The first test then starts
 * the keyboard on a field, clicks the "q" key and expects a capture activity to start with nothing
 * typed.
 */
package com.milerio.android.barcodekbd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.EditText;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraKeyboard;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.bluepiano.barcodekbd.activity.TextShortcutJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Keys saved in the key replacement list become scan keys of the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyReplacementJobsTest {

	/**
	 * The Robolectric application whose shadow grants permissions and records started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void replacedKeyStartsTheScannerInsteadOfTypingIt() throws Exception {
		ActivityController<KeyReplacementPreferencesActivity> list =
				Robolectric.buildActivity(KeyReplacementPreferencesActivity.class).setup();
		// The true argument picks the "replace key" option, so "q" becomes a scan key and not a
		// context-menu entry.
		addKey(list, "q", true);
		// The list is saved when the activity pauses, so the configuration is checked only after
		// pause.
		list.pause();
		assertEquals("q", KeyboardConfiguration.getInstance().getScanKeyReplaceListAsString());

		// the device: a camera and the camera permission granted
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0",
				ShadowCameraCharacteristics.newCameraCharacteristics());
		Activity notes = Robolectric.setupActivity(Activity.class);
		EditText field = new EditText(notes);
		notes.setContentView(field);
		// The keyboard starts only after the list is saved, so it loads the replacement list when
		// it builds its keys.
		BluePianoCameraKeyboard keyboard = TestBluePianoApplication.startKeyboardOn(field, null);
		// Activities started while the keyboard came up are dropped, so the next intent can only
		// come from the key click.
		shadowOf(app).clearNextStartedActivities();

		// The "q" button is looked up in the window around the suggestion strip, using the finder
		// from the text-shortcut test.
		TextShortcutJobsTest.findButton(keyboard.getSuggestionStripView().getRootView(), "q").performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("no scanner started", started);
		assertTrue(started.toString(),
				CaptureActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName())));
		// The replaced key typed nothing; it only started the scanner.
		assertEquals("", field.getText().toString());
	}

	@Test
	public void keyListedTwiceIsRefusedWithANotice() {
		ActivityController<KeyReplacementPreferencesActivity> list =
				Robolectric.buildActivity(KeyReplacementPreferencesActivity.class).setup();
		addKey(list, "q", true);

		// The second add of the same key returns its dialog, which stays open.
		AlertDialog second = addKey(list, "q", false);

		assertTrue(second.isShowing());
		assertEquals(app.getString(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		list.pause();
		// After saving, the list still holds "q" once, so the refused duplicate was never stored.
		assertEquals("q", KeyboardConfiguration.getInstance().getScanKeyReplaceListAsString());
	}

	/** Adds a key in the list's add dialog, as replacement of the key or to the context menu; returns the dialog. */
	private static AlertDialog addKey(ActivityController<KeyReplacementPreferencesActivity> list, String key,
			boolean replace) {
		// The add button opens a new dialog, and getLatestAlertDialog returns that dialog, not an
		// earlier one.
		list.get().findViewById(R.id.add_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_key_replacement_edKeys)).setText(key);
		// Without this click the dialog keeps its default option, which adds the key to the
		// context menu.
		if (replace) {
			dialog.findViewById(R.id.dialog_key_replacement_rbReplaceKey).performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's OK handling, including any notice it posts,
		// finishes before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}
}
