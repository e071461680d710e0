/*
 * Checks that a licence file placed in the download folder is read once storage access is granted,
 * and that a file with a wrong key leaves the app unlicensed. The test writes the file, builds the
 * permissions activity and reports the storage permission as granted. It then checks the licence
 * state, kind and detail the application records, and that a new licence manager is not active.
 * The file is deleted after every test because the folder outlives the test.
 */
package com.milerio.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.permission.AskPermissionsActivity;
import com.milerio.android.support.FileUtils;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A licence file in the download folder is read when storage access is granted, and its wrong key is refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenseFileTest {

	/**
	 * The test application must be a TApplication, since the licence and its manager are read
	 * through it.
	 */
	private final TApplication app = (TApplication) RuntimeEnvironment.getApplication();

	// where the code looks for it; the folder is kept for the whole process, so the file is removed after the test
	private final File file = FileUtils.getDownloadFile(app.getString(R.string.commons_MOAS_licenseFile));

	@After
	public void removeFile() {
		file.delete();
	}

	@Test
	public void licenseFileWithWrongKeyIsRefused() throws Exception {
		// Startup work queued by the application runs before the file exists, so the file is read
		// only on the permission path.
		shadowOf(Looper.getMainLooper()).idle();
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			// The product attribute comes from the product id resource, so the file names this
			// app, and only its key is wrong.
			out.write("<license_file version=\"1.0\"><milerio_license_list product=\""
					+ app.getResources().getInteger(R.integer.commons_MOAS_product_id) + "\" kind=\"1\">"
					+ "<license licensee_id=\"user\" hash=\"AAAAAAAAAAAAAAAAAAAAAAAA\"/></milerio_license_list></license_file>");
		}

		AskPermissionsActivity activity = Robolectric.buildActivity(AskPermissionsActivity.class).setup().get();
		// The permission is granted in the shadow first, so the file read triggered by the
		// callback below is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The result is delivered by calling the callback directly with the request code shown,
		// just as the system would report a granted request.
		activity.onRequestPermissionsResult(999900, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(Looper.getMainLooper()).idle();

		LicenseInfo license = app.getLicense();
		// The state is MISSING with kind 'F' and the invalid-key detail, so the refusal comes from
		// the file check.
		assertEquals(LicenseStatus.MISSING, license.getState());
		assertEquals('F', license.getLicenseKind());
		assertEquals("Invalid MOAS license key", license.getDetail());
		// A manager created now reports the app as not active.
		assertFalse(app.createLicenseManager().isActive());
	}
}
