/*
 * Shows the progress of an NFC tag read and, when the result qualifies, closes and broadcasts the
 * tag's ID and data as a scan result. A discovery intent is wrapped in a TagSession and sent,
 * together with ReadSettings built from CameraConfiguration, to the NFC service. The service calls
 * back into onConnected, onDisconnected and onRefresh, and refreshStatus then reads the service's
 * TagState to update the texts, vibrate and possibly transmit on its own. performAction ends each
 * user or automatic path; for TRANSMIT it stores the tag so that onDestroy can broadcast it. Many
 * CameraConfiguration flags take NFC-specific meanings here, for example isSoundEnabled selects
 * the reverse flag for NfcV tags.
 */
package com.milerio.android.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.CodeKind;
import com.milerio.android.barcodekbd.ScanSource;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.barcodekbd.scandata.UserScanData;
import com.milerio.android.hex.HexUtils;
import com.milerio.android.nfc.service.NFCServiceManager;
import com.milerio.android.nfc.service.ServiceListener;
import com.milerio.android.nfc.service.ServiceNotConnectedException;
import com.milerio.android.nfc.tech.IsoDepTechnology;
import com.milerio.android.nfc.tech.NdefTechnology;
import com.milerio.android.nfc.tech.NfcATechnology;
import com.milerio.android.nfc.tech.NfcBTechnology;
import com.milerio.android.nfc.tech.NfcFTechnology;
import com.milerio.android.nfc.tech.NfcVTechnology;
import com.milerio.android.permission.GpsUtils;

public class NFCReaderActivity extends Activity implements ServiceListener {

	// ------------------------------------------------------------
	// Static Members
	// ------------------------------------------------------------

	private static int defaultTextColor;
	
	// ------------------------------------------------------------
	// Members
	// ------------------------------------------------------------

	private NFCReaderActivity$EventReceiver eventReceiver;
	
	/**
	 * Given this activity, which implements ServiceListener, so the service's callbacks arrive in
	 * onConnected, onDisconnected and onRefresh.
	 */
	private NFCServiceManager nfcService;
	/**
	 * Stays NONE unless performAction runs TRANSMIT; onDestroy checks it to decide whether to
	 * broadcast lastTag.
	 */
	ActivityAction action;
	/**
	 * Set only by a TRANSMIT action and read only in onDestroy.
	 */
	private TagState lastTag;
	/**
	 * Singleton configuration fetched in onCreate; the helper methods below give its flags their
	 * meaning for each tag technology.
	 */
	CameraConfiguration barcodeConfig;
	private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    
    /**
     * awaitingFocus defers the adapter check from onResume to the next focus gain. initialStart is
     * true on a fresh start until the service connects. pendingRetry marks a tag read that failed
     * because the service was not yet connected, and onConnected retries it.
     */
    private boolean awaitingFocus, initialStart, pendingRetry;
    /**
     * Together with lastCommStatus, holds the values from the previous refresh, so vibration fires
     * only when they change.
     */
    private boolean lastConnected;
    private CommStatus lastCommStatus;
    private TextView statusText, techListText, tagIdText, dataText, detailsText;
    private Button redirectButton, acceptButton;

    /**
     * Non-null while the adapter-disabled dialog is open; both dialog listeners reset it so the
     * dialog is not stacked.
     */
    AlertDialog adapterDialog;
    
    // ------------------------------------------------------------
    // Members (GUI)
    // ------------------------------------------------------------

    ScrollView defaultView;
    /**
     * Shown instead of defaultView while the service has no tag object; it also carries the
     * no-NFC-hardware message.
     */
    TextView splashView;

    // ------------------------------------------------------------
	// Constructors 
	// ------------------------------------------------------------
    
