package com.milerio.bluepiano.barcodekbd;

import app.stdio.PlatformHolder;
import app.stdio.state.AdapterRegistry;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.EncodedPreference;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.license.LicenseValidator;
import com.milerio.android.permission.AskPermissionConfiguration;
import com.milerio.android.support.AppRating;
import com.milerio.android.vending.billing.IabEnvironment;

import d.a.a.a_2;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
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
		newProcess();
		super.onCreate();
	}

	/** Clears the singletons of the start, as a new process has none. */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(KeyboardConfiguration.class, "s_instance", null);
		ReflectionHelpers.setStaticField(CameraConfiguration.class, "instance", null);
		ReflectionHelpers.setStaticField(BluePianoCameraConfiguration.class, "instance2", null);
		ReflectionHelpers.setStaticField(AskPermissionConfiguration.class, "instance", null);
		ReflectionHelpers.setStaticField(AppRating.class, "instance", null);
		ReflectionHelpers.setStaticField(PlatformHolder.class, "instance", null);
		ReflectionHelpers.setStaticField(LicenseValidator.class, "instance", null);
		ReflectionHelpers.setStaticField(IabEnvironment.class, "instance", null);
		ReflectionHelpers.setStaticField(EncodedPreference.class, "instance", null);
		ReflectionHelpers.setStaticField(AdapterRegistry.class, "cachedAdapter", null);
		ReflectionHelpers.setStaticField(a_2.class, "instance", null);
		BluetoothDeviceManager.stdIOClient = null;
		try {
			ReflectionHelpers.setStaticField(Class.forName("com.milerio.android.support.StorageLocations"), "instance", null);
			Class<?> client = Class.forName("com.milerio.stdio.android.service.StdIOClient");
			ReflectionHelpers.setStaticField(client, "service", null);
			ReflectionHelpers.setStaticField(client, "state", ReflectionHelpers.callStaticMethod(
					Class.forName("com.milerio.stdio.android.service.ServiceState"), "valueOf",
					ReflectionHelpers.ClassParameter.from(String.class, "DISCONNECTED")));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		newProcess();
	}
}
