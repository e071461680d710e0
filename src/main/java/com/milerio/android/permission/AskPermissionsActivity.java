package com.milerio.android.permission;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.milerio.android.TApplication;
import com.milerio.android.AppSnapshot;
import com.milerio.android.bluepiano.full.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists every known permission with its status and lets the user request the askable ones at once
 * or open the app's system settings.
 */
public class AskPermissionsActivity extends ListActivity {

  protected ArrayAdapter adapter;
  Context context;


  private Button acceptAllButton;


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    String appName = AppSnapshot.getInstance().getAppName();
    this.setTitle(getResources().getString(R.string.commons_preferences_permissions_settings_activity_title, appName));
    
    super.onCreate(savedInstanceState);

    context = getApplicationContext();

    // Passing 0 only matters if no manager exists yet. The call also registers the broadcast
    // receiver again if a FINISHED broadcast had removed it.
    permissionManager = PermissionRequest.getInstance(context, 0);
    // Set by PermissionRequest.openPreferences. In that mode the activity never closes itself and
    // never sends FINISHED.
    startedFromPreferences = getIntent().getBooleanExtra("START_PREFERENCES", false);


    // update the status of the permissions shown by the view.

    List<PermissionItem> list = PermissionList.getPermissions();

    if (list != null) {

      // This sorts the shared static list in place by localized label, so every later reader,
      // including the adapter, sees this order.
      Collections.sort(list, (PermissionItem pi1, PermissionItem pi2) -> getString(pi1.getPermission().getStringResId()).compareToIgnoreCase(getString(pi2.getPermission().getStringResId())));

    }

    for (PermissionItem item : list) {

      Permission permission = item.getPermission();

      // The rationale check returns false before the first request. So items never requested keep
      // showAgain true from their constructor.
      if (configuration.getState(permission) == PermissionStatus.SET) {

        // only permissions which have been set at least once are updated

        item.setShowAgain(ActivityCompat.shouldShowRequestPermissionRationale(this, permission.getName()));
      }
    }


    // if all required permissions are accepted, then finish the activity
    // (if it was not called from the Preference Dialog)

    if (!startedFromPreferences && PermissionList.findMissingPermissions(context, true, true, null, false).isEmpty()) {

      // NOTE:
      // All checks are done without using a filter (see findMissingPermissions).

      PermissionRequest.sendFinishedBroadcast(this, permissionManager.getSuccessorActivity());

      // When finish is called inside onCreate, onResume is skipped. That matters because onResume
      // uses acceptAllButton and adapter, which are only created below.
      finish();

      return;
    }


    // create the views

    setContentView(R.layout.commons_ask_permission_window_list_activity);

    // The adapter wraps the same static list, so status changes made elsewhere show up after
    // notifyDataSetChanged.
    adapter = new PermissionListAdapter(this, this, R.layout.commons_ask_permission_window_list_item, PermissionList.getPermissions());


    Button doneButton = (Button) super.findViewById(R.id.commons_permissions_done_button);

    doneButton.setOnClickListener((View v) -> {
      // A FINISHED broadcast unregisters the manager's receiver, resets its open counter and may
      // start the successor activity. The preference mode skips all of that.
      if (!startedFromPreferences) {
        PermissionRequest.sendFinishedBroadcast(context, permissionManager.getSuccessorActivity()); 
      }
      finish();
    });


    Button settingButton = (Button) super.findViewById(R.id.commons_permissions_settings_button);

    settingButton.setOnClickListener((View v) -> {

      // The manager's receiver opens the settings with its own application context.
      PermissionRequest.sendCallback(context, PermissionRequest.buildActionName("OPEN_SETTINGS", context.getApplicationContext()));

    });


    acceptAllButton = (Button) super.findViewById(R.id.commons_permissions_accept_all_button);