    public NFCReaderActivity() {
        super();
        // Built in the constructor, before onCreate, so the service manager and receiver exist
        // before any lifecycle method uses them.
        nfcService = new NFCServiceManager(this, this);
        action = ActivityAction.NONE;
        lastTag = null;
        eventReceiver = new NFCReaderActivity$EventReceiver(this);
        awaitingFocus = false;
        initialStart = false;
        pendingRetry = false;
        lastConnected = false;
        lastCommStatus = CommStatus.COMMSTAT_INIT;
    	adapterDialog = null;
    }

	// ------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------
	
    private String getTagId(TagState tagObj){
    	// Returns null for a missing tag or ID. NfcV tags get toHexReversed when isHoldEnabled is
    	// set; the NfcA/B/F, IsoDep and Ndef group gets it when isAutoFocusEnabled is set; all
    	// other cases get plain toHex. getReverseFlag is passed every time.
    	String result = null;
    	if (tagObj != null){
    		byte[] tagId = tagObj.getTagId();
    		if (tagId != null){
	    		if (isFirstTechType(tagObj) ){
	    			result = barcodeConfig.isHoldEnabled() ?  
		    					HexUtils.toHexReversed(tagId, getReverseFlag(tagObj)) : HexUtils.toHex(tagId, getReverseFlag(tagObj));
	    		}else{
	    			if (isSecondTechType(tagObj) && barcodeConfig.isAutoFocusEnabled()){
	    				result = HexUtils.toHexReversed(tagId, getReverseFlag(tagObj));
	    			}else{
	    				result = HexUtils.toHex(tagId, getReverseFlag(tagObj));
	    			}
	    		}
    		}
    	}
    	return result;
    }

    /**
     * Hex of the chunk buffer's bytes, or null when the tag, buffer or bytes are missing; only
     * NfcV tags can get toHexReversed, through useAltEncoding.
     */
    private String getTagData(TagState tagObj){
        String tagData = null;
        ChunkBuffer chunkBuffer = null;

        if (tagObj != null) {
            chunkBuffer = tagObj.getChunkBuffer();
            if (chunkBuffer != null){
                byte[] data = chunkBuffer.toBytes();
                if (data != null){
                    tagData = (useAltEncoding(tagObj)) ? HexUtils.toHexReversed(data, getReverseFlag(tagObj)) : HexUtils.toHex(data, getReverseFlag(tagObj));
                }
            }
        }
        return tagData;
    }

    /**
     * A tag qualifies when it exists, its status is not COMMSTAT_WRONG_TECH, it has an ID where
     * the config requires one, and, for NfcV with a positive scanDelay, it also has a chunk buffer
     * and status COMMSTAT_OK. Example: an NfcV tag with isHelpEnabled false, scanDelay 16 and
     * status FAILED passes the first two checks, then fails on status, so the result is false.
     */
    private boolean isAcceptEnabled(TagState tagObj){
    	
    	boolean result = (tagObj != null);
    	
    	if (result){
    		result = (tagObj.getCommStatus() != CommStatus.COMMSTAT_WRONG_TECH);
    		
    	}
    
    	if (result){
    		// An ID is required only for NfcV when isHelpEnabled is set, or for the second group
    		// when isBeepEnabled is set; other technologies never need one.
    		boolean hasId = (isFirstTechType(tagObj)) ? barcodeConfig.isHelpEnabled() :
    			(isSecondTechType(tagObj) ? barcodeConfig.isBeepEnabled() : false);

    		if( hasId ){
    			result = (tagObj.getTagId() != null);
    		}
    	}
    	
    	if (result){
    		boolean hasData = false;
    		if( isFirstTechType(tagObj) ){
    			// The same value is sent as ReadSettings.length, so data is demanded only when a
    			// read of some length was requested.
    			hasData = barcodeConfig.getScanDelay() > 0;
    		}else if( isSecondTechType(tagObj) ) {
                // no data requirement for these technologies
            }

    		if( hasData ){
                result =    (tagObj.getChunkBuffer() != null) &&
                            (tagObj.getCommStatus() == CommStatus.COMMSTAT_OK);
    		}
    	}    	
    	
    	return result;
    }
    
