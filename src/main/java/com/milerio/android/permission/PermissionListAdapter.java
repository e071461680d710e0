/*
 * Binds each PermissionItem to a row of the given layout, reusing recycled rows, and fills two
 * text views. The first shows the permission's label, formatted into the required-label string
 * when the item is required. The second shows a status string chosen from the item's grant status
 * and whether it can be asked again.
 */
package com.milerio.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;

import java.util.List;

/**
 * Shows one row per {@link PermissionItem} of the {@link AskPermissionsActivity}: its label, whether
 * it is required, and its status.
 */
class PermissionListAdapter extends ArrayAdapter<PermissionItem> {

  private final AskPermissionsActivity activity;
  private final int layoutRes;

  PermissionListAdapter(Context context, AskPermissionsActivity activity, int layoutRes, List<PermissionItem> items) {
    super(context, layoutRes, items);
    this.activity = activity;
    this.layoutRes = layoutRes;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A recycled row is reused as is. Both text views are set below on every call, so no old text
    // stays.
    View row = (convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutRes, parent, false));

    PermissionItem item = getItem(position);

    // When the item is required, this label is passed as the format argument of
    // commons_permission_required.
    String label = activity.getString(item.getPermission().getStringResId());
    ((TextView) row.findViewById(R.id.commons_permission_item_name)).setText(item.isRequired()
        ? activity.getString(R.string.commons_permission_required, label) : label);

    // Granted, denied (may be asked again), or denied for good (only the app settings can change it).
    int status;
    if (item.getStatus() == PackageManager.PERMISSION_GRANTED) {
      status = R.string.commons_permission_status_granted;
    } else if (item.isShowAgain()) {
      status = R.string.commons_permission_status_denied;
    } else {
      status = R.string.commons_permission_status_denied_permanently;
    }
    ((TextView) row.findViewById(R.id.commons_permission_item_status)).setText(status);

    return row;
  }
}
