/*
 * Shows a demo-limitation prompt and reports the outcome by broadcast. The dialog type,
 * destination, wait time and progress come from saved state or launch extras, and the dialog
 * appears on the first window focus. createDialog builds a ProgressTaskDialog whose text and
 * buttons depend on the type and on billing support. Button clicks either broadcast the result
 * with the destination, open a purchase page or in-app billing, and finish only when the chosen
 * action succeeds. Protected hooks such as canShowDialog, canFinishOnOk, showDialog and
 * finishWithDestination let subclasses change when the dialog shows and how results are sent.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.AppSnapshot;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.rating.AppRatingState;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.support.AppRating;
import com.milerio.android.net.NetUtils;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.bluepiano.barcodekbd.MESHConnectApplication;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import app.dialog.result.DialogResultListener;

public class DemoJammerActivity extends Activity implements
		DialogInterface.OnClickListener, DialogResultListener {

	protected static Logger LOG = LoggerRegistry.getLogger("Acme DemoJammer");

	private static final int DEFAULT_WAITTIME = 5;
	private static final int DEFAULT_DIALOG = 1;

	/** Key for getting the result delivered to the original caller. */
	public static final String RESULT_ACTION = NetUtils.qualify(
			DemoJammerActivity.class, "ACTION_RETURN_RESULT");

	/** Type of popup to show */
	private static final String PARAM_DIALOG = "PARAM_DIALOG";
	private static final String PARAM_DESTINATION = "PARAM_DESTINATION";
	/**
	 * For timed dialogs how long to wait, in seconds, defaulted to
	 * {@link #DEFAULT_WAITTIME}
	 */
	private static final String PARAM_WAITTIME = "PARAM_WAITTIME";
	/**
	 * For timed dialogs the current progress, defaulted to 0
	 */
	private static final String PARAM_PROGRESS = "PARAM_PROGRESS";
	/**
	 * Valid types are 0 to 4 after restoreState; 2, 3 and 4 select special dialogs and every other
	 * value uses the default demo dialog.
	 */
	private int dialogType;
	private int waitTime;
	private int progress;
	/**
	 * Sent with every result broadcast; -1 when no destination was supplied.
	 */
	private int destination;

	private ProgressTaskDialog progressDialog = null;
	private boolean dialogShowing;
	private boolean shouldShowDialog = false;

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Positive broadcasts the result and finishes only if canFinishOnOk allows it. Negative
		// and neutral finish only when their page or activity actually opened. Any other button
		// value finishes.
		boolean finish = true;
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			finishWithDestination();
			finish = canFinishOnOk();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			finish = openBuyBulkPage();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			if (((TApplication) getApplication()).hasBilling()) {
				finish = startIabActivity();
			} else {
				finish = openMarketPage();
			}
			break;
		default:
			break;
		}
		if (finish) {
			DemoJammerActivity.this.finish();
		}
	}

	/**
	 * Opens the market page of the app.
	 */
	boolean openMarketPage() {
		// Returns false and shows a toast when no app can handle the view intent, which keeps this
		// activity open.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		if (getApplication() instanceof MESHConnectApplication) {
			intent.setData(Uri.parse(getApplicationContext().getString(
					R.string.demo_buy_google_market_demo)));
		} else {
			intent.setData(Uri.parse(getApplicationContext().getString(
					R.string.demo_buy_google_market_demo)));
		}

		try {
			startActivity(intent);
			return true;
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(
					getApplicationContext(),
					getApplicationContext().getString(
							R.string.barcode_scanner_demo_buy_no_market_app),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Starts the in-app billing list activity if a network connection exists.
	 */
	boolean startIabActivity() {
		// Requires a network connection; the new-task flag lets the billing list start from the
		// application context.
		if (NetUtils.hasNetworkConnection(getApplicationContext())) {
			Intent iabIntent = new Intent(getApplicationContext(),
					IabListActivity.class);
			iabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(iabIntent);
			return true;
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.commons_error_no_internet, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * Opens the bulk purchase page.
	 * 
	 * @return true if the page was opened
	 */
	boolean openBuyBulkPage() {
		// Returns false silently when nothing can open the page.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getApplicationContext().getString(
				R.string.commons_dialog_demo_buy_bulk)));
		try {
			startActivity(intent);
			return true;
		} catch (final ActivityNotFoundException e) {
			return false;
		}
	}

	protected boolean isDialogShowing() {
		return dialogShowing;
	}

	protected boolean canShowDialog() {
		return true;
	}

	protected void finishWithDestination() {
		// Reports RESULT_OK with the current destination but does not finish the activity itself.
		ResultBroadcastFilter.sendResultBroadcast(this, Activity.RESULT_OK,
				destination);
	}

	protected boolean canFinishOnOk() {
		return true;
	}

	protected void showDialog() {
		if (canShowDialog()) {
			// The flag is set before the dialog is built, so it stays set even when createDialog
			// returns null.
			markDialogShowing();

			progressDialog = createDialog(dialogType);
			if (progressDialog != null) {
				progressDialog.show();
				((TextView) progressDialog.findViewById(android.R.id.message))
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	protected void clearDialogShowing() {
		dialogShowing = false;
	}

	protected void markDialogShowing() {
		dialogShowing = true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts unmarked; the saved instance state takes priority over the launch extras, and
		// restoreState copes with neither existing.
		clearDialogShowing();

		Bundle bundle = savedInstanceState;
		if (bundle == null) {
			Intent startIntent = getIntent();
			if (startIntent != null) {
				bundle = startIntent.getExtras();
			}
		}
		restoreState(bundle);

		// The dialog is deferred until the window has focus; see onWindowFocusChanged.
		shouldShowDialog = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Captures the live progress so a re-created dialog resumes where it stopped.
		if (progressDialog != null) {
			progress = progressDialog.getProgress();
		}
		state.putInt(PARAM_DIALOG, dialogType);
		state.putInt(PARAM_DESTINATION, destination);
		state.putInt(PARAM_WAITTIME, waitTime);
		state.putInt(PARAM_PROGRESS, progress);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is cleared first, so only the first focus gain after onCreate shows the dialog.
		if (shouldShowDialog && hasFocus) {
			shouldShowDialog = false;
			showDialog();
		}				
	}

	/**
	 * Initializes internal state from the given bundle, or with defaults if
	 * no bundle is given.
	 */
	protected void restoreState(final Bundle savedBundle) {
		// Without a bundle the type defaults to 1, but a bundle lacking the key yields 0; both
		// reach the default dialog.
		if (savedBundle == null) {
			dialogType = DEFAULT_DIALOG;
			destination = -1;
			waitTime = DEFAULT_WAITTIME;
			progress = 0;
		} else {
			dialogType = savedBundle.getInt(PARAM_DIALOG, 0);
			destination = savedBundle.getInt(PARAM_DESTINATION, -1);
			waitTime = savedBundle.getInt(PARAM_WAITTIME, DEFAULT_WAITTIME);
			progress = savedBundle.getInt(PARAM_PROGRESS, 0);
		}

		// Values outside 0 to 4 fall back to 0; for example, 7 becomes 0 and gets the default
		// dialog.
		if (dialogType != 0 && dialogType != 1 && dialogType != 2
				&& dialogType != 3 && dialogType != 4) {
			dialogType = 0;
		}
	}

	protected ProgressTaskDialog createDialog(final int reason) {
		ProgressTaskDialog dialog = null;

		final String title = AppSnapshot.getInstance().getAppName();

		// Ten times the wait in seconds, so the default 5 gives 50.
		final int progressValue = waitTime * 10;
		switch (reason) {
		default: {
			dialog = new ProgressTaskDialog(this, progress, progressValue, 100);
			dialog.setTitle(title);

			if (((TApplication) getApplication()).hasBilling()) {
				final String buyButton = getString(R.string.barcode_scanner_demo_buy);
				final String part1 = getString(R.string.barcode_scanner_demo_iab_part1);
				final String part3 = getString(R.string.barcode_scanner_demo_iab_part3);
				final String dialogMessage = part1 + buyButton + part3;
				final SpannableString dialogMessageSpannable = new SpannableString(
						dialogMessage);
				// Add first span
				final DemoJammerFirstLinkSpan firstLinkSpan = new DemoJammerFirstLinkSpan(
						this);
				// The span covers the first occurrence of the buy text in the joined message, from
				// its start to its start plus its length.
				int start = dialogMessage.indexOf(buyButton);
				int end = dialogMessage.indexOf(buyButton);
				dialogMessageSpannable.setSpan(firstLinkSpan, start, end
						+ buyButton.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				dialog.setMessage(dialogMessageSpannable);

				dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
						getString(R.string.barcode_scanner_demo_buy), this);
			} else {
				// The billing-free branch uses a plain message for MESHConnectApplication and
				// otherwise adds two linked parts, with a different neutral label than the billing
				// branch.
				if (getApplication() instanceof MESHConnectApplication) {
					dialog.setMessage(getString(R.string.commons_preferences_license_status_dialog_msg_demo));
				} else {
					final String moas = getString(R.string.barcode_scanner_demo_moas_part2);
					final String google = getString(R.string.barcode_scanner_demo_moas_part4);
					final String dialogMessage = getString(R.string.barcode_scanner_demo_moas_part1)
							+ moas
							+ getString(R.string.barcode_scanner_demo_moas_part3)
							+ google
							+ getString(R.string.barcode_scanner_demo_moas_part5);
					final SpannableString dialogMessageSpannable = new SpannableString(
							dialogMessage);
					// Add second span and third span
					final DemoJammerSecondLinkSpan segondLinkSpan = new DemoJammerSecondLinkSpan(
							this);
					int start = dialogMessage.indexOf(moas);
					int end = dialogMessage.indexOf(moas);
					dialogMessageSpannable.setSpan(segondLinkSpan, start, end
							+ moas.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					final DemoJammerThirdLinkSpan thirdLinkSpan = new DemoJammerThirdLinkSpan(
							this);
					start = dialogMessage.indexOf(google);
					end = dialogMessage.indexOf(google);
					dialogMessageSpannable.setSpan(thirdLinkSpan, start, end
							+ google.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					dialog.setMessage(dialogMessageSpannable);
				}

				dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
						getString(R.string.barcode_scanner_demo_moas_google),
						this);
			}

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.barcode_scanner_demo_continue), this);
			break;
		}
		case 2: {
			// Arbor Gladius
			dialog = new ProgressTaskDialog(this, progress, progressValue, 100);
			dialog.setTitle(title);
			dialog.setMessage(getString(R.string.barcode_scanner_arbor_gladius_5));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(android.R.string.ok), this);
			break;
		}
		case 3: {
			// Hand Held Scanner
			dialog = new ProgressTaskDialog(this, progress, progressValue, 100);
			dialog.setTitle(title);
			dialog.setMessage(getString(R.string.barcode_scanner_hsm_scanner));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(android.R.string.ok), this);
			break;
		}
		// Type 4 creates no dialog and returns null: the rater shows its own prompt, and
		// dialogShowing stays set.
		case 4: {
			AppRatingState appRatingState = ((AppRatingState) AppRating
					.getInstance());
			appRatingState.applyRating(this);
			appRatingState.promptIfNeeded(this);
			break;
		}
		}

		return dialog;
	}

	@Override
	public void onDialogResult(int arg0) {
		// Positive only finishes, with no broadcast; any other value broadcasts the result and
		// leaves the activity open.
		switch (arg0) {
		case DialogInterface.BUTTON_POSITIVE:
			finish();
			break;
		default:
			finishWithDestination();
			break;
		}
	}
	
}
