package com.milerio.android.permission;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.milerio.commons.logger.Logger;

import java.util.EnumSet;

/**
 * Checks the permissions needed by the app and opens the permission dialog
 * or the permission activity for the missing ones.
 */
public class PermissionRequest {

  /**
   * Returns the single instance, creating it if needed.
   * Registers the BroadcastReceiver if it is not registered.
   * @param context
   * @param rewindCount number of checks before the permission dialog is opened
   * @param successorActivity activity to start when the permission check is finished
   */
  public static PermissionRequest getInstance(Context context, int rewindCount, Class successorActivity) {
    // Only the first caller's rewindCount and successorActivity take effect. Later values are
    // ignored.
    if (instance == null) {
      logger.info("AskPermissionManager:create");
      instance = new PermissionRequest(context, rewindCount, successorActivity);
      instance.registerReceiver(context);
    }
    // the receiver is registered again if it has been unregistered
    logger.info("AskPermissionManager:getInstance");
    // The receiver is null after a FINISHED broadcast, so it is registered again here.
    if (instance.receiver == null) {
      instance.registerReceiver(context);
    }
    return instance;
  }


  public static PermissionRequest getInstance(Context context, int rewindCount) {

    return getInstance(context, rewindCount, null);
  }


  /**
   * Instantiate PermissionRequest
   * @param context is the Context from which the permission verification is made
   * @param rewindCount is the number of checks before the dialog is opened
   * @param successorActivity activity to start when the permission check is finished
   */
  private PermissionRequest(Context context, int rewindCount, Class successorActivity) {

    // Keeps the application context, so the singleton holds no activity.
    this.context = (context == null ? null : context.getApplicationContext());
    this.counter = new OpenCounter(this, rewindCount, null);
    this.successorActivity = successorActivity;
  }


  /**
   * Register the receiver for the actions sent by the permission dialog and activity.
   * @param context
   */
  protected void registerReceiver(Context context) {

    if (receiver == null) receiver = new PermissionBroadcastReceiver(this, null);
    IntentFilter filter = new IntentFilter();
    filter.addAction(buildActionName("FINISHED", context.getApplicationContext()));
    filter.addAction(buildActionName("OPEN_ACTIVITY", context.getApplicationContext()));
    filter.addAction(buildActionName("OPEN_SETTINGS", context.getApplicationContext()));
    // Not exported, so only broadcasts from this app arrive. The senders set their package for
    // that reason.
    ContextCompat.registerReceiver(this.context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }


  /**
   * Open the permissions list to configure depending on it
   */
  public void openPreferences() {

    Bundle extras = new Bundle();
    extras.putBoolean("START_PREFERENCES", true);
    openPermissionsActivity(context, extras);
  }

  /**
   * Resets the open counter after the current check cycle is concluded.
   */
  public void resetOpenCounter() {

    // With max 3, a reset leaves three checks that only count (0 to 3). The fourth check with
    // missing permissions opens the dialog. With max 0, every such check opens it.
    counter.count = 0;
    logger.warn("resetOpenCounter - count = %d", counter.count);
  }


  protected void unregisterReceiver() {

    // Throws if the receiver is not registered, so this is only called after a registration.
    context.unregisterReceiver(receiver);
    receiver = null;
  }


  Class getSuccessorActivity() {

    return successorActivity;
  }


  /**
   * Checks whether all permission needed in this app are granted or not.
   * If permissions are missing, opens the permission dialog when the rewind count
   * is reached, otherwise counts the call.
   */
  public boolean checkPermissions() {
    // Checks required permissions only, with no filter, and respects the rewind counter.
    return checkAndShowDialog(true, false, null, false, false);
  }

  public boolean checkPermissions(EnumSet filterBy) {
    // Checks required and optional permissions in the filter, and opens the dialog without waiting
    // for the counter.
    return checkAndShowDialog(true, true, filterBy, false, true);
  }


  private boolean checkAndShowDialog(boolean withRequiredPermissions, boolean withOptionalPermissions, EnumSet filterBy, boolean onlyWhenSelected, boolean ignoreRewindCount) {

    boolean result = false;

    EnumSet missingPermissions = PermissionList.findMissingPermissions(context, withRequiredPermissions, withOptionalPermissions, filterBy, onlyWhenSelected);
    logger.info("++ checkPermissions - missingPermissions=%s ", missingPermissions);
    if (!missingPermissions.isEmpty()) { // opens the dialog depending on rewind counter
      logger.info("-- checkPermissions - current=%d max=%d ", counter.count, counter.max);

      // Counting happens only while permissions are missing. A check with nothing missing leaves
      // the counter unchanged.
      if (ignoreRewindCount || (counter.count >= counter.max)) {

        result = true;

        logger.info("-- openPermissionsDialog");

        resetOpenCounter();

        Intent intent = new Intent(context, AskPermissionsDialog.class);
        // FLAG_ACTIVITY_NEW_TASK is required because context is the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AskPermissionsDialog.EXTRA_MISSING_PERMISSIONS, missingPermissions);
        context.startActivity(intent);

      } else {

        counter.count++;
      }
    }

    return result;
  }

  /**
   * Opens the permission list, where the user can see the status of
   * the permissions and select them. 
   * @param extras
   */
  protected void openPermissionsActivity(Context context, Bundle extras) {

    logger.info("-- openPermissionsActivity - Extras: %s", extras);

    Intent intent = new Intent(context, AskPermissionsActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (extras != null) intent.putExtras(extras);
    context.startActivity(intent);
  }


  protected void openSuccessorActivity(Context context, Class successorActivity) {
    
    if(successorActivity != null) {
    
      logger.info("-- openSuccessorActivity");
      Intent intent = new Intent(context, successorActivity);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  protected void openAppSettings(Context context) {

    logger.info("-- openAppSystemSettings");

    Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);

    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(packageUri);

    context.startActivity(intent);
  }


  /**
   * Sends a callback broadcast with the given action
   */
  static void sendCallback(Context context, String action) {
    logger.warn("Send Callback: " + action);
    Intent intent = new Intent(action);
    // Limits delivery to this app's non-exported receiver.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  /**
   * Send Callback BROADCAST_FINISHED
   */
  static void sendFinishedBroadcast(Context context, Class successorActivity) {

    logger.warn("Send Callback: BROADCAST_FINISHED");

    Intent intent = new Intent(buildActionName("FINISHED", context.getApplicationContext()));
    intent.setPackage(context.getPackageName());
    if(successorActivity != null) {
      // The Class is passed as a Serializable extra and read back by PermissionBroadcastReceiver.
      intent.putExtra("START_AFTER_FINISH", successorActivity);
      logger.warn("BROADCAST_FINISHED:Activity to start: " + successorActivity.getName());
    }
    context.sendBroadcast(intent);
  }


  static String buildActionName(String actionName, Context context) {

    // Builds the canonical class name, an underscore, the package name, an underscore, and the
    // action. Senders and the receiver filter must build the same names.
    return PermissionRequest.class.getCanonicalName() + "_" + context.getPackageName() + '_' + actionName;
  }


  // ##################################################
  // State
  // ##################################################

  private OpenCounter              counter;
  private PermissionBroadcastReceiver  receiver;
  private Class          successorActivity;
  Context                      context;


  // ##################################################
  // Instance Handling
  // ##################################################

  private static PermissionRequest instance;


  // ##################################################
  // Logger
  // ##################################################

  protected static Logger logger = PermissionList.logger;
}
