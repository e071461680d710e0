/*
 * Holds a check limit and a count; the count starts at the limit.
 */
package com.milerio.android.permission;

class OpenCounter {

  int max;
  int count;

  OpenCounter(PermissionRequest that, int maximumCount, PermissionStub key) {
    this.max = maximumCount;
    this.count = max;
  }
}
