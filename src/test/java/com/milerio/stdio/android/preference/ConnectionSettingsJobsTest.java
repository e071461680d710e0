package com.milerio.stdio.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.connection.DataSourceType;
import comm.channel.DeviceSettings;
import comm.channel.DeviceState;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.bluepiano.barcodekbd.settings.DeviceSettingsStore;
import com.milerio.stdio.android.preference.activity.BluetoothClientPreferences;
import com.milerio.stdio.android.preference.activity.BluetoothServerPreferences;
import com.milerio.stdio.android.preference.activity.ConnectPreferences;
import com.milerio.stdio.android.preference.activity.DataPreferences;
import com.milerio.stdio.android.preference.activity.HttpClientPreferences;
import com.milerio.stdio.android.preference.activity.INetClientPreferences;
import com.milerio.stdio.android.preference.activity.INetServerPreferences;
import com.milerio.stdio.android.preference.activity.WebsocketClientPreferences;
import com.milerio.stdio.android.preference.activity.WebsocketServerPreferences;
import com.milerio.stdio.android.service.StdIOClient;
import com.milerio.stdio.android.service.StdIOListener;
import com.milerio.stdio.android.service.StdIOLocalService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The link device as the user sets it up: the keyboard settings' device entry opens the screen of
 * the stored type, the user's changes go to STDIO.DEVICE0, and the service opens and starts that
 * stored device and talks to a peer on 127.0.0.1 (or on the Bluetooth shadows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectionSettingsJobsTest.HostAdapter.class)
public class ConnectionSettingsJobsTest {

	/** The host's adapter; it keeps each RFCOMM server socket under its service name so that a test peer can connect. */
	@Implements(BluetoothAdapter.class)
	public static class HostAdapter extends ShadowBluetoothAdapter {
		public static final Map<String, BluetoothServerSocket> services = new ConcurrentHashMap<>();

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
			services.put(name, socket);
			return socket;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/** the names of the listener's calls, as the service makes them */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private StdIOClient client;
	private int handle;
	private ServiceController<StdIOLocalService> service;

	@Before
	public void bindService() throws Exception {
		// the system's part of bindService: it creates the service and hands its binder over
		Intent intent = new Intent(app, StdIOLocalService.class);
		service = Robolectric.buildService(StdIOLocalService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, StdIOLocalService.class), service.get().onBind(intent));
		client = new StdIOClient((StdIOListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { StdIOListener.class }, (proxy, method, args) -> events.add(method.getName())));
		client.connect(app);
		await(() -> events.contains("onServiceConnected"));
	}

	@After
	public void unbindService() {
		client.disconnect(app);
		service.destroy();
	}

