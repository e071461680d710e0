/*
 * Shows the purchasable products and picks a subscription wording or a one-off-item wording for
 * its title and license text, depending on whether the application's billing offers any
 * subscription SKUs. onCreate prepares the styled headline and the license text before handing
 * over to the base onCreate, whose initAll calls initViews and updateViews, which read these
 * fields. updateViews sets the headline and description and then delegates to updateListView.
 * updateListView shows either the product layout or an error layout with a refresh button,
 * depending on whether the controller's data list is empty. On start, a licensed installation asks
 * for the storage permission, and with a manual license also the phone-state permission.
 */
package com.milerio.android.vending.billing.activity;

import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.permission.Permission;
import com.milerio.android.permission.PermissionRequest;
import com.milerio.android.vending.billing.IabEnvironment;

import java.util.EnumSet;

/**
 * Shows the purchase dialog with the in app products or, if available,
 * the subscriptions.
 */
public class IabListActivity
extends IabListActivity_Base {

    /**
     * Shown while the controller's data list has entries and hidden otherwise.
     */
    private LinearLayout productsLayout; 
    /**
     * Shown instead of productsLayout when the data list is empty; it holds the refresh button.
     */
    private LinearLayout errorLayout; 
    /**
     * Built once in onCreate and set on the headline view on each updateViews.
     */
    private SpannableStringBuilder headline;
    /**
     * HTML-formatted license text chosen in onCreate and rendered by showDescription.
     */
    private String licenseInfo;
    
    protected void updateListView(final boolean isForce){
    		// The empty check drives both the empty-list hint and which of the two layouts below
    		// is visible.
    		boolean mbIsEmpty = getBillingState().generateDataList().isEmpty();
    		String sErrorMsg = getBillingState().getError();
        
        m_tvEmptyList.setVisibility(mbIsEmpty ? View.VISIBLE: View.GONE);
        
        m_tvError.setText(sErrorMsg);
        m_tvError.setVisibility(sErrorMsg.isEmpty() ? View.GONE: View.VISIBLE);
        // Unlike the base version, the in-list error is always hidden, and the error appears only
        // in m_tvError.
        m_tvErrorInListView.setVisibility(View.GONE);

        if (mbIsEmpty){
        		m_tvHeadLine.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE); 
            // The enabled state follows visibility, so the hidden layout is also switched off.
            productsLayout.setEnabled(false);
        		errorLayout .setVisibility(View.VISIBLE); 
        		errorLayout .setEnabled(true);
        } else{
			m_tvHeadLine.setVisibility(View.VISIBLE);
        	productsLayout.setVisibility(View.VISIBLE); 
        	productsLayout.setEnabled(true);
			errorLayout .setVisibility(View.GONE); 
			errorLayout .setEnabled(false);
        }

        if (isForce){
            // Restarting loader 0 makes onCreateLoader build a new IabListDataAdapter, and its
            // result arrives in onLoadFinished and replaces the adapter contents.
            getLoaderManager().restartLoader(0, null, this);
        }
    }
    
    protected void initViews(){
        m_layList 		= (RelativeLayout) findViewById(R.id.commons_billing_iab_layList);
        m_layWait 		= (RelativeLayout) findViewById(R.id.commons_billing_iab_layWait);
        m_tvDescription = (TextView) findViewById(R.id.commons_billing_iab_tvDescription);

        m_tvHeadLine = (TextView) findViewById(R.id.commons_billing_iab_tvHeadLine);

        
        productsLayout = (LinearLayout) findViewById(R.id.commons_billing_iab_layProducts);
        errorLayout    = (LinearLayout) findViewById(R.id.commons_billing_iab_layError);

        m_btnRefresh = (Button) findViewById(R.id.commons_billing_iab_error_refresh_button);
        m_btnRefresh.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View view) {
      		// A missing connection only produces a toast; the forced reload below runs either way.
      		if (!NetUtils.hasNetworkConnection(getApplicationContext())) {
      			Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
      		}

              // A BillingException from the forced reload is turned into an error message by
              // loadProducts.
              IabListActivity.this.loadProducts(true);
      	  }
        });
        
        m_tvEmptyList = (TextView) findViewById(R.id.commons_billing_iab_tvEmptyList);
        m_tvError     = (TextView) findViewById(R.id.commons_billing_iab_tvError);
        m_tvErrorInListView = (TextView) findViewById(R.id.commons_billing_iab_tvErrorInList);
        
        final IabItemAdapter oAdapter = new IabItemAdapter(this);
        m_listView  = (ListView) findViewById(R.id.commons_billing_iab_lvProducts);
        m_listView.setOnItemClickListener(this);         
        m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_listView.setAdapter(oAdapter);
        
        setProductAdapter(oAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        
        // The layout, headline and license text must all be ready before super.onCreate, because
        // the base onCreate ends in initAll, which finds views and calls updateViews.
        setContentView(R.layout.commons_activity_iab_list);
		String s = getString(R.string.commons_billing_iab_txtInfo_text_headline);
		SpannableStringBuilder cs = new SpannableStringBuilder(s );
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.7f);
    		ForegroundColorSpan oColor = new  ForegroundColorSpan(getResources().getColor(R.color.commons_inapp_billing_headline_text_color));
    		StyleSpan           bss = new StyleSpan(android.graphics.Typeface.BOLD);
    		// Each span covers the whole string. INCLUSIVE_INCLUSIVE means text inserted at either
    		// end would take the same 1.7 times size, color and bold style.
    		cs.setSpan(sizeSpan, 0, cs.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		cs.setSpan(oColor	, 0, cs.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		cs.setSpan(bss		, 0, cs.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		headline = cs;
    	
        // A non-empty subscription SKU list selects the subscription wording. Otherwise the item
        // wording is used, with the demo hint string inserted as its format argument.
        if (!((TApplication)getApplication()).getBilling().getSubscriptionSkus().isEmpty()){
            // subscription-variant
            setTitle(R.string.commons_billing_iab_title_sub);
            this.licenseInfo = getString(R.string.commons_billing_license_info_sub);
        } else{
            setTitle(R.string.commons_billing_iab_title);
            this.licenseInfo =
            		getString(
            				R.string.commons_billing_license_info_item,
            				getString(R.string.commons_billing_license_info_demo_hint_part)
            				);
        }  
        
        super.onCreate(savedInstanceState);
    }
    
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
				return new IabListDataAdapter(this);
		}

		@Override
    protected void onStart() {
        super.onStart();
		// Runs after the base onStart has registered the billing receiver, and permission checks
		// happen only for a licensed installation.
		if(IabEnvironment.getInstance().isLicensed()){
			final EnumSet<Permission> oFoo;
			// A manual license also requests READ_PHONE_STATE; otherwise only storage is
			// requested.
			if(((TApplication)getApplicationContext()).hasManualLicense()){
				oFoo =  EnumSet.of(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_PHONE_STATE);
			} else {
				oFoo =  EnumSet.of(Permission.WRITE_EXTERNAL_STORAGE);
			}
	        PermissionRequest.getInstance(this, 0, IabListActivity.class)
	        	.checkPermissions(oFoo);
        }
    }

	@Override
    protected void updateViews(final boolean isForce) {
        final IabListController billingState = getBillingState();

        m_tvDescription.setText(licenseInfo);
        // showDescription overwrites the plain text set above with the HTML-parsed version and
        // marks the description as shown.
        showDescription(licenseInfo);
					
        m_tvHeadLine.setText(headline);
			
			// showDescription has just set m_isDescriptionShown, so this is false here and the
			// list layout is the visible one.
			final boolean isShowWaitLayout = billingState.isShowWaitLayout() && !m_isDescriptionShown;
			m_layList.setVisibility(isShowWaitLayout ? View.GONE : View.VISIBLE);
			m_layWait.setVisibility(isShowWaitLayout ? View.VISIBLE: View.GONE);
        				
        updateListView(isForce);
    }
    
    protected void showDescription(String s){    	
    	// An empty or null text makes the view INVISIBLE, which, unlike GONE, keeps its space in
    	// the layout.
    	if (TextUtils.isEmpty(s)){
    		m_tvDescription.setVisibility(View.INVISIBLE);
    	} else{
    		m_tvDescription.setVisibility(View.VISIBLE);
		// API 24 and later take the flags argument of Html.fromHtml, while older versions only
		// have the one-argument form.
		if (Build.VERSION.SDK_INT >= 24) {
			m_tvDescription.setText(Html.fromHtml((String)s, Html.FROM_HTML_MODE_LEGACY));
		}else {
			m_tvDescription.setText(Html.fromHtml(s));
		}
			// LinkMovementMethod makes links in the parsed HTML respond to taps.
			m_tvDescription.setMovementMethod (LinkMovementMethod.getInstance ());
    	}
    	// Set in both branches, and onResume in the base class clears it again.
    	m_isDescriptionShown = true;
    }
}
