/*
 * Stand-in for com.google.zxing.client.android.FinishListener of the Android barcode-scanner
 * client: a dialog listener that finishes the given activity on click or cancel.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

  private final Activity activityToFinish;

  public FinishListener(Activity activityToFinish) {
    this.activityToFinish = activityToFinish;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    activityToFinish.finish();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activityToFinish.finish();
  }
}
