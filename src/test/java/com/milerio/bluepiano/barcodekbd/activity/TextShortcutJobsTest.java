/*
 * Drives the text shortcut list screen through its add, edit and delete dialogs and checks what
 * the configuration stores; it also types a saved shortcut through the keyboard. Shortcuts are
 * read back from the BluePianoCameraConfiguration singleton, each entry written as name, package
 * name and selected flag joined by bars. The keyboard test first saves one shortcut and starts the
 * keyboard on a field. It then clicks the shortcut key in the suggestion strip and confirms the
 * chosen shortcut in the dialog.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraConfiguration;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraKeyboard;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Text shortcuts are kept in their list screen and typed into the focused field by the keyboard's shortcut key. */
@RunWith(RobolectricTestRunner.class)
public class TextShortcutJobsTest {

	/** The shortcut the list holds before the user changes it. */
	private static final String DEFAULT = "Best regards,\nExample Corp||false";

	/**
	 * The application of the running test, taken per instance because each test gets its own.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void shortcutIsAddedEditedAndDeleted() {
		ActivityController<BluePianoTextShortcutListActivity> list =
				Robolectric.buildActivity(BluePianoTextShortcutListActivity.class).setup();

		// The rule, its description and the keystrokes flag land in the stored entry's name,
		// package name and selected flag: Order ${TAB}42|Order|true.
		fillDialog(openAddDialog(list), "Order ${TAB}42", "Order", true).performClick();
		assertEquals("[" + DEFAULT + ", Order ${TAB}42|Order|true]", stored(list));

		// the new shortcut is the second row, after the default one
		openRow(list, 1, R.id.bp_text_shortcut_list_item_edit);
		// The edit dialog uses the same fields as the add dialog, so fillDialog works on it too.
		fillDialog(ShadowAlertDialog.getLatestAlertDialog(), "Order ${TAB}43", "Order 43", false).performClick();
		assertEquals("[" + DEFAULT + ", Order ${TAB}43|Order 43|false]", stored(list));

		openRow(list, 1, R.id.bp_text_shortcut_list_item_delete);
		// Deleting asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[" + DEFAULT + "]", stored(list));
	}

	@Test
	public void invalidRuleIsRefusedAndTheDialogStaysOpen() {
		ActivityController<BluePianoTextShortcutListActivity> list =
				Robolectric.buildActivity(BluePianoTextShortcutListActivity.class).setup();
		AlertDialog dialog = openAddDialog(list);

		// ${FOO} is not a known command, so the OK click is refused.
		fillDialog(dialog, "Order ${FOO}", "Order", false).performClick();

		// The dialog stays open with the typed rule, so it can be corrected.
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command),
				ShadowToast.getTextOfLatestToast());
		// Nothing is added when the rule is refused.
		assertEquals("[" + DEFAULT + "]", stored(list));
	}

	@Test
	public void shortcutKeyTypesTheSelectedShortcutAfterItsHint() {
		ArrayList<DeviceTargetPreference> shortcuts = new ArrayList<DeviceTargetPreference>();
		shortcuts.add(new DeviceTargetPreference("Greeting", "Hello World", false, false));
		((BluePianoCameraConfiguration) BluePianoCameraConfiguration.getInstance()).saveShortcuts(shortcuts);
		Activity notes = Robolectric.setupActivity(Activity.class);
		EditText field = new EditText(notes);
		notes.setContentView(field);
		// Passing null means this test does not destroy the services itself.
		BluePianoCameraKeyboard keyboard = TestBluePianoApplication.startKeyboardOn(field, null);

		findButton(keyboard.getSuggestionStripView(),
				keyboard.getString(com.android.inputmethod.latin.R.string.latin_key_text_shortcut)).performClick();
		// Confirms the dialog's choice, the only shortcut saved here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The whole field text is compared, so any extra character typed along with the shortcut
		// fails the test.
		assertEquals("Hello World", field.getText().toString());
	}

	/** @return the button of the view tree that shows the text */
	public static Button findButton(View view, String text) {
		// Searches depth-first: a view is checked before its children, and the first match in
		// child order wins.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button button = findButton(((ViewGroup) view).getChildAt(i), text);
			if (button != null) {
				return button;
			}
		}
		// Returns null when no button in the tree shows the text, including for a leaf view that
		// is not a matching button.
		return null;
	}

	private static AlertDialog openAddDialog(ActivityController<BluePianoTextShortcutListActivity> list) {
		list.get().findViewById(R.id.text_shortcut_add_button).performClick();
		// The latest alert dialog is the one the add click has just shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the rule into the add/edit dialog and returns its OK button. */
	private static Button fillDialog(AlertDialog dialog, String command, String description, boolean keystrokes) {
		((EditText) dialog.findViewById(R.id.quicktextText)).setText(command);
		((EditText) dialog.findViewById(R.id.quicktextReadableTitle)).setText(description);
		((CheckBox) dialog.findViewById(R.id.quicktext_keystrokes)).setChecked(keystrokes);
		// The dialog is not submitted here; the caller clicks the returned button.
		return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clicks a button of a row of the list as it is shown. */
	private static void openRow(ActivityController<BluePianoTextShortcutListActivity> list, int row, int buttonId) {
		// Lets the list lay out its rows first, since getChildAt only sees rows that are shown.
		idle();
		list.get().getListView().getChildAt(row).findViewById(buttonId).performClick();
	}

	/** Leaves the screen (which saves the list) and returns the shortcuts read back. */
	private static String stored(ActivityController<BluePianoTextShortcutListActivity> list) {
		idle();
		// Pausing saves the list; resuming afterwards lets the test keep using the same screen.
		list.pause();
		ArrayList<String> result = new ArrayList<String>();
		for (Object item : ((BluePianoCameraConfiguration) BluePianoCameraConfiguration.getInstance()).getShortcuts()) {
			DeviceTargetPreference shortcut = (DeviceTargetPreference) item;
			result.add(shortcut.getName() + "|" + shortcut.getPackageName() + "|" + shortcut.isSelected());
		}
		list.resume();
		return result.toString();
	}

	private static void idle() {
		// Two seconds of simulated main-looper time run posted and delayed work without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
