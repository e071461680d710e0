package com.milerio.stdio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.connection.DataSourceType;
import app.device.status.DeviceNotConfiguredException;
import app.prefs.PrefsSettings;
import app.stdio.PlatformHolder;
import app.stdio.platform.ErrorResult;
import app.stdio.platform.StdioComponents;
import comm.channel.Channel;
import comm.channel.DataSink;
import comm.channel.DeviceSettings;
import comm.channel.DeviceState;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The link as the keyboard uses it: StdIOClient binds StdIOLocalService, opens a device from its
 * settings, starts it, writes and reads; the peers run in the test on 127.0.0.1. Of the
 * application's start the link needs only PlatformHolder.init, which each test plays itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StdIOLocalServiceTest {


	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private ServiceController<StdIOLocalService> service;
	private StdIOClient client;
	private int handle;

	@Before
	public void bind() throws Exception {
		// The application's PlatformHolder.init (Robolectric keeps statics from test to test, so the
		// holder is emptied first)
		Field instance = PlatformHolder.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PlatformHolder.init(new StdioComponents(app));
		// The system's part of bindService: it creates the service and hands its binder over
		Intent intent = new Intent(app, StdIOLocalService.class);
		service = Robolectric.buildService(StdIOLocalService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, StdIOLocalService.class), service.get().onBind(intent));
		client = new StdIOClient(new Recorder());
		client.connect(app);
		await("SERVICE_CONNECTED");
	}

	@After
	public void unbind() {
		client.disconnect(app);
		service.destroy();
	}

	@Test
	public void tcpClientWritesAndReads() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			start(DataSourceType.TCP_CLIENT, "SERVER_ADDRESS", "127.0.0.1", "SERVER_PORT", "" + server.getLocalPort());
			try (Socket peer = server.accept()) {
				assertEquals("ping", write("ping", peer.getInputStream()));
				peer.getOutputStream().write("pong".getBytes());
				assertEquals("pong", read());
			}
		}
	}

	@Test
	public void udpServerRepliesToTheSender() throws Exception {
		int port = freePort();
		start(DataSourceType.UDP_SERVER, "SERVER_PORT", "" + port);
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			peer.send(new DatagramPacket("scan".getBytes(), 4, new InetSocketAddress("127.0.0.1", port)));
			assertEquals("scan", read());
			client.writeData(handle, "ok".getBytes(), 0, 2);
			DatagramPacket reply = new DatagramPacket(new byte[16], 16);
			peer.setSoTimeout(5000);
			peer.receive(reply);
			assertEquals("ok", new String(reply.getData(), 0, reply.getLength()));
		}
	}

	@Test
	public void unconfiguredBluetoothDeviceIsNotStarted() throws Exception {
		handle = client.openDevice(new DeviceSettings(DataSourceType.BLUETOOTH_CLIENT));
		try {
			client.startDevice(handle);
			fail("started without a device address");
		} catch (DeviceNotConfiguredException e) {
			assertEquals("Device not configured.", e.getMessage());
		}
		assertEquals(DeviceState.STOPPED, client.getState(handle));
	}

	@Test
	public void badPortFailsEachConnectAttempt() throws Exception {
		open(DataSourceType.TCP_CLIENT, "SERVER_PORT", "70000", "CONNECT_ATTEMPTS", "2", "CONNECT_DELAY", "10");
		await("STATE ERROR");
		assertEquals(2, Collections.frequency(events, "FAILED port out of range:70000"));
		assertTrue(events.toString(), events.contains("LOST MAX_CONNECTION_ATTEMPTS"));
	}

	@Test
	public void lostServerIsReconnectedAsTheSettingsSay() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		start(DataSourceType.TCP_CLIENT, "SERVER_PORT", "" + server.getLocalPort(), "RECONNECT_ENABLED", "true",
				"RECONNECT_ATTEMPTS", "2", "RECONNECT_DELAY", "10");
		server.accept().close();
		server.close();
		await("STATE ERROR");
		assertTrue(events.toString(), events.contains("STATE RECONNECTING"));
		assertEquals(events.toString(), 2, events.stream().filter(e -> e.startsWith("FAILED")).count());
		assertTrue(events.toString(), events.contains("LOST MAX_CONNECTION_ATTEMPTS"));
	}

	@Test
	public void dataAssemblyRestartedBeforeTheOldThreadEndsKeepsRunning() throws Exception {
		Channel channel = new Channel(new DataSink() { }, new DeviceSettings(DataSourceType.TCP_CLIENT), "link");
		channel.start();
		Thread old = ReflectionHelpers.getField(channel, "assembly");
		// the old thread can end only after both calls, as when a device is stopped and at once started
		synchronized (channel) {
			channel.stop();
			channel.start();
		}
		old.join(5000);
		assertTrue(channel.isRunning());
		// as the device's close does, so the last thread's finish hands nothing to a device
		channel.setListener(null);
		channel.stop();
	}

	private void start(DataSourceType type, String... keyValues) throws Exception {
		open(type, keyValues);
		await("STATE STARTED");
	}

	/** Stores the settings as the connection screens do (STDIO. keys), reads them back, opens and starts the device. */
	private void open(DataSourceType type, String... keyValues) throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("link", 0);
		new DeviceSettings(type).writeTo(new PrefsSettings(prefs, "STDIO."));
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			String value = keyValues[i + 1];
			if (value.equals("true") || value.equals("false")) {
				editor.putBoolean("STDIO." + keyValues[i], Boolean.parseBoolean(value));
			} else {
				editor.putString("STDIO." + keyValues[i], value);
			}
		}
		editor.commit();
		handle = client.openDevice(DeviceSettings.readFrom(new PrefsSettings(prefs, "STDIO.")));
		client.startDevice(handle);
	}

	private String write(String text, InputStream peer) throws Exception {
		client.writeData(handle, text.getBytes(), 0, text.length());
		byte[] buffer = new byte[text.length()];
		for (int n = 0; n < buffer.length; ) {
			n += peer.read(buffer, n, buffer.length - n);
		}
		await("SENT " + text.length());
		return new String(buffer);
	}

	private String read() throws Exception {
		await("RECEIVED");
		return new String(client.readData(handle));
	}


	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Runs the main looper, where the service events arrive, until the event (or one starting so) came. */
	private void await(String event) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (events) {
				for (String e : events) {
					if (e.equals(event) || e.startsWith(event + " ")) {
						return;
					}
				}
			}
			Thread.sleep(20);
		}
		fail("no " + event + " in " + events);
	}

	private class Recorder implements StdIOListener {
		@Override public void onServiceConnected() { events.add("SERVICE_CONNECTED"); }
		@Override public void onServiceDisconnected() { events.add("SERVICE_DISCONNECTED"); }
		@Override public void onError(int device, ErrorResult error) { events.add("ERROR " + error.getMessage2()); }
		@Override public void onStateChanged(int device, DeviceState state) { events.add("STATE " + state); }
		@Override public void onConnecting(int device, int attempt) { events.add("CONNECTING " + attempt); }
		@Override public void onConnected(int device) { events.add("CONNECTED"); }
		@Override public void onConnectionFailed(int device, ErrorResult error) { events.add("FAILED " + error.getMessage2()); }
		@Override public void onConnectionLost(int device, ErrorResult error) { events.add("LOST " + error.getErrorCategory()); }
		@Override public void onClientConnected(int device, String name) { events.add("CLIENT_CONNECTED"); }
		@Override public void onClientDisconnected(int device, String name) { events.add("CLIENT_DISCONNECTED"); }
		@Override public void onDataSent(int device, int size) { events.add("SENT " + size); }
		@Override public void onDataReceived(int device, int size) { events.add("RECEIVED " + size); }
	}
}
