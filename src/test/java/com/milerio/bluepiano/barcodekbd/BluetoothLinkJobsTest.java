/*
 * Runs the keyboard's Bluetooth link end to end in Robolectric. It uses a paired PC from
 * ConnectionSettingsJobsTest, connection settings written as the settings screens write them, a
 * keyboard started on a focused field in a plain activity, and the one RFCOMM socket Robolectric
 * creates for that PC. Tests read what the keyboard writes to the socket's output sink, feed bytes
 * into its input to be typed, or close that input to lose the link. Posted records every
 * notification so steps() can give the whole sequence, and it is cleared before each test. Waits
 * run the main looper in 20 ms steps with real sleeps, because link events come from other
 * threads.
 */
package com.milerio.bluepiano.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import app.connection.BluetoothDataSource;
import app.connection.DataSourceType;
import app.stdio.state.AdapterRegistry;
import app.stdio.state.BluetoothDeviceInfo;
import comm.channel.DeviceSettings;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.activity.DemoJammerActivityBase;
import com.milerio.bluepiano.barcodekbd.settings.DeviceSettingsStore;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;
import com.milerio.stdio.android.preference.ConnectionSettingsJobsTest;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The keyboard's link to a PC: the keyboard, started on a focused field, binds the local link
 * service and opens the Bluetooth device that the connection settings store; shortcuts go to the
 * PC, data from the PC is typed, and the notifier tells the state of the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothLinkJobsTest.Posted.class)
public class BluetoothLinkJobsTest {

	/** Every notification posted, in order (the system shows only the last one of an id). */
	@Implements(NotificationManager.class)
	public static class Posted extends ShadowNotificationManager {
		/**
		 * Static, so the shadow and the test share it. It is a synchronized list, and steps()
		 * copies it with toArray before walking it.
		 */
		static final List<Notification> all = Collections.synchronizedList(new ArrayList<Notification>());

