/*
 * Defers one retry of sending a resolved scan result: when run, it calls back into InputSender
 * with the same resolver and list index and one fewer retry left.
 */
package com.milerio.android.barcodekbd;

import com.milerio.android.barcodekbd.scandata.ScanDataResolver;

class DecodeRetryRunnable implements Runnable {
  final ScanDataResolver request;
  final int retryCount;
  final int index;
  final InputSender owner;

  DecodeRetryRunnable(InputSender sender, ScanDataResolver resolver, int retries, int listIndex) {
    owner = sender;
    request = resolver;
    retryCount = retries;
    index = listIndex;
  }

  @Override
  public void run() {
    owner.sendResultDelayed(request, retryCount - 1, index);
  }
}