	@Test
	public void udpClientScreenSendsAndReceives() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			PreferenceActivity screen = openScreen(DataSourceType.UDP_CLIENT, INetClientPreferences.class);
			edit(screen, "STDIO.SERVER_ADDRESS", "127.0.0.1");
			edit(screen, "STDIO.SERVER_PORT", "" + peer.getLocalPort());
			startStoredDevice();
			client.writeData(handle, "ping".getBytes(), 0, 4);
			DatagramPacket packet = new DatagramPacket(new byte[16], 16);
			peer.setSoTimeout(5000);
			peer.receive(packet);
			assertEquals("ping", new String(packet.getData(), 0, packet.getLength()));
			peer.send(new DatagramPacket("pong".getBytes(), 4, packet.getSocketAddress()));
			assertEquals("pong", read());
		}
	}

	@Test
	public void tcpServerScreenAcceptsItsClient() throws Exception {
		int port = freePort();
		PreferenceActivity screen = openScreen(DataSourceType.TCP_SERVER, INetServerPreferences.class);
		edit(screen, "STDIO.SERVER_PORT", "" + port);
		startStoredDevice();
		try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port)) {
			peer.getOutputStream().write("scan".getBytes());
			assertEquals("scan", read());
			await(() -> events.contains("onClientConnected"));
			client.writeData(handle, "ok".getBytes(), 0, 2);
			assertEquals("ok", receive(peer.getInputStream(), 2));
		}
	}

	@Test
	public void httpClientScreenSendsTheRequest() throws Exception {
		BlockingQueue<String> queries = new ArrayBlockingQueue<>(4);
		HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		peer.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("done".getBytes());
			exchange.close();
		});
		peer.start();
		try {
			PreferenceActivity screen = openScreen(DataSourceType.HTTP_CLIENT, HttpClientPreferences.class);
			edit(screen, "STDIO.SERVER_ADDRESS", "127.0.0.1/scan?");
			edit(screen, "STDIO.SERVER_PORT", "" + peer.getAddress().getPort());
			startStoredDevice();
			client.writeData(handle, "code=42".getBytes(), 0, 7);
			assertEquals("code=42", queries.poll(5, TimeUnit.SECONDS));
			assertTrue(read().endsWith("\r\ndone"));
		} finally {
			peer.stop(0);
		}
	}

	@Test
	public void webSocketClientScreenTalksToTheServer() throws Exception {
		BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
		WebSocketServer peer = new WebSocketServer(new InetSocketAddress("127.0.0.1", freePort())) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				conn.send("hello");
			}

			@Override
			public void onMessage(WebSocket conn, ByteBuffer message) {
				received.add(new String(message.array()));
			}

			@Override public void onMessage(WebSocket conn, String message) { }
			@Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
			@Override public void onError(WebSocket conn, Exception ex) { }
			@Override public void onStart() { }
		};
		peer.start();
		try {
			PreferenceActivity screen = openScreen(DataSourceType.WEBSOCKET_CLIENT, WebsocketClientPreferences.class);
			edit(screen, "STDIO.SERVER_ADDRESS", "127.0.0.1");
			edit(screen, "STDIO.SERVER_PORT", "" + peer.getPort());
			startStoredDevice();
			assertEquals("hello", read());
			client.writeData(handle, "scan".getBytes(), 0, 4);
			assertEquals("scan", received.poll(5, TimeUnit.SECONDS));
		} finally {
			peer.stop();
		}
	}

	@Test
	public void webSocketServerScreenTalksToItsClient() throws Exception {
		int port = freePort();
		PreferenceActivity screen = openScreen(DataSourceType.WEBSOCKET_SERVER, WebsocketServerPreferences.class);
		edit(screen, "STDIO.SERVER_PORT", "" + port);
		startStoredDevice();
		BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
		// the server listens a moment after it started: the PC tries again
		WebSocketClient[] peer = new WebSocketClient[1];
		await(() -> (peer[0] = webSocketPeer(port, received)).connectBlocking());
		peer[0].send("scan");
		assertEquals("scan", read());
		await(() -> events.contains("onClientConnected"));
		client.writeData(handle, "ok".getBytes(), 0, 2);
		assertEquals("ok", received.poll(5, TimeUnit.SECONDS));
		peer[0].closeBlocking();
	}

	private static WebSocketClient webSocketPeer(int port, BlockingQueue<String> received) throws Exception {
		return new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
			@Override
			public void onMessage(ByteBuffer message) {
				received.add(new String(message.array()));
			}

			@Override public void onOpen(ServerHandshake handshake) { }
			@Override public void onMessage(String message) { }
			@Override public void onClose(int code, String reason, boolean remote) { }
			@Override public void onError(Exception ex) { }
		};
	}

	@Test
	public void bluetoothClientScreenListsThePairedPcAndConnectsToIt() throws Exception {
		BluetoothDevice pc = pairedPc();
		PreferenceActivity screen = openScreen(DataSourceType.BLUETOOTH_CLIENT, BluetoothClientPreferences.class);
		tap(screen, "STDIO.BLUETOOTH_DEVICE");
		ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_devices_list);
		assertEquals(View.VISIBLE, devices.getVisibility());
		devices.performItemClick(null, 0, 0);
		// Robolectric's Bluetooth shadows connect the secure RFCOMM socket only
		tap(screen, "STDIO.RFCOMM_INSECURE");
		startStoredDevice();
		// the socket that the link connected (Robolectric hands out one RFCOMM socket)
		BluetoothSocket socket = pc.createRfcommSocketToServiceRecord(UUID.randomUUID());
		shadowOf(socket).getInputStreamFeeder().write("scan".getBytes());
		assertEquals("scan", read());
	}

	@Test
	public void bluetoothServerScreenAcceptsThePc() throws Exception {
		BluetoothDevice paired = pairedPc();
		PreferenceActivity screen = openScreen(DataSourceType.BLUETOOTH_SERVER, BluetoothServerPreferences.class);
		edit(screen, "STDIO.SERVICE_NAME", "Scanner link");
		startStoredDevice();
		ShadowBluetoothServerSocket server = Shadow.extract(HostAdapter.services.remove("Scanner link"));
		BluetoothSocket pc = server.deviceConnected(paired);
		shadowOf(pc).getInputStreamFeeder().write("scan".getBytes());
		assertEquals("scan", read());
		client.writeData(handle, "ok".getBytes(), 0, 2);
		assertEquals("ok", receive(shadowOf(pc).getOutputStreamSink(), 2));
	}

	@Test
	public void wrongValuesAreRefusedWithTheScreensMessage() throws Exception {
		PreferenceActivity screen = openScreen(DataSourceType.TCP_CLIENT, INetClientPreferences.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Map<String, ?> stored = new HashMap<>(prefs.getAll());

		assertFalse(edit(screen, "STDIO.SERVER_ADDRESS", ""));
		assertEquals("The value may not be empty", ShadowToast.getTextOfLatestToast());
		assertFalse(edit(screen, "STDIO.SERVER_PORT", "0"));
		assertEquals("Invalid value: 0", ShadowToast.getTextOfLatestToast());
		assertFalse(edit(screen, "STDIO.SERVER_PORT", "70000"));
		assertEquals("Invalid value: 70000", ShadowToast.getTextOfLatestToast());
		assertFalse(edit(page(screen, "STDIO.CONNECT_PAGE", ConnectPreferences.class), "STDIO.CONNECT_ATTEMPTS", "0"));
		assertEquals("Invalid value: 0", ShadowToast.getTextOfLatestToast());
		assertFalse(edit(page(screen, "STDIO.DATA_PAGE", DataPreferences.class), "STDIO.DATA_SIZE", "0"));
		assertEquals("Invalid value: 0", ShadowToast.getTextOfLatestToast());

		assertEquals(stored, prefs.getAll());
	}

	/**
	 * The user picks the device type (the list offers the Bluetooth types; other types are stored
	 * as a new device of that type), then taps the device entry of the keyboard settings, which
	 * must start the screen of that type for STDIO.DEVICE0.
	 */
	private PreferenceActivity openScreen(DataSourceType type, Class<? extends PreferenceActivity> screen) {
		CameraKeyboardPreferences settings = Robolectric.buildActivity(CameraKeyboardPreferences.class).setup().get();
		ListPreference types = (ListPreference) settings.findPreference("STDIO.DEVICE0.TYPE");
		if (types.findIndexOfValue(type.name()) >= 0) {
			assertTrue(edit(settings, "STDIO.DEVICE0.TYPE", type.name()));
		} else {
			new DeviceSettingsStore(app).saveDevice(new DeviceSettings(type));
		}
		return page(settings, "STDIO.DEVICE0", screen);
	}

	/** A PC paired with the phone. */
	public static BluetoothDevice pairedPc() {
		// Robolectric's Bluetooth shadows check the permission of SDK 31+
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice pc = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pc).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.COMPUTER_DESKTOP)));
		shadowOf(pc).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(pc));
		return pc;
	}

	/** Taps the entry in the list of the screen. */
	private static void tap(PreferenceActivity screen, String key) {
		ListAdapter list = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) == screen.findPreference(key)) {
				screen.getListView().performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the entry in the list of the screen and creates the screen it started, which must be the given one. */
	private PreferenceActivity page(PreferenceActivity from, String key, Class<? extends PreferenceActivity> expected) {
		tap(from, key);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		assertEquals("STDIO.DEVICE0", started.getStringExtra("PARAM_DEVICE_KEY"));
		return Robolectric.buildActivity(expected, started).setup().get();
	}

	/** The user enters the value in the preference's dialog: it is kept only if the screen accepts it. */
	private static boolean edit(PreferenceActivity screen, String key, String value) {
		Preference preference = screen.findPreference(key);
		boolean accepted = preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
		if (accepted && preference instanceof EditTextPreference) {
			((EditTextPreference) preference).setText(value);
		} else if (accepted) {
			((ListPreference) preference).setValue(value);
		}
		return accepted;
	}

	/** Opens and starts the stored first device, as the keyboard does. */
	private void startStoredDevice() throws Exception {
		handle = client.openDevice(new DeviceSettingsStore(app).loadFirstDevice());
		client.startDevice(handle);
		await(() -> client.getState(handle) == DeviceState.STARTED);
	}

	private String read() throws Exception {
		await(() -> events.contains("onDataReceived"));
		return new String(client.readData(handle));
	}

	private static String receive(InputStream peer, int size) throws Exception {
		byte[] buffer = new byte[size];
		for (int n = 0; n < size; ) {
			n += peer.read(buffer, n, size - n);
		}
		return new String(buffer);
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private interface Check {
		boolean done() throws Exception;
	}

	/** Runs the main looper, where the service's events arrive, until the check holds (at most 10 s). */
	private static void await(Check check) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.done()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
