/*
 * Runs as an Android bound service that owns every open StdIoDevice and serves StdIOClient calls
 * through LocalBinder. Devices sit in a list indexed by their handle. Closing a device nulls its
 * slot rather than removing it, so other handles stay valid and no handle is reused until release
 * clears the list. Operations report failures by returning a Result that carries the exception
 * instead of throwing it, and StdIOClient turns those into thrown exceptions. Devices are given
 * the one CallbackDispatcher, so their events reach whichever EventHandler is currently set.
 */
package com.milerio.stdio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.device.status.DeviceNotConfiguredException;
import app.device.status.DeviceNotStartedException;
import app.device.status.DeviceNotStoppedException;
import app.device.status.InvalidHandleException;
import app.device.status.NoClientResultException;
import app.device.status.UnexpectedResultException;
import app.stdio.platform.Result;
import comm.channel.DeviceSettings;
import comm.channel.StdIoDevice;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.List;

public class StdIOLocalService extends Service {
	private static final Logger logger = LoggerRegistry.getLogger("StdIO");

	private final IBinder binder = new LocalBinder(this);

	/**
	 * Passed to every device created here; release clears and nulls it, after which setCallback
	 * does nothing.
	 */
	CallbackDispatcher callbacks = new CallbackDispatcher();

	private List devices = new ArrayList();
	/**
	 * Counts non-null slots, not list size: opening handles 0, 1 and 2, then closing 1, leaves
	 * size 3 and count 2.
	 */
	private int deviceCount = 0;

	public void release() {
		int i;
		StdIoDevice device;

		// Closed slots hold null and are skipped.
		for (i = 0; i < devices.size(); i++) {
			device = (StdIoDevice)devices.get(i);
			if (device != null) device.dispose();
		}
		devices.clear();

		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
		}
	}

	public int getDeviceCount() {
		return deviceCount;
	}

	public Result closeDevice(int device) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());
		// A device whose state cannot start is treated as still running, so it must be stopped
		// before closing.
		if (!((StdIoDevice)devices.get(device)).getState().canStart())
			return new Result(new DeviceNotStoppedException());

		((StdIoDevice)devices.get(device)).dispose();
		// Nulling keeps later indexes fixed; the next openDevice still takes index devices.size().
		devices.set(device, null);

		deviceCount--;

		return new Result();
	}

	public Result getDeviceInfo(int device) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());
		return new Result(((StdIoDevice)devices.get(device)).getSettings());
	}

	public Result startDevice(int device) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());
		try {
			((StdIoDevice)devices.get(device)).start();
		} catch (DeviceNotConfiguredException errorcode) {
			return new Result(errorcode);
		} catch (DeviceNotStoppedException errorcode) {
			return new Result(errorcode);
		}
		return new Result();
	}

	public Result stopDevice(int device) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());
		try {
			((StdIoDevice)devices.get(device)).stop();
		} catch (DeviceNotStartedException errorcode) {
			return new Result(errorcode);
		} 
		return new Result();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		logger.warn("bind service"); //$NON-NLS-1$
		return binder;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		logger.warn("destroy service"); //$NON-NLS-1$
		release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		logger.warn("start service"); //$NON-NLS-1$
		// START_STICKY asks the system to recreate the service if it is killed after being
		// started.
		return START_STICKY;
	}

	public Result getDeviceStatus(int handle) {
		if (!isOpen(handle))
			return new Result(new InvalidHandleException());
		return new Result(((StdIoDevice)devices.get(handle)).getState());
	}

	public void setCallback(EventHandler callback) {
		if (callbacks != null) {
			callbacks.setHandler(callback);
		}
	}

	/**
	 * Out-of-range, negative and closed handles all count as not open.
	 */
	public boolean isOpen(int handle) {
		return handle >= 0 && handle < devices.size() && devices.get(handle) != null;
	}

	public Result openDevice(DeviceSettings settings) {
		// The new handle is the index the device will occupy after add, so get(handle) finds it.
		int newHandle = devices.size();

		StdIoDevice newDevice = new StdIoDevice(newHandle, settings, callbacks);

		if (devices.add(newDevice)) {
			deviceCount++;
			return new Result(newHandle);
		} else {
			return new Result(new UnexpectedResultException());
		}
	}

	public Result reconfigureDevice(int device, DeviceSettings settings) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());
		if (!((StdIoDevice)devices.get(device)).getState().canStart())
			return new Result(new DeviceNotStoppedException());

		StdIoDevice oldDevice = ((StdIoDevice)devices.get(device));
		// The replacement keeps the same handle and shares the dispatcher. The old device is
		// disposed and its slot overwritten, so deviceCount stays unchanged.
		StdIoDevice newDevice = new StdIoDevice(device, settings, callbacks);
		oldDevice.dispose();
		devices.set(device, newDevice);
		return new Result();
	}

	public Result readData(int device, boolean block) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());

		// block is currently always true
		byte[] data = null;

		try {
			data = ((StdIoDevice)devices.get(device)).fetchNextPacket(block);
		} catch (DeviceNotStartedException errorcode) {
			return new Result(errorcode);
		}

		return new Result(data);
	}

	/**
	 * scannerModelName is passed to the device unchanged; StdIOClient always passes null.
	 */
	public Result writeData(int device, byte[] data, String scannerModelName) {
		if (!isOpen(device))
			return new Result(new InvalidHandleException());

		try {
			((StdIoDevice)devices.get(device)).writeString(data, scannerModelName);
		} catch (DeviceNotStartedException errorcode) {
			return new Result(errorcode);
		} catch (NoClientResultException errorcode) {
			return new Result(errorcode);
		}
		return new Result();
	}
}
