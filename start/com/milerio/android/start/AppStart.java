package com.milerio.android.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import server.license.LicenseServer;

/**
 * The start: plays the host's part under Robolectric. Creates the application named in the
 * manifest (or by -Dstart.application), starts the manifest's LAUNCHER activity (or the
 * activity or service named by -Dstart.component; an input method is started on a focused
 * text field), prints what the screen shows and writes
 * a PNG of it to target/start.png. The licence-server stand-in (stubs/server/license) answers
 * at commons_MOAS_server_url while it runs. Not part of the test run: see README.
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Runner that takes the application class from -Dstart.application (Robolectric 4.18 no longer
	 * calls buildGlobalConfig, so the configuration is given as its global config provider).
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass, defaultInjector().bind(GlobalConfigProvider.class, (GlobalConfigProvider) Runner::globalConfig).build());
		}

		private static Config globalConfig() {
			try {
				String name = System.getProperty("start.application", "");
				if (name.isEmpty()) {
					// the manifest's own application (left to itself, Robolectric takes the tests' Test + its name)
					name = ((Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("application").item(0))
							.getAttribute("android:name");
				}
				Class<? extends Application> app = Class.forName(name, false, Runner.class.getClassLoader())
						.asSubclass(Application.class);
				return new Config.Builder().setApplication(app).build();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		LicenseServer licenseServer = LicenseServer.start(app.getString(R.string.commons_MOAS_server_url));
		try {
			start(app);
		} finally {
			licenseServer.stop();
		}
	}

	private static void start(Application app) throws Exception {
		String name = System.getProperty("start.component", "");
		View screen;
		if (name.isEmpty()) {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (launch == null) {
				System.out.println("no LAUNCHER activity in the manifest");
				return;
			}
			screen = startActivity(Class.forName(launch.getComponent().getClassName()), launch);
		} else {
			Class<?> cls = Class.forName(name);
			if (InputMethodService.class.isAssignableFrom(cls)) {
				screen = startInputMethod(cls.asSubclass(InputMethodService.class));
			} else if (Service.class.isAssignableFrom(cls)) {
				Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
				System.out.println("service started: " + service.getClass().getName());
				return;
			} else {
				screen = startActivity(cls, new Intent(app, cls));
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen = dialog.getWindow().getDecorView();
		}
		print(screen, "");
		writePng(screen, new File("target/start.png"));
	}

	/** Starts the activity and, while it finishes at once and hands on to another, that one, as the system does. */
	private static View startActivity(Class<?> cls, Intent intent) throws ClassNotFoundException {
		Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
		System.out.println("activity: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (activity.isFinishing() && next != null && next.getComponent() != null) {
			return startActivity(Class.forName(next.getComponent().getClassName()), next);
		}
		return activity.getWindow().getDecorView();
	}

	/** Starts the input method as the system does when a text field of an app gets the focus. */
	private static View startInputMethod(Class<? extends InputMethodService> cls) throws Exception {
		answerServiceBindings();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(host);
		host.setContentView(field);
		field.requestFocus();
		EditorInfo info = new EditorInfo();
		InputConnection connection = field.onCreateInputConnection(info);
		info.packageName = host.getPackageName();
		InputMethodService ime = Robolectric.buildService(cls).create().get();
		ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
				ClassParameter.from(InputConnection.class, connection),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		View input = ime.onCreateInputView();
		ime.setInputView(input);
		ime.onStartInputView(info, false);
		input.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
		System.out.println("input method: " + cls.getName() + " on a text field of " + info.packageName);
		return input;
	}

	/** The system binds the app's own services when asked: each declared service answers with its binder. */
	private static void answerServiceBindings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services) {
			Class<?> cls = Class.forName(info.name);
			if (!InputMethodService.class.isAssignableFrom(cls)) {
				Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
				Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
						new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
			}
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String kind = view instanceof Button ? "button" : "text";
			System.out.println(indent + kind + ": " + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ": " + list.getAdapter().getItem(i));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static void writePng(View view, File file) throws Exception {
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + file.getPath());
	}
}
