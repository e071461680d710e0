/*
 * Three ordered connection states, from disconnected through connecting to connected.
 */
package com.milerio.stdio.android.service;

/**
 * Connection state of StdIOClient to the service. StdIOClient compares ordinals, so the order
 * matters.
 */
enum ServiceState {
	DISCONNECTED,
	CONNECTING,
	CONNECTED;
}
