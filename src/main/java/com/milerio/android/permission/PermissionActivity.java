/*
 * Makes sure Bluetooth is on, the configured permissions are granted and GPS is enabled before the
 * activity finishes; what is required comes from PermissionSettings, loaded from the intent or
 * from saved state. checkRequirements runs from onResume and again after each answered request. It
 * handles one step at a time: Bluetooth first, then permissions, then GPS. requestInProgress stops
 * onResume from starting a second request while a system dialog is open. A refused permission or
 * Bluetooth request shows a toast, finishes the activity and sends the user to the home screen.
 */
package com.milerio.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.support.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests all necessary permissions on Android 6 and those above: location, bluetooth, etc.
 *
 */
public class PermissionActivity extends Activity {

  // ##################################################
  // Intent extras
  // ##################################################

  /**
   * Intent extra: the permissions to request.
   */
  public static final String EXTRA_PERMISSIONS = NetUtils.qualify(PermissionActivity.class, "PERMISSIONS");

  /**
   * Intent extra: indicates that bluetooth is required.
   */
  public static final String EXTRA_BLUETOOTH = NetUtils.qualify(PermissionActivity.class, "BLUETOOTH");

  /**
   * Intent extra: indicates that GPS is required.
   */
  public static final String EXTRA_GPS = NetUtils.qualify(PermissionActivity.class, "GPS");


  // ##################################################
  // Request codes
  // ##################################################

  private static final int REQUEST_BLUETOOTH       = 1;
  private static final int REQUEST_PERMISSION_CODE = 2;


  // ##################################################
  // State and Preferences
  // ##################################################

