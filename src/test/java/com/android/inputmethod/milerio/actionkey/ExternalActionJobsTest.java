/*
 * Drives the external action chooser as a user would: it registers two fake activities with
 * different intent filters, types an action by hand, and checks that the app list shows only the
 * activity whose filter matches. Picking that app and confirming must store the custom action
 * type, the typed action and the app's flattened component name in KeyboardConfiguration, and
 * close the chooser. The main looper is idled after moving to the list, because filling it runs as
 * queued work.
 */
package com.android.inputmethod.milerio.actionkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chooser of the external action key stores the action typed and the app chosen for it. */
@RunWith(RobolectricTestRunner.class)
public class ExternalActionJobsTest {

	@Test
	public void chosenActionAndAppAreStoredForTheActionKey() {
		// two apps: one answers the action, the other one does not
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// Only pickApp gets a filter for test.action.PICK; otherApp answers a different action and
		// must be left out.
		ComponentName pickApp = new ComponentName("test.action", "test.action.PickActivity");
		ComponentName otherApp = new ComponentName("test.other", "test.other.ViewActivity");
		shadowOf(packageManager).addActivityIfNotPresent(pickApp);
		shadowOf(packageManager).addIntentFilterForActivity(pickApp, new IntentFilter("test.action.PICK"));
		shadowOf(packageManager).addActivityIfNotPresent(otherApp);
		shadowOf(packageManager).addIntentFilterForActivity(otherApp, new IntentFilter("test.other.VIEW"));
		// setup takes the activity through create, start and resume.
		ExternalActionActivity chooser = Robolectric.buildActivity(ExternalActionActivity.class).setup().get();

		// Chooses the option of entering the action string by hand.
		chooser.findViewById(R.id.external_action_rbEnterAction).performClick();
		((EditText) chooser.findViewById(R.id.external_action_edActionStr)).setText("test.action.PICK");
		chooser.findViewById(R.id.external_action_btOkNext).performClick();
		// Runs the queued main-thread work that fills the app list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView apps = chooser.findViewById(R.id.external_action_lvApps);
		// One row proves the non-matching app was filtered out.
		assertEquals(1, apps.getCount());
		assertEquals("test.action",
				((TextView) apps.getChildAt(0).findViewById(R.id.list_item_choose_app_tvPackageName)).getText());
		// Selects the first row as a user tap would.
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		chooser.findViewById(R.id.external_action_btOk).performClick();

		KeyboardConfiguration configuration = KeyboardConfiguration.getInstance();
		assertEquals(KeyboardConfiguration.ActionType.CUSTOM, configuration.getExternalActionType());
		assertEquals("test.action.PICK", configuration.getExternalActionString());
		// flattenToString gives "test.action/test.action.PickActivity" here.
		assertEquals(pickApp.flattenToString(), configuration.getExternalActionComponentKey());
		assertTrue(chooser.isFinishing());
	}
}
