/*
 * Opens the demo nag activity with a wait time and a saved progress, then drives the
 * ProgressTaskDialog it shows. One test lets the countdown thread and the main looper run in turns
 * until the positive button is enabled, then checks the final progress. The other test pulls the
 * two clickable spans out of the dialog message and checks that each starts a view intent for a
 * buy page.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.milerio.android.barcodekbd.activity.ProgressTaskDialog;
import com.milerio.android.bluepiano.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The nag after received data resumes its countdown from the saved progress; its links open the buy pages. */
@RunWith(RobolectricTestRunner.class)
public class DemoJammerActivityBaseTest {

	@Test
	public void resumedCountdownEndsBeforeContinue() throws InterruptedException {
		DemoJammerActivityBase activity = start(45);
		ProgressTaskDialog dialog = (ProgressTaskDialog) ShadowDialog.getLatestDialog();
		// The dialog cannot be dismissed with back; only its buttons end it.
		assertFalse(shadowOf(dialog).isCancelable());
		// it goes on from the saved progress (the countdown thread may have moved it on already)
		assertTrue(dialog.getProgress() >= 45);
		Button proceed = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		// Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper each
		// round so the countdown thread's posted updates run.
		for (int i = 0; i < 100 && !proceed.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The finished countdown stands at 50, whatever progress it resumed from.
		assertEquals(50, dialog.getProgress());
		proceed.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void messageLinksOpenTheBuyPages() {
		DemoJammerActivityBase activity = start(0);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
		assertEquals(2, links.length);

		links[0].onClick(message);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(activity.getString(R.string.commons_dialog_demo_buy_bulk), page.getDataString());
		// Besides opening the page, the first link also finishes the activity.
		assertTrue(activity.isFinishing());

		links[1].onClick(message);
		assertEquals(activity.getString(R.string.demo_buy_google_market_full),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** As BluePianoCameraKeyboard starts it after received data. */
	private static DemoJammerActivityBase start(int progress) {
		// A progress of 45 resumes the countdown close to 50; 0 starts it from the beginning.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoJammerActivityBase.class)
				.putExtra("PARAM_WAITTIME", 5).putExtra("PARAM_PROGRESS", progress)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(DemoJammerActivityBase.class, intent).setup().windowFocusChanged(true).get();
	}
}