  private PermissionSettings  permissionSettings = new PermissionSettings();
  /**
   * True while a permission or Bluetooth request is outstanding; onResume reads it so that
   * returning from the system dialog starts no duplicate request.
   */
  private boolean             requestInProgress  = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.commons_permission);
    // Restored state takes precedence, so the configuration survives recreation of the activity.
    if (savedInstanceState != null) {
      permissionSettings.initFromBundle(savedInstanceState);
    } else {
      permissionSettings.initFromIntent(this.getIntent());
    }
    // Used only to post the GPS dialog dismissal in onResume.
    dummyText = (TextView) findViewById(R.id.permission_tvDummy);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    permissionSettings.saveToBundle(outState);

  }


  // ##################################################
  // Permissions 
  // ##################################################

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Empty result arrays count as refusal; otherwise every result must be GRANTED, e.g. results
    // {0, -1} count as refused.
    boolean grantedAll = (permissions.length > 0) && (grantResults.length > 0);
    if (grantedAll && (requestCode == REQUEST_PERMISSION_CODE)) {
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          grantedAll = false;
          break;
        }
      }
    }
    // Cleared before checkRequirements runs, so that it can start the next request.
    requestInProgress = false;
    if (grantedAll) {
      checkRequirements();
    } else {
      Toast.makeText(PermissionActivity.this, this.getString(R.string.permission_msg_PermissionsNotAccepted), Toast.LENGTH_LONG).show();
      this.finish();
      // After finishing, the home intent brings the launcher to the front instead of the previous
      // screen.
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(startMain);
    }
  }


  // ##################################################
  // Bluetooth Activation 
  // ##################################################

  private void handleBluetoothResult(int resultCode) {
    requestInProgress = false;
    if (resultCode == RESULT_OK) {
      checkRequirements();
    } else {
      Toast.makeText(PermissionActivity.this, this.getString(R.string.permission_msg_BluetoothNotActivated), Toast.LENGTH_LONG).show();
      this.finish();
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(startMain);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the Bluetooth enable request is handled here; any other code goes to the default
    // handling.
    if (requestCode == REQUEST_BLUETOOTH) {
      handleBluetoothResult(resultCode);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }


  // ##################################################
  // Requirement Checks 
  // ##################################################

  private void checkRequirements() {
    // finish becomes true only when no Bluetooth or permission request was started, and it takes
    // effect only if no GPS dialog is needed.
    boolean finish = false;
    boolean activatingBluetooth = false;
    int missingPermissionsSize = 0;

    // check whether Bluetooth has to be activated

    if (permissionSettings.isBluetoothRequired()) {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // A missing adapter also sets this, so devices without Bluetooth reach the refusal path
      // below.
      activatingBluetooth = !((bluetoothAdapter != null) && bluetoothAdapter.isEnabled());
    }

    if (!activatingBluetooth) {
      // Runtime permissions exist from API 23; below that, manifest permissions are granted at
      // install, so this step is complete.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        List<String> permissions = permissionSettings.getRequiredPermissions();        
        List<String> missingPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          for (String permission : permissions) {
            if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
              missingPermissions.add(permission);
            }
          }
        }
        missingPermissionsSize = missingPermissions.size();
        if (missingPermissionsSize > 0) {
          requestInProgress = true;
          // The answer arrives in onRequestPermissionsResult, which clears requestInProgress and
          // runs these checks again.
          this.requestPermissions(missingPermissions.toArray(new String[missingPermissionsSize]), REQUEST_PERMISSION_CODE);
        } else {
          finish = true;
        }
      } else {
        finish = true;
      }
    } else {

      // Handle BT

      requestInProgress = true;

      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      boolean activating = false;
      if (adapter == null) {
        activating = false;
      } else { // Device supports Bluetooth
        activating = true;
        if (!adapter.isEnabled()) {
          Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
        }
      }
      // No Bluetooth support
      if (!activating) {
        // The value 0 is not RESULT_OK (-1), so a device without Bluetooth takes the
        // toast-and-home path.
        handleBluetoothResult(0);
      }
    }

    // Check GPS (only if no permission request is pending)
    if (!activatingBluetooth && (missingPermissionsSize == 0) && permissionSettings.isGpsRequired() && (!GpsUtils.isGpsEnabled(this))) {
      String positiveTitle = getString(R.string.permission_msg_confirm_activate_gps);
      String negativeTitle = getString(R.string.permission_msg_GpsNotActivated);
      AlertDialog dialog = settingsDialog;
      // A dialog is built only when none is showing and the GPS provider is off, so repeated
      // onResume calls do not stack dialogs.
      if (((dialog == null) || !dialog.isShowing()) && !((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = (positiveTitle == null ? getString(R.string.commons_message_device_util_confirm_enable_gps) : positiveTitle);
        builder.setMessage(message)
            .setPositiveButton(android.R.string.ok,
                (DialogInterface dialogInterface, int which) -> FileUtils.openLocationSettings(this, dialogInterface, which))
            .setNegativeButton(android.R.string.cancel,
                (DialogInterface dialogInterface, int which) -> FileUtils.goHomeOrCancel(true, this, negativeTitle, dialogInterface, which));
        dialog = builder.create();
        dialog.show();
      }
      // Kept so that onResume can dismiss the dialog once GPS is on.
      settingsDialog = dialog;
    } else {
      // If a request was started, finish is still false here, so the activity stays open until the
      // answer arrives.
      if (finish) this.finish();
    }
  }


  // ##################################################
  // GPS Activation / Deactivation 
  // ##################################################

  AlertDialog settingsDialog = null;
  TextView dummyText;


  @Override
  protected void onResume() {
    super.onResume();
    // dismiss the GPS dialog once GPS has been enabled
    if (settingsDialog != null) {
      if (GpsUtils.isGpsEnabled(this)) {
        // Dismissal is posted to the view's queue. The field is then cleared, so a later check can
        // show a new dialog if GPS is off again.
        dummyText.post(() -> {
          settingsDialog.dismiss();
          settingsDialog = null;
        });
      }
    }
    if (!requestInProgress) {
      checkRequirements();
    }
  }
}
