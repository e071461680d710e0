/*
 * Camera keyboard that adds Bluetooth output through a StdIO service, plus text shortcuts.
 * onCreate fetches the shared configuration, which the application must already have created,
 * builds a BluetoothDeviceManager and binds the service. It registers the reconnect, data-sending
 * and service-reconnect receivers only if binding succeeded, and onDestroy reverses this under the
 * same flag. StdIOListener callbacks pass straight to the manager, and received data is also fed
 * to the scan device controller. The shortcut button sends the selected shortcut either as
 * simulated key input or, through a package-local broadcast, to the Bluetooth device.
 */
package com.milerio.bluepiano.barcodekbd;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import comm.channel.DeviceState;
import app.stdio.platform.ErrorResult;

import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.DialogUtils;
import com.milerio.android.barcodekbd.ScanDeviceController;
import com.milerio.android.barcodekbd.SimulateKeysBroadcast;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.activity.BluePianoTextShortcutListActivity;
import com.milerio.bluepiano.barcodekbd.activity.DemoJammerActivityBase;
import com.milerio.bluepiano.barcodekbd.activity.SettingsActivityOverride;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.stdio.android.service.StdIOListener;

public class BluePianoCameraKeyboard
 extends CameraKeyboard
 implements StdIOListener {

    /**
     * The BluePianoCameraConfiguration singleton. The shortcut code casts it to that type, and
     * ShortcutDialogListener uses it to turn the hint dialog off.
     */
    CameraConfiguration configuration;
    /**
     * Package-visible so the broadcast receivers and dialog listener can reach the manager through
     * the keyboard they were given.
     */
    BluetoothDeviceManager bluetooth;
    Logger log = LoggerRegistry.getLogger("TEC-IT BluePianoCameraKeyboard");

    /**
     * The base class's scan device, captured in onCreate; data received over Bluetooth is
     * delivered to it as scan results.
     */
    private ScanDeviceController demoJammer;
    /**
     * Overwritten in onCreate with the bindService result and checked again in onDestroy, so
     * teardown mirrors setup.
     */
    private boolean bluetoothSupported = true;
	    
    @Override
    protected Class getSettingsActivityClass() {
    	return SettingsActivityOverride.class;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        this.demoJammer = super.getScanDevice();
        super.getAutoscanController();
        
        this.configuration = BluePianoCameraConfiguration.getInstance();
        this.bluetooth = new BluetoothDeviceManager(
                getApplicationContext(),this,this);

        // A false result leaves every receiver unregistered, so internal SEND_DATA_TO_BT_DEVICE
        // broadcasts have no listener in that case.
        bluetoothSupported = bluetooth.bindService();
        
        if (bluetoothSupported) { 
	        // One receiver covers both the explicit reconnect action and system adapter state
	        // changes.
	        bluetooth.registerReceivers( this,
	                new BluePianoCameraKeyboard$BluetoothReconnect(this), 
	                new IntentFilter[] {
	                        new IntentFilter("BLUE_PIANO_RECONNECT_ACTION"),
	                        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)});        
	        
	        //Broadcast receiver for sending data to bluetooth
	        bluetooth.registerReceivers(this,
	                new BluePianoCameraKeyboard$OnDataSentBroadcastReceiver(this), 
	                new IntentFilter[] {new IntentFilter("SEND_DATA_TO_BT_DEVICE")});
	        bluetooth.registerReceivers(this,
	                new BluePianoCameraKeyboard$StdioServiceReconnect(this), 
	                new IntentFilter[] {new IntentFilter("RECONNECT_SERVICE_INTENT_ACTION_STRING")});
        }
    }

	@Override
	public void onDestroy() {
		log.warn("BluePianoCameraKeyboard.onDestroy!");

		// Receivers are unregistered and the static StdIO client disconnected only when onCreate
		// registered and bound them.
		if (bluetoothSupported) {
			bluetooth.unregisterReceivers(this);			
			BluetoothDeviceManager.stdIOClient.disconnect(getApplicationContext());
			log.warn("stdIOLocalClient.unbind");
		}

		// Runs whether or not binding succeeded, and before the base teardown.
		bluetooth.handleDisconnect();

		super.onDestroy();
	}
    

    //----------------------------------------------------------------------------------------------
    // TextShortcuts
    //----------------------------------------------------------------------------------------------
    
    @Override    
    public void onTextShortcutButtonClicked() {
        // Null when no shortcut is selected or the stored id lies outside the list; that case
        // opens the shortcut list instead of sending.
        DeviceTargetPreference selected =
        		((BluePianoCameraConfiguration)configuration).getSelectedShortcut();
        if (selected != null) {
            RawScanData.create("",null);
            
            // While the hint is enabled, nothing is sent until the user presses OK.
            // ShortcutDialogListener then sends the shortcut and, if the box is ticked, turns the
            // hint off, so later clicks take the direct branch below. Cancel has no listener and
            // only closes the dialog.
            if (configuration.isShortcutEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
                builder.setTitle(
                        R.string.barcodekbd_text_shortcuts_hint_dialog_title);
                builder.setMessage(
                        R.string.barcodekbd_text_shortcuts_hint_dialog_message);
    
                LinearLayout linearLayout = new LinearLayout(this);
                // 16 dp converted to pixels for the current screen, for example 32 px at a density
                // of 2.0.
                final int padding =
                        (int)TypedValue.applyDimension(
                        		TypedValue.COMPLEX_UNIT_DIP,
								16,
                                getResources().getDisplayMetrics());
                
                linearLayout.setPadding(padding, 0, padding, 0);
                
                final CheckBox checkBox = new CheckBox(this);
                
                checkBox.setText(R.string.barcodekbd_text_shortcuts_hint_dialog_checkbox);
                linearLayout.addView(checkBox);
                
                builder.setView(linearLayout);
                builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok,
                        new ShortcutDialogListener(this, checkBox, selected)
                    );
                builder.setNegativeButton(
                        R.string.barcodekbd_preferences_replacement_keys_dialog_cancel,
                        null
                    );
    
                final AlertDialog dialog = builder.create();

                // The keyboard's window token is handed to the dialog through DialogUtils before
                // the dialog is shown.
                DialogUtils.setDialogToken(dialog, getWindowToken()); 
                
                dialog.show();
            } else {
            	// Keyboard targets go out as simulated keystrokes, with QUICKTEXT_USE_KEYSTROKES
            	// taken from isSelected(). Any other target is broadcast to
            	// OnDataSentBroadcastReceiver, and setPackage keeps the broadcast inside this
            	// application.
            	if (selected.getTarget() == OutputTarget.SEND_TO_KEYBOARD) {
                    ScanData broadcast = RawScanData.create(selected.getName(), null);
                    broadcast.putCustomField(
                            "QUICKTEXT_USE_KEYSTROKES", Boolean.valueOf(selected.isSelected()));
                    SimulateKeysBroadcast.sendSimulateKeys(getApplicationContext(), broadcast);            		            		
            	} else {
            		final Intent sendData = new Intent("SEND_DATA_TO_BT_DEVICE");
            		sendData.putExtra("SEND_DATA_TO_BT_DEVICE_DATA", selected.getName());
            		sendData.setPackage(getPackageName());
            		sendBroadcast(sendData);            		
            	}
            }
        } else {
        	// display TextShortcuts list
	        Intent listIntent =
	                new Intent(getApplicationContext(), BluePianoTextShortcutListActivity.class);
	        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
	        // clears any existing task for the list activity before it starts.
	        listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        startActivity(listIntent);        	
        }	
    }

    /**
     * Always opens the shortcut list, whatever shortcut is selected.
     */
    @Override
    public void onTextShortcutButtonLongClicked() {
        Intent listIntent =
                new Intent(getApplicationContext(), BluePianoTextShortcutListActivity.class);
        listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(listIntent);        	
    }

	/**
	 * The StdIOListener callbacks below do no work of their own; each forwards its arguments
	 * unchanged to the matching BluetoothDeviceManager method.
	 */
	@Override
	public void onServiceDisconnected() {
		bluetooth.notifyServiceDisconnected();
	}

	@Override
	public void onServiceConnected() {
		bluetooth.onServiceConnected();
	}

	@Override
	public void onConnectionFailed(int handleId, ErrorResult errorResult) {
		bluetooth.notifyConnectionFailed(handleId, errorResult);
	}

	@Override
	public void onStateChanged(int handleId, DeviceState deviceState) {
		bluetooth.onStateChanged(handleId, deviceState);
	}
	
    @Override
    public void onError(int handleId, ErrorResult errorResult) {
    	bluetooth.notifyError(handleId, errorResult);
    }

	@Override
	public void onDataSent(int handle, int size) {
		bluetooth.notifyDataSent(handle, size);
		// Logs the handle and the size reported by the service after the manager has been
		// notified.
		log.warn("Bluetooth: data sent: " + handle + " Bytes: " + size);
	}

	@Override
	public void onConnecting(int handleId, int value) {
		bluetooth.notifyConnectionAttempt(handleId, value);
	}

    @Override
    public void onClientDisconnected(int handle, String text) {
    	bluetooth.notifyClientDisconnected(handle, text);
    }

    @Override
    public void onConnected(int handleId) {
    	bluetooth.notifyConnectionEstablished(handleId);
    }

	@Override
	public void onDataReceived(int handleId, int status) {
		// The manager turns the handle and status into scan data, which is handed to the scan
		// device controller as a scan result.
		demoJammer.onScanResult(
				bluetooth.receiveData(handleId, status)
			);
		
        // When autoscan is allowed after the result, DemoJammerActivityBase starts with
        // PARAM_WAITTIME 5 and PARAM_PROGRESS 0. NEW_TASK is required because the activity is
        // started from the application context.
        if (demoJammer.checkAutoscanAllowed(true)) {
        	final Context applicationContext = getApplicationContext();
	        Intent i = new Intent(applicationContext,DemoJammerActivityBase.class);
	        i.putExtra("PARAM_WAITTIME", 5);
	        i.putExtra("PARAM_PROGRESS", 0);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	        applicationContext.startActivity(i);        	
        }
	}
	
	@Override
	public void onConnectionLost(int handleId, ErrorResult errorResult) {
    	bluetooth.notifyConnectionLost(handleId, errorResult);
	}

	@Override
	public void onClientConnected(int handleId, String message) {
    	bluetooth.notifyClientConnected(handleId, message);
	}
}
