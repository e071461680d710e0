package com.milerio.android.permission;

/**
 * Empty marker type taken by the constructors of {@link PermissionBroadcastReceiver} and {@link OpenCounter}.
 */
class PermissionStub {
}