    /**
     * NfcV is the first group; a null tag gives false.
     */
    private boolean isFirstTechType(TagState tagObj) {
        boolean isFirstType = false;
        if(tagObj != null) {
            isFirstType = NfcVTechnology.getTechName().equals(tagObj.getTechName());
        }
        return isFirstType;
    }
    
    /**
     * The second group is NfcA, NfcB, NfcF, IsoDep and Ndef; a null tag gives false. A tag in
     * neither group gets false from both checks, and so gets the fallback branch in every caller.
     */
    private boolean isSecondTechType(TagState tagObj) {
        boolean isSecondType = false;
        if(tagObj != null) {
            isSecondType = NfcATechnology.getTechName().equals(tagObj.getTechName()) || NfcBTechnology.getTechName().equals(tagObj.getTechName())
              || NfcFTechnology.getTechName().equals(tagObj.getTechName()) || IsoDepTechnology.getTechName().equals(tagObj.getTechName())
              || NdefTechnology.getTechName().equals(tagObj.getTechName());
        }
        return isSecondType;
    }

    /**
     * True only for NfcV tags with isTrailingEnterEnabled set; it selects toHexReversed in
     * getTagData and is the first toHexDump argument in refreshStatus.
     */
    private boolean useAltEncoding(TagState tagObj){
    	boolean reverse = false;
    	if (isFirstTechType(tagObj)){
    		reverse = barcodeConfig.isTrailingEnterEnabled();
    	}else if (isSecondTechType(tagObj)){
            // no alternative encoding for these technologies
    	}
    	return reverse;
    }
    
    /**
     * Second argument to every HexUtils and toHexDump call: isSoundEnabled for NfcV,
     * isTorchEnabled for the second group, false otherwise.
     */
    private boolean getReverseFlag(TagState tagObj) {
        boolean  reverse = false;
        if (isFirstTechType(tagObj)){
            reverse = barcodeConfig.isSoundEnabled();
        }else if (isSecondTechType(tagObj)){
            reverse = barcodeConfig.isTorchEnabled();
        }
        return reverse;
    }

    /**
     * Uses the service's current tag rather than a cached one; if the service is not bound, it
     * shows the internal error text.
     */
    public void onAcceptClick(View view) {
        try {
            TagState tagObj = nfcService.getTagObject();
            transmitIfAllowed( tagObj );
        } catch( ServiceNotConnectedException nce) {
            showInternalError();
        }
    }

	/**
	 * Back goes through performAction so that a cancel broadcast is sent and the service is
	 * stopped before finishing.
	 */
	@Override
	public void onBackPressed() {
        performAction( ActivityAction.CANCEL, null );
	}

