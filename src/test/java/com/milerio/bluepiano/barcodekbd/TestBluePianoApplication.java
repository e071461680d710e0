/*
 * Supplies the application Robolectric builds for tests that use the manifest's application, along
 * with helpers that return the app to a fresh-process state and start the keyboard service on a
 * text field. newProcess nulls the static singletons through reflection. It runs at the start of
 * onCreate, before super.onCreate builds them again, and in afterTest, so no test sees a previous
 * test's instances. startKeyboardOn builds the link service and registers its binder, then creates
 * the keyboard, gives its window a token, starts input on the field and shows the window, then
 * drains the main looper.
 */
package com.milerio.bluepiano.barcodekbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import app.stdio.PlatformHolder;
import app.stdio.state.AdapterRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.EncodedPreference;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.license.LicenseValidator;
import com.milerio.android.permission.AskPermissionConfiguration;
import com.milerio.android.support.AppRating;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.stdio.android.service.StdIOLocalService;

import d.a.a.a_2;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's application as Robolectric creates it for each test (it takes the class named
 * Test + the manifest's application class). The system starts the app in a new process, but
 * Robolectric keeps one class loader for all tests: so the singletons that the start creates once
 * per process, and refuses to create twice, are cleared before each start and after each test.
 */
public class TestBluePianoApplication extends BluePianoApplication implements TestLifecycleApplication {

	@Override
	public void onCreate() {
		// Order matters here: clearing after super.onCreate would wipe the instances the start has
		// just made.
		newProcess();
		super.onCreate();
	}

	/** Clears the singletons of the start and the billing stand-in's purchases, as a new process has none. */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(KeyboardConfiguration.class, "s_instance", null);
		ReflectionHelpers.setStaticField(CameraConfiguration.class, "instance", null);
		// BluePianoCameraConfiguration keeps its own field, instance2, besides the one in
		// CameraConfiguration, so both fields are cleared.
		ReflectionHelpers.setStaticField(BluePianoCameraConfiguration.class, "instance2", null);
		ReflectionHelpers.setStaticField(AskPermissionConfiguration.class, "instance", null);
		ReflectionHelpers.setStaticField(AppRating.class, "instance", null);
		ReflectionHelpers.setStaticField(PlatformHolder.class, "instance", null);
		ReflectionHelpers.setStaticField(LicenseValidator.class, "instance", null);
		ReflectionHelpers.setStaticField(IabEnvironment.class, "instance", null);
		ReflectionHelpers.setStaticField(EncodedPreference.class, "instance", null);
		ReflectionHelpers.setStaticField(AdapterRegistry.class, "cachedAdapter", null);
		ReflectionHelpers.setStaticField(a_2.class, "instance", null);
		// This is a plain static field reachable from here, so it is set directly rather than
		// through reflection.
		BluetoothDeviceManager.stdIOClient = null;
		BillingClient.resetForTest();
		try {
			// These classes are looked up by name at run time; if one is missing, the reset stops
			// with an IllegalStateException.
			ReflectionHelpers.setStaticField(Class.forName("com.milerio.android.support.StorageLocations"), "instance", null);
			Class<?> client = Class.forName("com.milerio.stdio.android.service.StdIOClient");
			ReflectionHelpers.setStaticField(client, "service", null);
			// The client's state is set to the DISCONNECTED constant, obtained through the enum's
			// static valueOf, to match service being null.
			ReflectionHelpers.setStaticField(client, "state", ReflectionHelpers.callStaticMethod(
					Class.forName("com.milerio.stdio.android.service.ServiceState"), "valueOf",
					ReflectionHelpers.ClassParameter.from(String.class, "DISCONNECTED")));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the keyboard on the focused field of the app test.notes as the system does, with its
	 * input view shown; the system also answers the keyboard's binding of the local link service.
	 *
	 * @param services gets the controllers of the keyboard and of the link, for a test that destroys
	 *        them in this order; null when the test does not
	 */
	public static BluePianoCameraKeyboard startKeyboardOn(EditText field, List<ServiceController<?>> services) {
		Application app = RuntimeEnvironment.getApplication();
		field.requestFocus();
		// The link service is created before the keyboard so that when the keyboard binds during
		// its creation, the shadow application already answers with this service's binder.
		ServiceController<StdIOLocalService> link = Robolectric.buildService(StdIOLocalService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StdIOLocalService.class),
				link.get().onBind(null));
		ServiceController<BluePianoCameraKeyboard> keyboard = Robolectric.buildService(BluePianoCameraKeyboard.class).create();
		if (services != null) {
			// The keyboard is added first, then the link: the order in which the caller destroys
			// them.
			Collections.addAll(services, keyboard, link);
		}
		// the system gives the keyboard's window its token (attachToken needs a display area that Robolectric lacks)
		ReflectionHelpers.callInstanceMethod(keyboard.get().getWindow(), "setToken",
				ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		EditorInfo editorInfo = new EditorInfo();
		// The field is presented as belonging to another app's package, as when the keyboard types
		// into a foreign app.
		editorInfo.packageName = "test.notes";
		((InputMethod) keyboard.get().onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(editorInfo), editorInfo);
		keyboard.get().showWindow(true);
		// Two seconds of main-looper time let the work posted by startInput and showWindow run
		// before the keyboard is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return keyboard.get();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Clears the singletons when the test ends, so the next test's application, whatever its
		// class, can create them again.
		newProcess();
	}
}
