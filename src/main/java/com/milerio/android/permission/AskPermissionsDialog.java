/*
 * Shows a dialog that lists the missing permissions by their display names, each in bold; the
 * permissions arrive as an EnumSet intent extra. Yes broadcasts OPEN_ACTIVITY, so the
 * PermissionRequest receiver opens the permission list. No broadcasts FINISHED, which ends the
 * check cycle and may start the successor activity. Both buttons close the dialog. Touching
 * outside also closes it, but sends no broadcast.
 */
package com.milerio.android.permission;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;

import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Dialog asking whether the missing permissions should be granted.
 *
 */
public class AskPermissionsDialog extends Activity {

  // ##################################################
  // Intent extras
  // ##################################################

  /**
   * Intent extra: {@link EnumSet} containing the missing {@link Permission permissions} to be processed.
   */
  public static final String EXTRA_MISSING_PERMISSIONS = NetUtils.qualify(AskPermissionsDialog.class, "EXTRA_MISSING_PERMISSIONS");


  // ##################################################
  // Lifecycle
  // ##################################################

  private Context context;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.commons_ask_permission_dialog);
    setFinishOnTouchOutside(true);

    context = getApplicationContext();

    // A rewind count of 0 only matters if this call creates the instance; otherwise the existing
    // one is returned and its receiver is registered again if it was unregistered.
    permissionManager = PermissionRequest.getInstance(context, 0);

    // initialization

    EnumSet<Permission> missingPermissions = (EnumSet<Permission>) getIntent().getSerializableExtra(EXTRA_MISSING_PERMISSIONS);

    // Without the extra, the title and text keep their layout defaults.
    if (missingPermissions != null) {
      
      // A TreeSet sorts the display names alphabetically and drops duplicates, so two permissions
      // sharing one label appear once.
      Set<String> missingPermissionNames = new TreeSet<>();
      for (Permission permission : missingPermissions) {
        missingPermissionNames.add(this.getString(permission.getStringResId()));
      }

      setTitle(R.string.commons_ask_permission_dialog_title);

      TextView askAgainView = (TextView) findViewById(R.id.commons_ask_permission_dialog_text);
      String decoratedMessage = this.getString(R.string.commons_ask_permission_dialog_text, TextUtils.join(", ", missingPermissionNames));
      SpannableString finalMessage = new SpannableString(decoratedMessage);
      for (String name : missingPermissionNames) {
        // Each name is bolded at its first occurrence in the formatted message.
        int index = decoratedMessage.indexOf(name);
        finalMessage.setSpan(new StyleSpan(Typeface.BOLD), index, index + name.length(), 0);
      }
      askAgainView.setText(finalMessage);
    }

    Button yesButton = (Button) findViewById(R.id.commons_ask_permission_dialog_button_yes);
    yesButton.setOnClickListener((View v) -> {
      // The receiver answers this action by opening the permission list activity with no extras,
      // so it is not treated as started from preferences.
      PermissionRequest.sendCallback(context, PermissionRequest.buildActionName("OPEN_ACTIVITY", context.getApplicationContext()));
      finish();
    });

    Button noButton = (Button) findViewById(R.id.commons_ask_permission_dialog_button_no);
    noButton.setOnClickListener((View v) -> {
      // The receiver handles FINISHED by unregistering itself, resetting the open counter and
      // opening the successor activity if one was set.
      PermissionRequest.sendFinishedBroadcast(context, permissionManager.getSuccessorActivity());
      finish();
    });
  }


  // ##################################################
  // Instance Handling
  // ##################################################

  private PermissionRequest permissionManager;


  // ##################################################
  // Logger
  // ##################################################

  static {
    Logger logger = PermissionList.logger;
  }
}
