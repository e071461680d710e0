/*
 * Shows a demo-version dialog with a progress indicator and purchase links, and finishes the
 * activity after a button choice. onCreate restores the wait time and progress from the saved
 * state or from the launch intent. The first window focus after that builds and shows the dialog.
 * onClick sends the buy button to in-app billing or to the store page, depending on whether the
 * application has billing. prepareDemo and shouldShowDemoDialog are overridable hooks; by default
 * nothing is prepared and the dialog always shows.
 */
package com.milerio.bluepiano.barcodekbd.activity;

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
import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.activity.ProgressTaskDialog;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.bluepiano.barcodekbd.MESHConnectApplication;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

public class DemoJammerActivityBase
	extends Activity
	implements DialogInterface.OnClickListener {

	static private final String
		ACTION_RETURN_RESULT = NetUtils.qualify(DemoJammerActivity.class, "ACTION_RETURN_RESULT");

	public static Logger log = LoggerRegistry.getLogger("TEC-IT DemoJammer");

	private int waitTime;

	private int progress;

	private ProgressTaskDialog progressDialog = null;

	/**
	 * Set at the end of onCreate and cleared on the first focus gain, so the dialog is built once
	 * per creation and not on every return of focus.
	 */
	private boolean initialized = false;

	public DemoJammerActivityBase() {
		super();
	}

	/**
	 * Returns false when no installed app can handle the bulk-buy link.
	 */
	final boolean openBulkBuyPage() {

		/*
		 * Open Bulk Buy web page
		 */
		final Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(getApplicationContext().getString(R.string.commons_dialog_demo_buy_bulk)));

		try {
			startActivity(intent);

		} catch (ActivityNotFoundException exception) {
			return false;
		}

		return true;
	}

	/**
	 * Opens the in-app billing list only when there is a network connection. Without one it shows
	 * a toast and returns false, which keeps the activity open after the buy click.
	 */
	final boolean startIabPurchase() {

		/*
		 * Lauch IAB
		 */
		if (NetUtils.hasNetworkConnection(getApplicationContext())) {

			final Intent intent = new Intent(getApplicationContext(), IabListActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} else {
			Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	final boolean openMarketPage() {

		/*
		 * Open Google Play Store web page
		 */
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// An application of type MESHConnectApplication gets its own store link; every other
		// application uses the full-version link.
		if(this.getApplication() instanceof MESHConnectApplication)
			intent.setData(Uri.parse(getApplicationContext().getString(R.string.demo_buy_google_market_meshConnect)));
		else
			intent.setData(Uri.parse(getApplicationContext().getString(R.string.demo_buy_google_market_full)));
		startActivity(intent);

		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The positive button, and any other button not listed, only finishes. With the neutral
		// button, a missing billing setup opens the store page and finishes; with billing,
		// finishing depends on the result of startIabPurchase.
		boolean finish = true;

		switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:

				if (!((TApplication) getApplication()).hasBilling())
					openMarketPage();

				else
					finish = startIabPurchase();

				break;
		
			case DialogInterface.BUTTON_NEGATIVE:

				openMarketPage();

				break;
		}

		if (finish)
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prepareDemo();

		// When there is no saved state, the launch intent's extras supply the same PARAM_WAITTIME
		// and PARAM_PROGRESS keys. Missing keys fall back to 5 and 0.
		if (savedInstanceState == null) {

			final Intent intent = getIntent();

			if (intent != null)
				savedInstanceState = intent.getExtras();

		}

		if (savedInstanceState != null) {

			waitTime = savedInstanceState.getInt("PARAM_WAITTIME", 5);

			progress = savedInstanceState.getInt("PARAM_PROGRESS", 0);

		} else {

			waitTime = 5;
			progress = 0;
		}

		initialized = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The dialog's current progress is copied back before saving, so a recreated activity
		// reopens the dialog at the progress where it stopped.
		if (progressDialog != null)
			progress = progressDialog.getProgress();

		outState.putInt("PARAM_WAITTIME", waitTime);
		outState.putInt("PARAM_PROGRESS", progress);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (initialized && hasFocus) {

			initialized = false;

			if (shouldShowDemoDialog()) {
				progressDialog = createDemoDialog();
				// After the dialog is shown, LinkMovementMethod is set on its message view so that
				// taps on spans in the message are handled.
				progressDialog.show();
                ((TextView) progressDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}

		}

	}

	protected ProgressTaskDialog createDemoDialog() {

		final String title = AppSnapshot.getInstance().getAppName();

		// The wait time is multiplied by ten, so the default of 5 gives 50.
		final ProgressTaskDialog demoDialog = new ProgressTaskDialog(this, progress, waitTime * 10, 100);
		demoDialog.setTitle(title);

		if (((TApplication) getApplication()).hasBilling()) {

			String buy = getString(R.string.barcode_scanner_demo_buy);
			String barcodeScannerPart1 = getString(R.string.barcode_scanner_demo_iab_part1);
			String barcodeScannerPart3 = getString(R.string.barcode_scanner_demo_iab_part3);
			SpannableString sb = new SpannableString(barcodeScannerPart1 + buy + barcodeScannerPart3);
			DemoJammerPrimarySpan dfs = new DemoJammerPrimarySpan(this);
			// The span range comes from indexOf on the joined text, so it covers the first
			// occurrence of the buy string. For example, with parts "Tap ", "buy", " now" it spans
			// positions 4 to 7.
			sb.setSpan(dfs,
					(barcodeScannerPart1+buy+barcodeScannerPart3).indexOf(buy),
					(barcodeScannerPart1+buy+barcodeScannerPart3).indexOf(buy) + buy.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			demoDialog.setMessage(sb);
			demoDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.barcode_scanner_demo_buy), this);

		} else {

			// MESHConnect gets a plain license message without spans. Other applications get five
			// joined parts, with one span over part 2 and another over part 4, each placed by
			// indexOf in the same way as the buy text.
			if(this.getApplication() instanceof MESHConnectApplication){
				String message = getString(R.string.commons_preferences_license_status_dialog_msg_demo);
				demoDialog.setMessage(message);
			} else {
				String moasStr = getString(R.string.barcode_scanner_demo_moas_part2);
				String bpprimeStr = getString(R.string.barcode_scanner_demo_moas_part4);
				SpannableString sb = new SpannableString(getString(R.string.barcode_scanner_demo_moas_part1)+moasStr+
						getString(R.string.barcode_scanner_demo_moas_part3)+bpprimeStr+
						getString(R.string.barcode_scanner_demo_moas_part5));
				DemoJammerSecondarySpan dsfs = new DemoJammerSecondarySpan(this);
				sb.setSpan(dsfs,
						(getString(R.string.barcode_scanner_demo_moas_part1)+moasStr+getString(R.string.barcode_scanner_demo_moas_part3)+bpprimeStr+getString(R.string.barcode_scanner_demo_moas_part5)).indexOf(moasStr),
						(getString(R.string.barcode_scanner_demo_moas_part1)+moasStr+getString(R.string.barcode_scanner_demo_moas_part3)+bpprimeStr+getString(R.string.barcode_scanner_demo_moas_part5)).indexOf(moasStr) + moasStr.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				DemoJammerTertiarySpan dtfs = new DemoJammerTertiarySpan(this);
				sb.setSpan(dtfs,
						(getString(R.string.barcode_scanner_demo_moas_part1)+moasStr+getString(R.string.barcode_scanner_demo_moas_part3)+bpprimeStr+getString(R.string.barcode_scanner_demo_moas_part5)).indexOf(bpprimeStr),
						(getString(R.string.barcode_scanner_demo_moas_part1)+moasStr+getString(R.string.barcode_scanner_demo_moas_part3)+bpprimeStr+getString(R.string.barcode_scanner_demo_moas_part5)).indexOf(bpprimeStr) + bpprimeStr.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				demoDialog.setMessage(sb);
			}
			demoDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.barcode_scanner_demo_buy), this);

		}

		// Every variant gets the neutral buy button and the positive continue button; onClick
		// simply finishes for the continue button.
		demoDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.barcode_scanner_demo_continue), this);

		return demoDialog;
	}

	protected void prepareDemo() {
	}

	/**
	 * By default the dialog shows on every creation; onWindowFocusChanged asks this only once per
	 * creation.
	 */
	protected boolean shouldShowDemoDialog() {
		return true;
	}

}
