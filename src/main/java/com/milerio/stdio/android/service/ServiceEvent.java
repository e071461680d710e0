package com.milerio.stdio.android.service;

/**
 * Each ordinal is sent as Message.what and mapped back with values() in EventHandler. The trailing
 * comments give the payload in arg1, arg2 and obj.
 */
enum ServiceEvent {
	SERVICE_CONNECTED,

	SERVICE_DISCONNECTED,

	ERROR,			// int handle, app.stdio.platform.ErrorResult error

	STATE_CHANGED, 		// int handle, DeviceState state

	CONNECTING,		// int handle, int sleeptime
	CONNECTED,		// int handle
	CONNECTION_FAILED,	// int handle, app.stdio.platform.ErrorResult error
	CONNECTION_LOST,	// int handle, app.stdio.platform.ErrorResult error

	CLIENT_CONNECTED,	// int handle, ClientInfo clientInfo
	CLIENT_DISCONNECTED,	// int handle, ClientInfo clientInfo

	DATA_RECEIVED,		// int handle, int size
	DATA_SENT,		// int handle, int size
}
