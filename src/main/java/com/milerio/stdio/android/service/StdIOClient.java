package com.milerio.stdio.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import app.device.status.DeviceNotConfiguredException;
import app.device.status.DeviceNotStartedException;
import app.device.status.DeviceNotStoppedException;
import app.device.status.InvalidHandleException;
import app.device.status.NoClientResultException;
import app.device.status.ResultCode;
import app.device.status.ServiceNotConnectedException;
import app.device.status.UnexpectedResultException;
import app.stdio.platform.Result;
import comm.channel.DeviceSettings;
import comm.channel.DeviceState;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Client-side wrapper. Each call checks the shared connection state, then turns the service's
 * Result error codes into checked exceptions.
 */
public class StdIOClient implements DeviceApi {
	final static Logger logger = LoggerRegistry.getLogger("StdIO"); //$NON-NLS-1$

	EventHandler callback = null;
	protected ServiceConnection connection = new ServiceConnectionListener(this);
	/**
	 * Static, so all StdIOClient instances share one service reference and one connection state.
	 * The callback is per instance.
	 */
	static StdIOLocalService service = null;
	static ServiceState state = ServiceState.DISCONNECTED;
	private static ServiceConnection boundConnection = null;

	/**
	 * This class encapsulates the access to the StdIO service.
	 * 
	 * @param   listener 
	 *          Receives the events of the service
	 * 
	 */
	public StdIOClient(StdIOListener listener) {
		// Wraps the listener in a new EventHandler and, if already connected, registers it with
		// the service. A previous handler has its listener cleared, so its queued events are
		// dropped.
		if (callback == null || callback.getListener() != listener) {

			EventHandler newCallback = new EventHandler(listener);
			if (state == ServiceState.CONNECTED) {
				service.setCallback(newCallback);
			}
			if (callback != null)
				callback.clearListener();
			callback = newCallback;
		}
	}

