/*
 * Shows the product list in a dialog-style screen that cannot be left by touching outside or by
 * Back until a countdown has run out. setupExtras starts a WaitCountdownTimer whose ticks advance
 * the controller's progress and call updateViews. updateViews mirrors that progress into the
 * progress bar and enables the close button once the controller reports it enabled. The base
 * onCreate restores the controller state before setupExtras runs, so a recreated screen resumes
 * the countdown from the saved progress. Billing events with ordinal 3 close the screen, and all
 * others go to the base handling.
 */
package com.milerio.android.vending.billing.activity;

import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.vending.billing.BillingEvent2;

public class DemoJammerActivityInAppBilling extends IabListActivity_Base {

	private Button m_btnClose;
	
	ProgressBar m_progressBar;
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onBackPressed() {
		// Back is ignored while the close button is disabled, so the user cannot leave before the
		// countdown's onFinish enables it.
		if (getBillingState().isButtonEnabled()) {
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout must be set before super.onCreate, because the base onCreate runs initAll,
		// which looks up the views with findViewById.
		setContentView(R.layout.commons_dialog_demo_iab_billing);
		super.onCreate(savedInstanceState);
		// Touches outside the window are ignored, so the wait cannot be skipped that way either.
		setFinishOnTouchOutside(false);
	}


	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Each loader restart in updateListView creates a fresh IabListDataAdapter, and its result
		// reaches onLoadFinished and setProducts in the base class.
		return new IabListDataAdapter(this);
	}


	@Override
    public void onEvent(BillingEvent2 eAction){
	    logger.error("onIabEventReceived - eAction: " + eAction.toString());
	    boolean isHandled;
        // the event with ordinal 3 closes the dialog, all others go to the base class
        switch (eAction.ordinal()){
            case 3:
                isHandled = true;
                finish();
                break;
            default:
                isHandled = false;
        }
        // Events not consumed here fall through to the base handling, which acts on ordinals 1, 2,
        // 6 and 7.
        if (! isHandled) {
            super.onEvent(eAction);
        }
	}

	@Override
    protected void updateViews(final boolean isForce) {
        final IabListController billingState = getBillingState();
        final boolean isShowWaitLayout = billingState.isShowWaitLayout();
        
        // The list and the wait layout are exclusive: exactly one of them is visible.
        m_layList.setVisibility(isShowWaitLayout ? View.GONE : View.VISIBLE);
        m_layWait.setVisibility(isShowWaitLayout ? View.VISIBLE: View.GONE);
        
        m_progressBar.setProgress(billingState.getProgress());
        
        // m_btnClose and m_progressBar are set in setupExtras, which initAll calls before the
        // first updateViews.
        m_btnClose.setEnabled(billingState.isButtonEnabled());
        
        updateListView(isForce);
    }


	@Override
    protected void initViews() {
        m_layList = (RelativeLayout) findViewById(R.id.commons_dialog_demo_iab_billing_iab_layList);
        m_layWait = (RelativeLayout) findViewById(R.id.commons_dialog_demo_iab_billing_layWait);

        m_tvTitle =  (TextView) findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_title);
        // The title view is hidden, and only the description text is shown above the list.
        m_tvTitle.setVisibility(View.GONE);
        
        m_tvDescription = (TextView) findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_txtInfo);
        m_tvDescription.setText(R.string.commons_dialog_demo_iab_billing_text_info);        
        m_tvEmptyList = (TextView) findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_txtListEmpty);
        m_tvError = (TextView) findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_txtError);
        
        final IabItemAdapter oAdapter = new IabItemAdapter(this);
        m_listView  = (ListView) findViewById(R.id.commons_dialog_demo_iab_billing_lvProducts);
        m_listView.setOnItemClickListener(this);         
        m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_listView.setAdapter(oAdapter);
        
        setProductAdapter(oAdapter);
    }

	@Override
	protected void setupExtras() {
		m_btnClose  = (Button) findViewById(R.id.commons_dialog_demo_iab_billing_button);
		m_btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		final Button btnRate = (Button) findViewById(R.id.commons_dialog_demo_iab_billing_button_rate);
		btnRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    final Intent oIntent = new Intent(Intent.ACTION_VIEW);
			    oIntent.setData(Uri.parse(
			    		getApplicationContext().getString(R.string.commons_dialog_demo_iab_billing_rate_market)));
			    startActivity(oIntent);
			}
		});
		
		final int iUpdateInterval =
				getApplicationContext().getResources()
				.getInteger(R.integer.commons_dialog_demo_iab_billing_update_interval_int);
		final int iWaitTime = 
				getApplicationContext().getResources()
				.getInteger(R.integer.commons_dialog_demo_iab_billing_wait_time_int);
		// The bar's maximum is the number of ticks in the whole wait. For example, a wait of 10000
		// ms with a 1000 ms interval gives 10 steps. The interval resource must not be zero, or
		// this division throws.
		int iCounterMax = iWaitTime / iUpdateInterval;  
		m_progressBar = (ProgressBar) findViewById(R.id.commons_dialog_demo_iab_billing_progressbar_demo);
		m_progressBar.setMax(iCounterMax);
		// The time left subtracts the ticks already counted in the restored progress. With
		// progress 4 in the example above, the timer runs 10000 − 4 × 1000 = 6000 ms.
		final int iUntilFinished = iWaitTime - getBillingState().getProgress() * iUpdateInterval;
		(new WaitCountdownTimer(this, iUntilFinished, iUpdateInterval)).start(); 
	}

}
