package com.milerio.stdio.android.service;

import app.stdio.platform.ErrorResult;
import comm.channel.DeviceState;

/**
 * Receives service and device events. Through StdIOClient, every call arrives via EventHandler on
 * the thread that created the client, never directly from a device thread. The device argument is
 * a handle from openDevice. A handle keeps naming the same slot, even across reconfigureDevice,
 * and closed handles are not handed out again. Events raised while the service has no handler set
 * are dropped, not queued.
 */
public interface StdIOListener {
	/**
	 * Callback function that notifies on service connection.
	 */

	void onServiceConnected();

	/**
	 * Callback function that notifies on service disconnection.
	 */
	void onServiceDisconnected();

	/**
	 * Callback function that notifies on device error.
	 * 
	 * @param	device
	 * 			The device id returned from openDevice(DeviceSettings)  
	 * 
	 * @param   error 
	 * 			The error that occurred 
	 */
	void onError(int device, ErrorResult error);

	/**
	 * Callback function that notifies on device status change.
	 * 
	 * @param	device 
	 *			The device id returned from openDevice(DeviceSettings) 
	 * 
	 * @param   state 
	 *			The new device state
	 */
	void onStateChanged(int device, DeviceState state);

	/**
	 * Callback function that notifies on connecting to a device.
	 * 
	 * @param   device 
	 *			The device id returned from openDevice(DeviceSettings) 
	 * 
	 * @param   sleeptime 
	 * 			The time it will take until the next connecting attempt
	 */
	void onConnecting(int device, int sleeptime);

	/**
	 * Callback function that notifies on a successful connection.
	 * 
	 * @param   device 
	 *          The device id returned from openDevice(DeviceSettings)
	 */
	void onConnected(int device);

	/**
	 * Callback function that notifies on connection failure.
	 * 
	 * @param   device 
	 * 			The device id returned from openDevice(DeviceSettings)
	 * 
	 * @param   error
	 * 			The error that occurred
	 */
	void onConnectionFailed(int device, ErrorResult error);

	/**
	 * Callback function that notifies on connection loss.
	 * 
	 * @param   device
	 * 			The device id returned from openDevice(DeviceSettings)
	 * 
	 * @param   error 
	 * 			The error that occurred
	 */
	void onConnectionLost(int device, ErrorResult error);

	/**
	 * Callback function that notifies on client connection.
	 * 
	 * @param   device 
	 * 			The device id returned from openDevice(DeviceSettings)
	 * 
	 * @param   client 
	 *			string representation
	 *
	 * @see	  StdIOClient#openDevice(comm.channel.DeviceSettings)  
	 */
	void onClientConnected(int device, String client);

	/**
	 * Callback function that notifies on client disconnection.
	 * 
	 * @param   device
	 * 			The device id returned from openDevice(DeviceSettings)
	 * 
	 * @param   client 
	 *			string representation
	 *
	 * @see	  StdIOClient#openDevice(comm.channel.DeviceSettings)
	 */
	void onClientDisconnected(int device, String client);

	/**
	 * Callback function that notifies on data sent.
	 * 
	 * @param   device
	 * 			The device id returned from openDevice(DeviceSettings)
	 * 
	 * @param   size 
	 * 			The size of data sent in bytes
	 * 
	 * @see	  StdIOClient#writeData(int, byte[], int, int)
	 */
	void onDataSent(int device, int size);

	/**
	 * Callback function that notifies on data received.
	 * 
	 * @param   device 
	 * 			The device id returned from openDevice(DeviceSettings)
	 * 
	 * @param   size 
	 * 			The size of data received in bytes
	 * 
	 * @see	  StdIOClient#readData(int)
	 */
	void onDataReceived(int device, int size);
}
