/*
 * Declares no members; StdIOClient is shown implementing it.
 */
package com.milerio.stdio.android.service;

public interface DeviceApi {
}
