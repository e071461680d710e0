/*
 * Shows the what's-new page together with two consent checkboxes. The OK button is enabled only
 * while both are checked. A box whose stored version equals the current resource string starts
 * checked and disabled, so only new or changed terms need ticking. OK stores the current strings
 * and closes the activity through AcceptTermsListener.
 */
package com.milerio.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluepiano.full.R;

public class WhatsNewActivity extends AppCompatActivity {
	
	Button okButton;
	CheckBox tosBox;
	CheckBox privacyBox;
	
	/**
	 * Called by both checkbox listeners and once at the end of onCreate.
	 */
	final void updateOkButton() {
		boolean tosChecked = tosBox.isChecked(); 
		boolean privacyChecked = privacyBox.isChecked(); 
		okButton.setEnabled(tosChecked && privacyChecked);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.commons_activity_whats_new);

		WebView httpWindow = (WebView) findViewById(R.id.wn_webView);
		// Transparent, so the activity's background shows behind the HTML page.
		httpWindow.setBackgroundColor(Color.TRANSPARENT);
		httpWindow.loadUrl(getString(R.string.commons_whats_new_file_location));
		
		okButton = (Button) findViewById(R.id.wn_btnOk);
		
		tosBox = (CheckBox) findViewById(R.id.wn_cbTos); 
		privacyBox = (CheckBox) findViewById(R.id.wn_cbPrivacy);

		// A missing preference falls back to a non-null default, so the equals call below cannot
		// throw.
		String tosVersion = PreferenceManager.getDefaultSharedPreferences(this).getString("tos_version", "");
		boolean tosAccepted = tosVersion.equals(getString(R.string.commons_terms_of_service_url));
		tosBox.setChecked(tosAccepted);
		// An accepted box is locked in its checked state, so the user cannot withdraw that consent
		// here.
		tosBox.setEnabled(!tosAccepted);
		tosBox.setOnCheckedChangeListener(new TosCheckedListener(this));
		
		String privacyPolicyVersion = PreferenceManager.getDefaultSharedPreferences(this).getString("privacy_policy_version", "");
		boolean privacyAccepted = privacyPolicyVersion.equals(getString(R.string.commons_privacy_policy_url));
		privacyBox.setChecked(privacyAccepted);
		privacyBox.setEnabled(!privacyAccepted);
		privacyBox.setOnCheckedChangeListener(new PrivacyCheckedListener(this));
		
		findViewById(R.id.wn_tvTos).setOnClickListener(new TosLinkListener(this));
		findViewById(R.id.wn_tvPrivacy).setOnClickListener(new PrivacyLinkListener(this));
		
		okButton.setOnClickListener(new AcceptTermsListener(this));

		// Sets the initial enabled state. The checked listeners were attached after setChecked, so
		// they did not fire for those initial values.
		updateOkButton();
	}

}
