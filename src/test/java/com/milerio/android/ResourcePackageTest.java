package com.milerio.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milerio.android.bluepiano.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource package that aapt builds is the one Robolectric runs the app with. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {

	@Test
	public void manifestLabelResolvesThroughGeneratedR() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.milerio.android.bluepiano.full", app.getPackageName());
		assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
	}
}
