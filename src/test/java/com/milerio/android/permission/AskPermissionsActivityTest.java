/*
 * Walks the permission flow in Robolectric. PermissionRequest.checkPermissions starts
 * AskPermissionsDialog with the missing permissions, the dialog's yes button starts
 * AskPermissionsActivity, its accept-all button requests the permissions, and after the result the
 * camera row shows as granted. A second test shows that one request object reports true again only
 * after a number of calls set by the second argument of getInstance. The static instance field is
 * cleared before each test, so no state from an earlier test's application carries over.
 */
package com.milerio.android.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;
import java.util.List;

/** Missing permissions open the dialog, the dialog opens the list of the app's permissions, the list asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AskPermissionsActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void newProcess() {
    // the manager lives as long as the process; each test has a fresh application
    ReflectionHelpers.setStaticField(PermissionRequest.class, "instance", null);
  }

  @Test
  public void missingCameraLeadsToTheListThatAsksForIt() {
    // as the keyboard checks on each input view, here without rewind
    assertTrue(PermissionRequest.getInstance(app, 0).checkPermissions());
    Intent dialogIntent = shadowOf(app).getNextStartedActivity();
    assertEquals(AskPermissionsDialog.class.getName(), dialogIntent.getComponent().getClassName());
    // The missing permissions travel as a serializable EnumSet extra, read here with a raw cast.
    assertTrue(((EnumSet) dialogIntent.getSerializableExtra(AskPermissionsDialog.EXTRA_MISSING_PERMISSIONS)).contains(Permission.CAMERA));

    AskPermissionsDialog dialog = Robolectric.buildActivity(AskPermissionsDialog.class, dialogIntent).setup().get();
    String text = ((TextView) dialog.findViewById(R.id.commons_ask_permission_dialog_text)).getText().toString();
    assertTrue(text.contains(dialog.getString(R.string.commons_permission_camera)));
    dialog.findViewById(R.id.commons_ask_permission_dialog_button_yes).performClick();
    // Idling the main looper runs the work posted by the click, so the list activity's start is
    // recorded before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent listIntent = shadowOf(app).getNextStartedActivity();
    assertEquals(AskPermissionsActivity.class.getName(), listIntent.getComponent().getClassName());

    AskPermissionsActivity list = Robolectric.buildActivity(AskPermissionsActivity.class, listIntent).setup().get();
    ListView rows = list.getListView();
    // The list holds one row for every permission in PermissionList, not only for the missing
    // ones.
    assertEquals(PermissionList.getPermissions().size(), rows.getAdapter().getCount());
    list.findViewById(R.id.commons_permissions_accept_all_button).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
    // The result below is delivered with this same request code.
    assertEquals(999900, request.requestCode);
    assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.CAMERA));

    // The grant is made in the shadow before the callback, so any check of the package state
    // agrees with the result passed in.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    list.onRequestPermissionsResult(999900, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      if (((PermissionItem) rows.getAdapter().getItem(i)).getPermission() == Permission.CAMERA) {
        // Each row's view is built again from the adapter, so the status text reflects the data
        // after the result, not a view drawn before it.
        TextView status = rows.getAdapter().getView(i, null, rows).findViewById(R.id.commons_permission_item_status);
        assertEquals(list.getString(R.string.commons_permission_status_granted), status.getText().toString());
      }
    }
  }

  @Test
  public void keyboardOpensTheDialogAgainOnlyAfterTheRewindCount() {
    // With a count of 2, the first call returns true, the next two return false and the fourth
    // returns true, so two calls are skipped after each one that reports missing permissions.
    PermissionRequest request = PermissionRequest.getInstance(app, 2);
    assertTrue(request.checkPermissions());
    assertFalse(request.checkPermissions());
    assertFalse(request.checkPermissions());
    assertTrue(request.checkPermissions());
  }
}
