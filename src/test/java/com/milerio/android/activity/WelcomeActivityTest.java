/*
 * Walks the welcome pager the way the settings' welcome entry opens it. The pager holds three
 * pages plus one extra item. Buttons jump to pages, back goes one page back, and the info line
 * changes with the page. Moving onto the extra item closes the activity and stores
 * LAST_VERSION_CODE. Page URLs are read from the WebView of each page fragment, found by the tag
 * the pager adapter gives it.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.milerio.android.bluepiano.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome pages go page by page; past the last one the activity records the version and closes. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void pagesGoOneByOneAndTheLastClosesTheWelcome() {
		// as the settings' "Welcome" entry starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("backup-finished", true);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.activity_welcome_pager);
		ViewGroup buttons = activity.findViewById(R.id.activity_welcome_buttons);
		TextView info = activity.findViewById(R.id.activity_welcome_info);
		// The extra fourth item is not a page: reaching it closes the welcome.
		assertEquals(3 + 1, pager.getAdapter().getCount());
		assertEquals("file:///android_asset/html-en/welcome_01.html", pageUrl(activity, pager, 0));

		// The button at index 1 moves to page 1, so button positions match page indexes.
		buttons.getChildAt(1).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		// A middle page tells the user to swipe for more.
		assertEquals(activity.getString(R.string.commons_welcome_activity_swipe_more), info.getText().toString());

		// Back moves to the previous page instead of closing the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, pager.getCurrentItem());

		buttons.getChildAt(2).performClick();
		idle();
		// The last real page tells the user to swipe to start.
		assertEquals(activity.getString(R.string.commons_welcome_activity_swipe_start), info.getText().toString());
		assertEquals("file:///android_asset/html-en/welcome_03.html", pageUrl(activity, pager, 2));

		// Index 3 is the extra item, whose selection ends the welcome.
		pager.setCurrentItem(3);
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("LAST_VERSION_CODE"));
	}

	private static String pageUrl(WelcomeActivity activity, ViewPager pager, int page) {
		WebView view = (WebView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
		return shadowOf(view).getLastLoadedUrl();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