	public void closeDevice(int device) throws DeviceNotStoppedException, InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) {
			throw new ServiceNotConnectedException();
		}
		Result res = service.closeDevice(device);
		// Only INVALID_HANDLE and DEVICE_NOT_STOPPED are mapped to exceptions; any other code
		// returns normally.
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) {
			throw new InvalidHandleException();
		}
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_STOPPED) {
			throw new DeviceNotStoppedException();
		}
	}

	/**
	 * @param device  
	 * @throws InvalidHandleException
	 * @throws ServiceNotConnectedException 
	 */
	public DeviceSettings getSettings(int device) throws InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) {
			throw new ServiceNotConnectedException();
		}
		Result res = service.getDeviceInfo(device);
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) {    
			throw new InvalidHandleException();
		}
		return res.getSettings();
	}

	/**
	 * Start a device
	 * 
	 * @param   device 
	 *          The device id returned from openDevice(DeviceSettings)
	 * 
	 * @throws  InvalidHandleException
	 *             if the specified device is invalid
	 * @throws  DeviceNotConfiguredException
	 *             if the specified device is not configured
	 * @throws  DeviceNotStoppedException 
	 *             if the specified device has already started
	 * @throws ServiceNotConnectedException 
	 * 
	 * @see   StdIOClient#openDevice(DeviceSettings)
	 */
	public void startDevice(int device) throws DeviceNotConfiguredException, DeviceNotStoppedException, InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) {
			throw new ServiceNotConnectedException();
		}
		Result res = service.startDevice(device);
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) {    
			throw new InvalidHandleException();
		}
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_CONFIGURED) {
			throw new DeviceNotConfiguredException();
		}
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_STOPPED) {
			throw new DeviceNotStoppedException();
		}
	}

	/**
	 * Stop a device
	 * 
	 * @param   device 
	 *          The device id returned from openDevice(DeviceSettings)
	 * @throws  InvalidHandleException
	 *             if the specified device is invalid 
	 * @throws  DeviceNotStartedException
	 *             if the specified device is not started
	 * @throws ServiceNotConnectedException              
	 * 
	 * @see   StdIOClient#closeDevice(int)
	 * @see   StdIOClient#openDevice(DeviceSettings)
	 */
	public void stopDevice(int device) throws DeviceNotStartedException, InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) {
			throw new ServiceNotConnectedException();
		}
		Result res = service.stopDevice(device);
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) {    
			throw new InvalidHandleException();
		}
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_STARTED) {
			throw new DeviceNotStartedException();
		}
	}

	/**
	 * The handler is detached before unbinding, so service events stop reaching this listener.
	 */
	public void disconnect(Context context) {
		if (callback != null) {

			if (state == ServiceState.CONNECTED) {
				service.setCallback(null);
			}

			callback.clearListener();
			callback = null;
		}
		// Covers CONNECTING as well as CONNECTED and relies on the declaration order of
		// ServiceState. A bind that is still pending is released as well.
		if ((state.ordinal() >= ServiceState.CONNECTING.ordinal())) {
			// Unbinds through the application context, the same context connect bound through.
			context.getApplicationContext().unbindService(boundConnection);
			boundConnection = null;
			state = ServiceState.DISCONNECTED;
			service = null;
			logger.warn("ServiceState.DISCONNECTED"); //$NON-NLS-1$
		}
	}

	public DeviceState getState(int handle) throws InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		Result res = service.getDeviceStatus(handle);
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) 
			throw new InvalidHandleException();
		return res.getDeviceState();
	}

	public void connect(Context context) {
		// Calls while CONNECTING or CONNECTED do nothing. The state stays CONNECTING until
		// onServiceConnected runs.
		if (state == ServiceState.DISCONNECTED) {
			Intent intent = new Intent(context.getApplicationContext(), StdIOLocalService.class);
			context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE); // Starts the service and connects to it, creating it if necessary.
			boundConnection = connection;
			state = ServiceState.CONNECTING;
			logger.warn("ServiceState.CONNECTING"); //$NON-NLS-1$
		}
	}


	/**
	 * Get the current number of devices that are open
	 * 
	 * @return the number of open devices
	 * @throws ServiceNotConnectedException 
	 */
	public int getDeviceCount() throws ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		return service.getDeviceCount();
	}

	/**
	 * Test if a device is currently open
	 * 
	 * @param   device 
	 *             The device id returned from openDevice(DeviceSettings)
	 * @return whether the device is open
	 * @throws ServiceNotConnectedException 
	 * 
	 */
	public boolean isOpen(int device) throws ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		return service.isOpen(device);
	}

	/**
	 * Read the next packet of data received via a device
	 * 
	 * @param   handle 
	 *             The device id returned from openDevice(DeviceSettings)
	 * @return the received data
	 * 
	 * @throws  DeviceNotStartedException
	 *             if the specified device is not started 
	 * @throws  InvalidHandleException
	 *             if the specified device is invalid
	 * @throws ServiceNotConnectedException 
	 * 
	 * @see   StdIOClient#closeDevice(int)
	 * @see   StdIOClient#openDevice(DeviceSettings)
	 */
	public byte[] readData(int handle) throws DeviceNotStartedException, InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		// Always reads in blocking mode.
		Result res = service.readData(handle, true);
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) 
			throw new InvalidHandleException();
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_STARTED) 
			throw new DeviceNotStartedException();
		return res.getBytes();
	}

	/**
	 * Open a new device
	 * 
	 * @throws  UnexpectedResultException
	 *             if the specified device cannot be opened
	 * @throws ServiceNotConnectedException 
	 * 
	 * @see	  StdIOClient#startDevice(int)
	 */
	public int openDevice(DeviceSettings settings) throws ServiceNotConnectedException, UnexpectedResultException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		// Null settings are rejected before the service is reached.
		if (settings == null) throw new NullPointerException("No device settings!"); //$NON-NLS-1$
		// The service receives a new DeviceSettings built from the argument, never the caller's
		// own object.
		Result res = service.openDevice(new DeviceSettings(settings));
		if (res.getErrorCode() == ResultCode.UNEXPECTED) 
			throw new UnexpectedResultException();
		return res.getInt();
	}

	public void reconfigureDevice(int handle, DeviceSettings settings) throws DeviceNotStoppedException, InvalidHandleException, ServiceNotConnectedException, UnexpectedResultException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		if (settings == null) throw new NullPointerException("No device settings!"); //$NON-NLS-1$
		Result res = service.reconfigureDevice(handle, new DeviceSettings(settings));
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) {    
			throw new InvalidHandleException();
		}
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_STOPPED) {    
			throw new DeviceNotStoppedException();
		}
		if (res.getErrorCode() == ResultCode.UNEXPECTED) 
			throw new UnexpectedResultException();
	}

	public void writeData(int device, byte[] data, int offset, int size) throws NoClientResultException, DeviceNotStartedException, InvalidHandleException, ServiceNotConnectedException {
		if (state != ServiceState.CONNECTED) 
			throw new ServiceNotConnectedException();
		if (data == null) throw new NullPointerException("No data buffer!"); //$NON-NLS-1$
		// Offset 0 is accepted for an empty array so that a zero-length write is possible.
		// Otherwise the offset must lie inside the array.
		if (offset < 0 || (data.length > 0 && offset >= data.length)) throw new InvalidParameterException("Invalid offset!"); //$NON-NLS-1$
		// Example: data.length 10, offset 4, size 6 copies bytes 4..9, while size 7 is rejected.
		if (size < 0 || size + offset > data.length) throw new IllegalArgumentException("Invalid length!"); //$NON-NLS-1$
		// Only the selected range is sent, in a new array.
		byte[] dataToSend = Arrays.copyOfRange(data, offset, offset + size);
		Result res = service.writeData(device, dataToSend, null);
		if (res.getErrorCode() == ResultCode.INVALID_HANDLE) {    
			throw new InvalidHandleException();
		}
		if (res.getErrorCode() == ResultCode.DEVICE_NOT_STARTED) {    
			throw new DeviceNotStartedException();
		}
		if (res.getErrorCode() == ResultCode.NO_CLIENT_CONNECTED) {    
			throw new NoClientResultException();
		}
	}
}
