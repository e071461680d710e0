/*
 * Defers one attempt to send a built key sequence: when run, it passes the sequence, its flag and
 * list index back to InputSender.sendDataDelayed with one fewer retry, so each scheduled run uses
 * up one retry.
 */
package com.milerio.android.barcodekbd;

import com.milerio.android.barcodekbd.keys.SequenceBuilder;

class DelayedCaptureRunnable implements Runnable {
  final SequenceBuilder result;
  final boolean enabled;
  final int retryCount;
  final int index;
  final InputSender owner;
  
  DelayedCaptureRunnable(InputSender sender, SequenceBuilder builder, boolean disable, int retries, int listIndex) {
    owner = sender;
    result = builder;
    enabled = disable;
    retryCount = retries;
    index = listIndex;
  }
  
  @Override
  public void run() {
    owner.sendDataDelayed(result, enabled, retryCount - 1, index);
  }
}
