/*
 * Stand-in for com.google.zxing.client.android.InactivityTimer of the Android barcode-scanner
 * client: finishes the activity after five minutes without activity.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable finishTask;

  public InactivityTimer(Activity activity) {
    finishTask = activity::finish;
    onActivity();
  }

  /**
   * There is no power-state receiver here, unlike the client, which stops this timer while the
   * device is plugged in.
   */
  public synchronized void onActivity() {
    handler.removeCallbacks(finishTask);
    handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
  }

  public synchronized void onPause() {
    handler.removeCallbacks(finishTask);
  }

  public synchronized void onResume() {
    onActivity();
  }

  public void shutdown() {
    handler.removeCallbacks(finishTask);
  }
}