    acceptAllButton.setOnClickListener((View v) -> {

      // collect all still denied permissions and ask for them at once

      ArrayList<String> permissionList = new ArrayList<String>();

      for (PermissionItem item : (List<PermissionItem>) PermissionList.getPermissions()) {

        // Items with showAgain false are left out. For those, the settings button is the only way
        // to grant them.
        if ((item.getStatus() == PackageManager.PERMISSION_DENIED) && item.isShowAgain()) {

          permissionList.add(item.getPermission().getName());

          PermissionList.logger.warn("android.content.pm.PackageManager.PERMISSION_DENIED" + " && " + "item.getShowAgain(): " + item.getPermission());
        }
      }

      if (!permissionList.isEmpty()) {

        // Must equal the code checked in onRequestPermissionsResult, or the answers are ignored.
        final int REQUEST_PERMISSION_CODE = 999900;

        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQUEST_PERMISSION_CODE);

      }
    });

    // activate the custom adapter for the list view 

    setListAdapter(adapter);
  }


  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissionArray, final int[] grantResults) {

    // the permission request has been answered, now handle the permission results

    if ((permissionArray.length > 0) && (grantResults.length > 0)) {

      // Must equal the code used by the accept-all button.
      final int REQUEST_PERMISSION_CODE = 999900;
      
      if (requestCode == REQUEST_PERMISSION_CODE) {

        for (int index = 0; index < permissionArray.length; index++) {

          Permission permission = Permission.fromName(permissionArray[index]);

          PermissionItem result = null;

          for (PermissionItem item : (List<PermissionItem>) PermissionList.getPermissions()) {

            // Items are matched by Permission identity. If there are duplicates, the last match
            // wins.
            if (item.getPermission() == permission) {

              result = item;
            }
          }

          if (result != null) {

            PermissionStatus permissionStatus = configuration.getState(permission);

            if (permissionStatus != PermissionStatus.SET) {

              // the permission is requested for the first time
              // the callback <shouldShowRequestPermissionRationale> can not be used, since
              // this callback returns false within the first permission request

              configuration.setState(permission, PermissionStatus.SET);

              result.setShowAgain(true);

            } else {

              // the permission has already been set at least once, so now the
              // callback <shouldShowRequestPermissionRationale> can be checked

              result.setShowAgain(ActivityCompat.shouldShowRequestPermissionRationale(this, result.getPermission().getName()));
            }

            // Set after showAgain so the adapter refresh below sees both values together.
            result.setStatus(grantResults[index]);

            // ###############################################
            // Handling of the permission relevant for the app
            // ###############################################

            if (PermissionList.isStoragePermission(result.getPermission()) && (!((TApplication) this.getApplication()).createLicenseManager().isActive()) && (!((TApplication) this.getApplication()).hasBilling())) {

              // a validation is started, if the permission is a storage permission and the license
              // has not been validated yet

              PermissionList.logger.info("Validation started due to a Storage Permission granted event (MOAS license file check!)");

              ((TApplication) this.getApplication()).getLicense().startValidation();
            }
          }
        }

        adapter.notifyDataSetChanged();
      }
    }
  }


  @Override
  protected void onResume() {

    TApplication app = (TApplication) this.getApplication(); 

    app.createLicenseManager().register();

    // Called for its side effect: it refreshes every item's status. The returned set is not needed
    // here.
    PermissionList.findMissingPermissions(context, true, true, null, false);
    boolean permissionsAccepted = false;

    for (PermissionItem pi : (List<PermissionItem>) PermissionList.getPermissions()) {

      // True for an item that is neither granted nor permanently denied. PERMISSION_DENIED is -1,
      // which is also the status of an item never checked.
      if (!((pi.getStatus() == PackageManager.PERMISSION_DENIED) && (!pi.isShowAgain()))
       && (pi.getStatus() != PackageManager.PERMISSION_GRANTED)) {

        permissionsAccepted = true;
      }
    }

    // Enabled only if at least one permission can still be requested from the system.
    acceptAllButton.setEnabled(permissionsAccepted);

    adapter.notifyDataSetChanged();

    super.onResume();
  }


  // ##################################################
  // Instance Handling
  // ##################################################

  private PermissionRequest permissionManager;


  // ##################################################
  // Configuration and Preferences
  // ##################################################

  private AskPermissionConfiguration configuration = AskPermissionConfiguration.getInstance();


  // ##################################################
  // IntentExtras
  // ##################################################
  
  private boolean startedFromPreferences;
}
