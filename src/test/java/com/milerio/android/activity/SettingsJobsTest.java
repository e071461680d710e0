/*
 * Exercises the settings as a user reaches them from a running keyboard. One test opens the
 * settings from the keyboard's settings option, turns on copying scans to the clipboard and checks
 * that the next scan uses it. Another sets a password and checks that the keyboard then asks for
 * it, refusing a wrong one. A third exports the preferences, changes a value and imports the file
 * back through the chooser result. The last follows the manual, about and credits entries. Helpers
 * start the keyboard on a text field, send scans, click preferences and idle the main looper so
 * queued work runs before each assertion.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.ScanSource;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.CommonPreferenceKeys;
import com.milerio.android.preference.PreferenceFilter;
import com.milerio.android.preference.PreferencesActivity_About;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.bluepiano.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.bluepiano.barcodekbd.activity.SettingsActivityOverride;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings open from the keyboard (from the launcher: SetupActivityOverrideTest), keep a password,
 * go to a file and back, and show the about and credits pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The text field the keyboard types into; set by startKeyboardOnField and read after each
	 * scan.
	 */
	private EditText field;

	@Test
	public void keyboardOpensSettingsWhoseChangeTheKeyboardUses() {
		CameraKeyboard keyboard = startKeyboardOnField();
		Activity settings = openSettingsFromKeyboard(keyboard);
		// The settings fragment sits in the activity's content view.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		PreferenceCategory scanner = (PreferenceCategory) fragment.findPreference("PREF_BSK_CATEGORY_SETTINGS");
		assertEquals(app.getString(R.string.barcodekbd_preferences_title), scanner.getPreference(0).getTitle());
		// Clicking the scanner entry starts the CameraKeyboardPreferences screen.
		scanner.getPreference(0).performClick(fragment.getPreferenceScreen());
		Intent screenIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(CameraKeyboardPreferences.class.getName(), screenIntent.getComponent().getClassName());
		// A non-null resolve means the started screen is a declared activity.
		assertNotNull(app.getPackageManager().resolveActivity(screenIntent, 0));

		// Before the change a scan is typed into the field and nothing reaches the clipboard.
		scan("BEFORE");
		assertEquals("BEFORE", field.getText().toString());
		assertFalse(clipboard().hasPrimaryClip());

		// The screen is built from the intent the click started, as the system would build it.
		click(Robolectric.buildActivity(CameraKeyboardPreferences.class, screenIntent).setup().get(),
				BarcodeKbdPreferences.dataToClipboardKey);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(BarcodeKbdPreferences.dataToClipboardKey, false));
		scan("AFTER");
		// The new scan is appended to the earlier one, and the clipboard holds only the latest
		// scan.
		assertEquals("BEFOREAFTER", field.getText().toString());
		assertEquals("AFTER", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void passwordIsAskedBeforeTheKeyboardOpensSettings() {
		CameraKeyboard keyboard = startKeyboardOnField();
		CameraKeyboardPreferences screen = Robolectric.buildActivity(CameraKeyboardPreferences.class).setup().get();
		// Clicking the password entry opens the password screen in change mode.
		click(screen, CommonPreferenceKeys.passwordKey);
		SettingsPasswordActivity change = startPasswordScreen(shadowOf(screen).getNextStartedActivity(), PasswordMode.CHANGE_PASSWORD);
		change.newPwdField.setText("s3cret");
		change.confirmPwdField.setText("s3cret");
		// The same new password typed twice and confirmed protects the settings.
		change.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.commons_pwdDialog_toast_settingsProtected), ShadowToast.getTextOfLatestToast());

		// With a password set, the keyboard's settings option opens the password prompt instead of
		// the settings.
		chooseSettings(keyboard);
		SettingsPasswordActivity prompt = startPasswordScreen(shadowOf(app).getNextStartedActivity(), PasswordMode.ENTER_PASSWORD);
		// Empties the recorded starts so the null check below sees only what a wrong password
		// starts.
		shadowOf(app).clearNextStartedActivities();
		prompt.currentPwdField.setText("guess");
		prompt.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A wrong password shows the error text, keeps the prompt open and starts nothing.
		assertEquals(View.VISIBLE, prompt.invalidPwdText.getVisibility());
		assertFalse(prompt.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		prompt.currentPwdField.setText("s3cret");
		prompt.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The right password closes the prompt and starts the settings activity.
		assertTrue(prompt.isFinishing());
		assertEquals(SettingsActivityOverride.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exportedSettingsComeBackFromTheChosenFile() {
		// Export and import write and read a file, so storage permissions are granted first.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The value set true here is what the exported file must carry.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(BarcodeKbdPreferences.dataToClipboardKey, true).commit();
		click(Robolectric.buildActivity(CameraKeyboardPreferences.class).setup().get(), CommonPreferenceKeys.preferencesExportKey);
		// The export path comes from PreferenceFilter and is shown in the toast.
		File file = new File(PreferenceFilter.getInstance().getFilePath());
		assertEquals(app.getString(R.string.commons_preferences_export_preferences_message, file.getPath()),
				ShadowToast.getTextOfLatestToast());
		// Turned off so only the import can bring the value back to true.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(BarcodeKbdPreferences.dataToClipboardKey, false).commit();

		CameraKeyboardPreferences screen = Robolectric.buildActivity(CameraKeyboardPreferences.class).setup().get();
		click(screen, CommonPreferenceKeys.preferencesImportKey);
		// Import asks for a file through a chooser started for a result.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Answers the chooser with the exported file as if the user had picked it.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		// True again, so the value came back from the file.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(BarcodeKbdPreferences.dataToClipboardKey, false));
		assertEquals(app.getString(R.string.commons_preferences_import_preferences_message, file.getPath()),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAboutAndCreditsPagesShow() throws IOException {
		CameraKeyboardPreferences screen = Robolectric.buildActivity(CameraKeyboardPreferences.class).setup().get();
		// the help is the manual, a web page
		click(screen, CommonPreferenceKeys.manualKey);
		// The manual opens as a VIEW intent on the manual link.
		Intent manual = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, manual.getAction());
		assertEquals(app.getString(R.string.commons_preferences_manual_link), manual.getDataString());

		click(screen, CommonPreferenceKeys.aboutKey);
		Intent aboutIntent = shadowOf(screen).getNextStartedActivity();
		// The about page is built from the intent the click started.
		AboutActivity about = Robolectric.buildActivity(PreferencesActivity_About.class, aboutIntent).setup().get();
		assertPage(about, "about.html");

		// The credits button on the about page starts the credits activity.
		about.findViewById(R.id.commons_about_btn_credits).performClick();
		Intent creditsIntent = shadowOf(about).getNextStartedActivity();
		AboutActivity credits = Robolectric.buildActivity(CreditsActivity.class, creditsIntent).setup().get();
		assertPage(credits, "credits.html");
		// The credits page hides its own credits button.
		assertEquals(View.GONE, credits.findViewById(R.id.commons_about_btn_credits).getVisibility());
	}

	/** The page's own text from the assets is shown, with the English folder as base. */
	private void assertPage(AboutActivity activity, String page) throws IOException {
		WebView web = activity.findViewById(R.id.commons_about_webview);
		String html;
		// Reads the expected page straight from the English asset folder.
		try (InputStream in = app.getAssets().open("html-en/" + page)) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Guards against an empty asset matching an empty load.
		assertTrue(html.contains("<html"));
		// The WebView must have loaded exactly the asset's text, with relative links resolving in
		// html-en.
		assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("file:///android_asset/html-en/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
	}

	/** The keyboard, created by the system and started on a focused text field. */
	private CameraKeyboard startKeyboardOnField() {
		// A plain activity only hosts the field the keyboard is started on.
		Activity notes = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(notes);
		notes.setContentView(field);
		return TestBluePianoApplication.startKeyboardOn(field, null);
	}

	/** The keyboard's settings key shows its options; the user chooses the settings. */
	private static void chooseSettings(CameraKeyboard keyboard) {
		keyboard.onCodeInput(LatinIME.CODE_SETTINGS, -1, -1, false);
		// The options list shown by the settings key is the latest alert dialog.
		ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = options.getItems();
		// Finds the option by its label, so its position in the list does not matter.
		for (int i = 0; i < items.length; i++) {
			if (keyboard.getString(R.string.latin_options_settings).contentEquals(items[i])) {
				options.clickOnItem(i);
				return;
			}
		}
		// Fails the test when no option carries the settings label.
		throw new AssertionError("no settings option");
	}

	private Activity openSettingsFromKeyboard(CameraKeyboard keyboard) {
		chooseSettings(keyboard);
		// The start is read from the application's shadow, where the keyboard's start is recorded.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivityOverride.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivityOverride.class, intent).setup().get();
	}

	private static SettingsPasswordActivity startPasswordScreen(Intent intent, PasswordMode mode) {
		assertEquals(SettingsPasswordActivity.class.getName(), intent.getComponent().getClassName());
		// Checks the mode extra before building, so a screen in the wrong mode fails here.
		assertEquals(mode, intent.getSerializableExtra(SettingsPasswordActivity.MODE_EXTRA));
		return Robolectric.buildActivity(SettingsPasswordActivity.class, intent).setup().get();
	}

	/** The user taps the entry of the settings screen. */
	@SuppressWarnings("deprecation")
	private static void click(PreferenceActivity screen, String key) {
		// A missing key gives null and the next line fails with a NullPointerException.
		Preference preference = screen.findPreference(key);
		preference.performClick(screen.getPreferenceScreen());
		// Lets work posted by the click, such as started screens or toasts, run.
		idle();
	}

	/** A scanner reports a barcode to the keyboard. */
	private void scan(String text) {
		// Sent as a software-scanner broadcast; idling delivers it to the keyboard.
		BarcodeBroadcast.sendScanBroadcast(app, RawScanData.create(text, null), ScanSource.BARCODE_SOFTWARE);
		idle();
	}

	private ClipboardManager clipboard() {
		return app.getSystemService(ClipboardManager.class);
	}

	private static void idle() {
		// Runs every task queued on the main looper, then returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
