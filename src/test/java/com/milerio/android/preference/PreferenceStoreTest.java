/*
 * Shows that a PreferenceStore built with false holds its puts until applyChanges: a second store
 * on the same context reads the default 0 before the call and 3 after it.
 */
package com.milerio.android.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings are stored in the default shared preferences, at once or when applied. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void batchStoreWritesOnApply() {
		PreferenceStore store = new PreferenceStore(context, false);
		store.putInt2("scans", 3);
		// A fresh store reads only what has reached the default shared preferences, so 0 here
		// means putInt2 has not written yet.
		assertEquals(0, new PreferenceStore(context, false).getInt("scans", 0));
		store.applyChanges();
		assertEquals(3, new PreferenceStore(context, false).getInt("scans", 0));
	}
}