	@Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d( "NFCReaderActivity", "onCreate()" );
        
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_nfcreader);

        barcodeConfig = CameraConfiguration.getInstance();
        boolean showAccept;

        defaultView = (ScrollView) findViewById(R.id.viewDefault);        	
        splashView = (TextView) findViewById(R.id.viewSplash);        	
        statusText = ( (TextView) findViewById(R.id.txtStatus) );
        techListText = ( (TextView) findViewById(R.id.txtTechList) );
        tagIdText = ( (TextView) findViewById(R.id.txtTagId) );
        dataText = ( (TextView) findViewById(R.id.txtData) );
        detailsText = ( (TextView) findViewById(R.id.txtDetails) );
        redirectButton = ( (Button) findViewById(R.id.btnRedirect) ); 
        acceptButton = ( (Button) findViewById(R.id.btnAccept) );
        
        // The splash stays visible until refreshStatus finds a tag object.
        defaultView.setVisibility(View.GONE);
        splashView.setVisibility(View.VISIBLE);
        // The isAutoCloseEnabled and isKeyRepeatEnabled flags also feed nfcVEnabled and
        // legacyTechEnabled in readTagFromIntent. isDebugEnabled and isBarcodeFeedbackEnabled are
        // the flags that switch off automatic transmit in refreshStatus, so Accept shows when a
        // manual confirm can be needed.
        showAccept = (barcodeConfig.isAutoCloseEnabled() && barcodeConfig.isDebugEnabled()) ||
                (barcodeConfig.isKeyRepeatEnabled() && barcodeConfig.isBarcodeFeedbackEnabled());
        
        // Like the scan-triggered broadcast, redirecting is offered only when the scan type is
        // BOTH.
        if( barcodeConfig.getScanType() == CodeKind.BOTH ) {
        	redirectButton.setVisibility(View.VISIBLE);
        }else{
        	redirectButton.setVisibility(View.GONE);
        }
        if (showAccept){
            acceptButton.setVisibility(View.VISIBLE);
        }else{
            acceptButton.setVisibility(View.GONE);
        }
        // Stays disabled until refreshStatus finds a tag that passes isAcceptEnabled.
        acceptButton.setEnabled(false);
        // Saved before any status update recolours the text, so the status text can return to this
        // colour later.
        defaultTextColor = statusText.getTextColors().getDefaultColor();

        // Without NFC hardware only the splash text changes and startup continues; nfcAdapter
        // below is then null, which the pause, resume and focus code checks.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
        	splashView.setText(R.string.nfcreader_alert_hardware_unavailable);
        }
        // A restored activity is not a first start, so a service that is still unbound during
        // onResume is reported as an error instead of being retried.
        initialStart = (savedInstanceState == null);
        pendingRetry = false;
        
        // start and bind NFC service
        nfcService.start();
        // onConnected later clears initialStart and runs any postponed read.
        nfcService.bind();
        
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    	// Pending intent for foreground dispatch; SINGLE_TOP sends later tag discoveries to
    	// onNewIntent of this instance instead of starting a new activity.
    	pendingIntent = PendingIntent.getActivity( this, 0,
                new Intent(this, NFCReaderActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    	
    	// Paired with unregisterReceiver in onDestroy.
    	registerReceiver(eventReceiver,ScanEventFilter.createFilter());
    }
	
	@Override
	protected void onDestroy() {
	    Log.d( "NFCReaderActivity", "onDestroy()" );
	    unregisterReceiver(eventReceiver);
	    nfcService.unbind();
	    // The ID and data are recomputed from lastTag with the current config; the ID becomes the
	    // scan data and the hex data goes in the USER_DATA_STRING extra.
	    if( action.ordinal() == ActivityAction.TRANSMIT.ordinal() ) {
	    	final String tagId = getTagId(lastTag);
	    	final String tagData = getTagData(lastTag);
	    	final ScanData scanData = UserScanData.create( tagId, null );
	    	scanData.getExtras().putString("USER_DATA_STRING", tagData);
	    	BarcodeBroadcast.sendScanBroadcast(this, scanData, ScanSource.NFC);
	    }
	    super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
        // Only stores the intent; the following onResume reads it through readTagFromIntent.
        setIntent(intent);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Foreground dispatch may only be active while resumed; onResume enables it again.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

	public void onRedirectClick( View v ){
       performAction( ActivityAction.REDIRECT, null );
    }
    
	@Override
    public void onResume() {
        super.onResume();
        // The adapter-enabled check waits for window focus in onWindowFocusChanged.
        awaitingFocus = true;
        if( nfcAdapter != null ) {
            nfcAdapter.enableForegroundDispatch( this, pendingIntent, null, null);
        }
        try {
            // Runs on every resume; readTagFromIntent clears the intent's action after sending a
            // tag, so the same tag is not sent twice.
            readTagFromIntent();
        } catch( ServiceNotConnectedException nce ) {
            // On a fresh start the service may not be bound yet, so the read is postponed to
            // onConnected instead of being reported.
            if( initialStart ) {
                pendingRetry = true;
            } else {
                showInternalError();
            }
        }
    }
	
    @Override
    public void onWindowFocusChanged( boolean focused ) {
        super.onWindowFocusChanged( focused );
        // Only the first focus gain after each resume checks the adapter.
        if( focused && awaitingFocus ) {
            awaitingFocus = false;
            // The adapterDialog null check keeps a second dialog from opening while one is already
            // showing.
            if( nfcAdapter != null && !nfcAdapter.isEnabled() && adapterDialog == null ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.nfcreader_dialog_adapter_disabled_title);
                builder.setMessage(R.string.nfcreader_dialog_adapter_disabled_message);
                builder.setPositiveButton(R.string.nfcreader_dialog_adapter_disabled_ok, 
                										new WirelessSettingsListener(this));
                builder.setOnCancelListener(new CancelListener(this));
                adapterDialog = builder.show();
            }
        }
    }
    
    private void showInternalError() {
        Log.e( "NFCReaderActivity", "INTERNAL ERROR" );
        statusText.setText( "INTERNAL ERROR" );
        statusText.setTextColor( Color.RED );
    }

    /**
     * Replaces the service's tag with an empty TagSession (skipped if not connected) and stops the
     * service before handling the action. Every path finishes the activity except REDIRECT without
     * camera permission, which shows a toast and keeps the activity open.
     */
    private void performAction( ActivityAction action, TagState state ) {
        boolean finish = true;
        try {
        	nfcService.setTagObject(new TagSession());
        }catch(ServiceNotConnectedException e){
        }
        nfcService.stop();
        switch( action ) {
        case REDIRECT:
        	if (!GpsUtils.hasPermissions(getApplicationContext(), 
										new String[] {"android.permission.CAMERA"})){
        		Toast noPermission = Toast.makeText(getApplicationContext(),
        				getApplicationContext().getResources()
            			.getString(R.string.commons_toast_no_camera_permissions),
        				Toast.LENGTH_SHORT);
        		noPermission.show();
        		finish = false;
        	}else{ 
        		BarcodeBroadcast.sendRedirectedBroadcast(this);
        	}
            break;
        case TRANSMIT:
            // The parameter shadows the field; only TRANSMIT records it, which is why onDestroy
            // broadcasts only in this case.
            this.action = action;
            lastTag = state;
            break;            
        case CANCEL:

    		BarcodeBroadcast.sendCanceledBroadcast(this);
        	break;
        default:
            break;
        }
        if (finish){
            finish();
        }
    }
	
    private void readTagFromIntent() throws ServiceNotConnectedException {
        Intent intent = getIntent();
        String action = intent.getAction();
        TagSession tagSession = null;
        
        // Any of the three NFC discovery actions counts as a tag intent; any other intent only
        // refreshes the status.
        if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)  ||    
            NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)  ||
            NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ) {
        	tagSession = new TagSession( intent );
        }

        if( tagSession != null ) {
            Log.d( "NFCReaderActivity", "tag intent received...!" );
            // Maps config flags onto read settings: offset is scanCount, length is scanDelay,
            // verbose is isVibrateEnabled, encrypted is isPrefixEnabled and strictMode is
            // isAutoRepeatEnabled; pollDelay is fixed at 250.
            ReadSettings readSettings = new ReadSettings();
            readSettings.pollDelay =  250;
            readSettings.legacyTechEnabled = barcodeConfig.isKeyRepeatEnabled();                        
            readSettings.nfcVEnabled = barcodeConfig.isAutoCloseEnabled();
            readSettings.offset = barcodeConfig.getScanCount();
            readSettings.length = barcodeConfig.getScanDelay();
            readSettings.verbose = barcodeConfig.isVibrateEnabled();                            	
            readSettings.encrypted = barcodeConfig.isPrefixEnabled();
            readSettings.strictMode = barcodeConfig.isAutoRepeatEnabled();
            sendTagAndConfig(tagSession, readSettings);
            // The tag intent is handled once, so a later resume does not send it again.
            intent.setAction(null);
        }
        // Refreshes even without a new tag, and passes ServiceNotConnectedException up to the
        // caller.
        refreshStatus();
    }
    
	@Override
	public void onDisconnected() {
		try {
			refreshStatus();
		}catch(ServiceNotConnectedException e){
			showInternalError();
		}
	}

	@Override
	public void onConnected() {

		// After the first connection, a not-connected error in onResume is shown instead of
		// retried.
		initialStart = false;
	    if( pendingRetry ) {
	        pendingRetry = false;
	        try {
	            readTagFromIntent();
	        } catch( ServiceNotConnectedException nce ) {
	            showInternalError();
	        }
	    }		
	}

	@Override
	public void onRefresh() {
		try {
			// Redraws from the service's current tag object each time the service calls back.
			refreshStatus();
		}catch(ServiceNotConnectedException e){
			showInternalError();
		}
	}
	
	/**
	 * Shows the tag's status, technologies, ID, data and hex dump, or the splash when there is no
	 * tag object. It then updates Accept and may transmit without user input.
	 */
	private void refreshStatus() throws ServiceNotConnectedException {
	        
	        TagState tagObject = nfcService.getTagObject();
	        if(tagObject != null) {
	            boolean statusChanged;
	            defaultView.setVisibility(View.VISIBLE);
	            splashView.setVisibility(View.GONE);
	            // Computed before lastConnected and lastCommStatus are updated, so vibration fires
	            // only when the status or the connection changes, not on every refresh.
	            statusChanged = ( (lastCommStatus != tagObject.getCommStatus()) || (lastConnected != tagObject.isConnected()) );
	            // communication status by ordinal
	            switch( tagObject.getCommStatus().ordinal() ) {
	            // INIT while connected leaves the previous text unchanged.
	            case 0: // init
	                if( tagObject.isConnected() == false ) {
	                    statusText.setText( R.string.nfcreader_commstat_init_disconnected );
	                    statusText.setTextColor( defaultTextColor );
	                }
	                break;
	            case 2: // transceiving
	                statusText.setText( R.string.nfcreader_commstat_transceiving );
	                statusText.setTextColor( Color.GREEN );
	                break;
	            case 3: // ok
	                if( tagObject.isConnected() == true ) {
	                    statusText.setText( R.string.nfcreader_commstat_ok_connected );
	                    statusText.setTextColor( Color.GREEN );
	                    if( statusChanged ) {
	                        vibrateFor( FeedbackType.SUCCESS );
	                    }
	                } else {
	                    statusText.setText( R.string.nfcreader_commstat_ok_disconnected );
	                    statusText.setTextColor( defaultTextColor );
	                }
	                break;
	            case 1: // wrong technology
	                if( tagObject.isConnected() == true ) {
	                    statusText.setText( R.string.nfcreader_commstat_wrong_tech_connected );
	                    statusText.setTextColor( Color.RED );
	                    if( statusChanged ) {
	                        vibrateFor( FeedbackType.FAILURE );
	                    }
	                } else {
	                    statusText.setText( R.string.nfcreader_commstat_wrong_tech_disconnected );
	                    statusText.setTextColor( Color.RED );
	                }
	                break;
	            case 4: // data invalid
	                statusText.setText( R.string.nfcreader_commstat_data_invalid );
	                statusText.setTextColor( Color.RED );
	                if( (tagObject.isConnected() == true) && (statusChanged) ) {
	                    vibrateFor( FeedbackType.FAILURE );
	                }
	                break;
	            case 5: // failed
	                statusText.setText( R.string.nfcreader_commstat_failed );
	                statusText.setTextColor( Color.RED );
	                // A FAILED that follows DATA_INVALID does not vibrate, because DATA_INVALID
	                // may already have vibrated for the same tag.
	                if( (tagObject.isConnected() == true) && (statusChanged) 
	                		&& lastCommStatus != CommStatus.COMMSTAT_DATA_INVALID) {
	                    vibrateFor( FeedbackType.FAILURE );
	                }
	                break;
	            default:
	                break;
	            }

	            // Updated after the switch so the next refresh compares against this one.
	            lastConnected = tagObject.isConnected();
	            lastCommStatus = tagObject.getCommStatus();
	            
	            String tagIdText = getTagId(tagObject);
	            String dataTextString = getTagData(tagObject);
	            StringBuilder builder = new StringBuilder();
	            String techListText;
                String [] techList = tagObject.getTechList();
            	String detailsTextString;
            	ChunkBuffer chunkBuffer;
            	
	            // One technology name per line; trim drops the final newline, and a null list
	            // gives an empty string.
	            if ( techList != null ){
	            	for (String techName: techList){
	            		builder.append(techName);
	            		builder.append("\n");
	            	}
	            }
	            techListText = builder.toString().trim();
	            
	            chunkBuffer = tagObject.getChunkBuffer();
	            builder = new StringBuilder();
	            if (chunkBuffer != null){
	            	// The hex dump uses the same two encoding flags as getTagData.
	            	builder.append(chunkBuffer.toHexDump(useAltEncoding(tagObject), getReverseFlag(tagObject)));
	            }
	            detailsTextString = builder.toString();
                this.techListText.setText(techListText);
                this.tagIdText.setText(tagIdText);
                dataText.setText(dataTextString);
                detailsText.setText(detailsTextString);
	        }else{
	            defaultView.setVisibility(View.GONE);
	            splashView.setVisibility(View.VISIBLE);
	        }          
            // Also runs for a null tag, which leaves Accept disabled.
            acceptButton.setEnabled(this.isAcceptEnabled(tagObject));
            // NfcV tags transmit on their own when isDebugEnabled is false, and second-group tags
            // when isBarcodeFeedbackEnabled is false; other tags never do. Example: an NfcA tag
            // that passes isAcceptEnabled with isBarcodeFeedbackEnabled false is sent at once, and
            // the activity finishes.
            boolean transmitOnContinuous = 
	    		(isFirstTechType(tagObject)  ? !barcodeConfig.isDebugEnabled():
							(isSecondTechType(tagObject) ? !barcodeConfig.isBarcodeFeedbackEnabled() : false )) ;
            
	        if ( transmitOnContinuous && isAcceptEnabled(tagObject)){
	            transmitIfAllowed( tagObject );
	        }
	    }
	    
     /**
      * isFinishing stops a second performAction after one has already called finish, for example a
      * refresh that arrives after an automatic transmit.
      */
     private void transmitIfAllowed(TagState tagState ) {
            if( !isFinishing() ) {
            	if( isAcceptEnabled(tagState) ) {
            		performAction( ActivityAction.TRANSMIT, tagState );
            	}else{
            		Log.d( "NFCReaderActivity", "Why is Accept not disabled??????????????????" );
            	}
            }
    }

    /**
     * Synchronized on the activity, so two calls cannot interleave setting the tag and applying
     * the settings.
     */
    private synchronized void sendTagAndConfig( TagSession session, ReadSettings settings )
            throws ServiceNotConnectedException {

        nfcService.setTagObject(session);
        nfcService.applySettings(settings);
    }

    private void vibrateFor( FeedbackType feedbackType ) {
        boolean shouldVibrate = false;
        // vibration mode by ordinal: 1 always, 2 on success, 3 on failure
        switch( barcodeConfig.getTriggerMode().ordinal() ) {
        case 1:
        	shouldVibrate = true;
            break;
        case 2:
        	shouldVibrate = (feedbackType == FeedbackType.SUCCESS);
            break;
        case 3:
        	shouldVibrate = (feedbackType == FeedbackType.FAILURE);
            break;
        default:
            break;
        }
        // Ordinal 0 and any unlisted mode never vibrate; durations are in milliseconds, 500 for
        // failure and 100 for success.
        if( shouldVibrate == true ) {
            Vibrator vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
            if( vibrator != null ) {
                switch( feedbackType ) {
                case FAILURE:
                    vibrator.vibrate( 500 );
                    break;
                case SUCCESS:
                    vibrator.vibrate( 100 );
                    break;
                }
            }
        }
    }
}