		@Implementation
		@Override
		protected void notify(int id, Notification notification) {
			all.add(notification);
			// super.notify keeps the shadow's normal bookkeeping, whose size() chosenPcIsConnected
			// reads.
			super.notify(id, notification);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private BluetoothDevice pc;
	private EditText field;
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private BluePianoCameraKeyboard keyboard;

	@Before
	public void pairThePc() {
		pc = ConnectionSettingsJobsTest.pairedPc();
		shadowOf(pc).setName("PC");
		Posted.all.clear();
	}

	@After
	public void stop() {
		// Each service controller that startKeyboardOn adds to services is destroyed here.
		for (ServiceController<?> service : services) {
			service.destroy();
		}
	}

	@Test
	public void chosenPcIsConnected() throws Exception {
		// Key-value pairs alternate and are written after chooseDevice's default edits, so this
		// sets three connect attempts.
		BluetoothSocket socket = connect("STDIO.CONNECT_ATTEMPTS", "3");

		assertTrue(socket.isConnected());
		// Posted was cleared in pairThePc, so connecting posts exactly one notification: attempt 1
		// of 3.
		assertEquals("[" + app.getString(R.string.bluepiano_notification_title_bt_connect_attempts_new) + ": "
				+ app.getString(R.string.bluepiano_notification_bt_reconnect_attempts_long, 1, 3) + "]", steps());
		// the attempt's notification is gone once connected
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void shortcutForThePcArrivesAsTheBytesOfItsKeySequence() throws Exception {
		BluetoothSocket socket = connect();

		sendShortcut("Order 42${WAIT50}${HEX0D0A}");

		// The PC reads exactly 10 bytes, "Order 42" and CR LF, so ${WAIT50} adds no bytes and
		// ${HEX0D0A} becomes those two bytes.
		assertEquals("Order 42\r\n", read(shadowOf(socket).getOutputStreamSink(), 10));
	}

	@Test
	public void textBeforeAKeyWithoutCharacterGoesOnceWithTheKeysCommand() throws Exception {
		BluetoothSocket socket = connect();

		sendShortcut("Order 42${KEY131}");

		// The 17 bytes are the 8 text bytes followed by the 9-character ${KEY131} tag unchanged.
		assertEquals("Order 42${KEY131}", read(shadowOf(socket).getOutputStreamSink(), 17));
	}

	@Test
	public void dataFromThePcIsTypedAndTheDemoNagFollows() throws Exception {
		OutputStream pcSends = shadowOf(connect()).getInputStreamFeeder();
		// Drops the activities started while connecting, so the loop below sees only starts that
		// follow typed data.
		shadowOf(app).clearNextStartedActivities();
		String typed = "";
		Intent nag = null;
		// Sends "P1" to "P6" one chunk at a time, waits until each is typed, and stops at the
		// first chunk after which an activity start shows up.
		for (int i = 1; i <= 6 && nag == null; i++) {
			pcSends.write(("P" + i).getBytes());
			typed += "P" + i;
			awaitText(typed);
			nag = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(DemoJammerActivityBase.class.getName(), nag.getComponent().getClassName());

		ActivityController<DemoJammerActivityBase> demo =
				Robolectric.buildActivity(DemoJammerActivityBase.class, nag).setup().windowFocusChanged(true);
		Button proceed = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		// The nag's positive button is waited on until it is enabled, and only then clicked.
		await("continue", proceed::isEnabled);
		proceed.performClick();
		idle();
		// Once the nag finishes, later data from the PC is typed again after the earlier text.
		assertTrue(demo.get().isFinishing());
		pcSends.write("after".getBytes());
		awaitText(typed + "after");
	}

	@Test
	public void lostLinkIsReconnectedAsSetAndEachStepIsNotified() throws Exception {
		// Reconnect enabled with 2 attempts and a 200 ms delay; these numbers appear in the
		// expected notification texts.
		BluetoothSocket socket = connect("STDIO.RECONNECT_ENABLED", true, "STDIO.RECONNECT_ATTEMPTS", "2",
				"STDIO.RECONNECT_DELAY", "200");
		// Drops the notifications from the first connect, so steps() holds only the sequence after
		// the loss.
		Posted.all.clear();

		// Closing the feeder ends the socket's input; the first expected step reports this as
		// "Connection closed".
		shadowOf(socket).getInputStreamFeeder().close();

		String reconnecting = app.getString(R.string.bluepiano_notification_title_bt_reconnect_attempts_new);
		String lost = app.getString(R.string.bluepiano_notification_title_bt_error_new) + ": "
				+ app.getString(R.string.bluepiano_notification_bt_connection_lost, "Office PC") + " Grund: MAX_CONNECTION_ATTEMPTS";
		// Waits for the final loss notification, then compares the whole sequence: the error,
		// attempt 1 of 2, the 200 ms wait, attempt 2 of 2, and the loss with its reason.
		await("lost", () -> steps().endsWith(lost + "]"));
		assertEquals(List.of(app.getString(R.string.bluepiano_notification_title_bt_error_new) + ": Connection closed",
				reconnecting + ": " + app.getString(R.string.bluepiano_notification_bt_reconnect_attempts_long, 1, 2),
				reconnecting + ": " + app.getString(R.string.bluepiano_notification_bt_reconnect_time_long, "Office PC", 200),
				reconnecting + ": " + app.getString(R.string.bluepiano_notification_bt_reconnect_attempts_long, 2, 2),
				lost).toString(), steps());
	}

	/** Chooses the PC as Bluetooth client device, starts the keyboard and waits for the link. */
	private BluetoothSocket connect(Object... keyValues) throws Exception {
		chooseDevice(DataSourceType.BLUETOOTH_CLIENT, keyValues);
		startKeyboard();
		// Robolectric hands out one RFCOMM socket
		BluetoothSocket socket = pc.createRfcommSocketToServiceRecord(UUID.randomUUID());
		String connected = app.getString(R.string.bluepiano_notification_bt_connected, "Office PC");
		// The toast names "Office PC", the name stored by chooseDevice, not the paired name "PC",
		// and it marks the link as up.
		await("connected", () -> connected.equals(ShadowToast.getTextOfLatestToast()));
		return socket;
	}

	/**
	 * As the connection screens store a device: the type saves a fresh device, its screen writes
	 * the fields (STDIO.) and each edit serializes them again to STDIO.DEVICE0.
	 */
	private void chooseDevice(DataSourceType type, Object... keyValues) {
		DeviceSettings device = new DeviceSettings(type);
		// Saves a fresh device of the type first, so the field edits below have a device to belong
		// to.
		new DeviceSettingsStore(app).saveDevice(device);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		StdioPreferenceUtils.saveConfig(prefs, device);
		// The first paired device, which is the PC set up in pairThePc.
		BluetoothDeviceInfo paired = (BluetoothDeviceInfo) AdapterRegistry.getPairedDevices().get(0);
		// The chosen device is stored as JSON built from the address, name and device class of the
		// paired device.
		String chosen = BluetoothDataSource.toJson(paired.getAddress(), paired.getName(), paired.getDeviceClass());
		List<Object> edits = new ArrayList<Object>(List.of("STDIO.DEVICE_NAME", "Office PC",
				"STDIO.BLUETOOTH_DEVICE", chosen, "STDIO.RFCOMM_INSECURE", false));
		// The caller's pairs are appended after the defaults, so they are written later.
		Collections.addAll(edits, keyValues);
		for (int i = 0; i < edits.size(); i += 2) {
			// Each pair is one separate update of STDIO.DEVICE0, and values may be strings or
			// booleans.
			StdioPreferenceUtils.updateValue(prefs, "STDIO.DEVICE0", (String) edits.get(i), edits.get(i + 1));
		}
	}

	/** A notes app with a focused field; the system starts the keyboard on it. */
	private void startKeyboard() {
		// A plain Activity stands in for the notes app whose field gets focus.
		Activity notes = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(notes);
		notes.setContentView(field);
		// startKeyboardOn adds its service controllers to services, which stop() destroys.
		keyboard = TestBluePianoApplication.startKeyboardOn(field, services);
	}

	/** The selected text shortcut, set to go to the PC, is sent from the keyboard's shortcut key. */
	private void sendShortcut(String text) {
		ArrayList<DeviceTargetPreference> shortcuts = new ArrayList<DeviceTargetPreference>();
		// The only shortcut holds the given text, with the Bluetooth device as its output target.
		shortcuts.add(new DeviceTargetPreference("", text, false, false, OutputTarget.SEND_TO_BLUETOOTH_DEVICE));
		BluePianoCameraConfiguration configuration = (BluePianoCameraConfiguration) BluePianoCameraConfiguration.getInstance();
		configuration.saveShortcuts(shortcuts);
		// the hint before each shortcut was switched off by its "do not show again" box
		configuration.setShortcutEnabled(false);
		keyboard.onTextShortcutButtonClicked();
	}

	/** The notifications posted so far, as title: expanded text. */
	private static String steps() {
		List<String> steps = new ArrayList<String>();
		// toArray takes a copy at once, so a notification posted meanwhile cannot disturb the
		// loop.
		for (Notification posted : Posted.all.toArray(new Notification[0])) {
			// Uses the big text, the expanded form, rather than the short text.
			steps.add(posted.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		}
		return steps.toString();
	}

	private void awaitText(String text) throws InterruptedException {
		await("typed " + text, () -> text.equals(field.getText().toString()));
	}

	private static String read(InputStream pcReceives, int length) throws Exception {
		byte[] buffer = new byte[length];
		int n = 0;
		// At most 500 rounds. Reading only what is available keeps the call from blocking, and
		// idling lets the keyboard write more. Whatever arrived is returned, so a short result
		// shows in the assertion.
		for (int i = 0; i < 500 && n < length; i++) {
			if (pcReceives.available() > 0) {
				n += pcReceives.read(buffer, n, length - n);
			} else {
				idle();
			}
		}
		return new String(buffer, 0, n);
	}

	/** Runs the main looper, where the link's events arrive, until done (at most about 10 s). */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
		}
		// done is checked once more after the loop, so the failure message names what never
		// happened.
		assertTrue("no " + what, done.getAsBoolean());
	}

	private static void idle() throws InterruptedException {
		// idleFor moves the looper clock 20 ms ahead, running delayed messages, while the sleep
		// gives the link's threads real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}
}
