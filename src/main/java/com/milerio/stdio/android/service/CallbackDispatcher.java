/*
 * Holds at most one EventHandler and forwards device notifications to it. Each call runs under
 * this object's lock, so a concurrent setHandler or clear cannot swap the handler mid-call. Every
 * notification method does nothing while no handler is set. The three error variants wrap the
 * CombinedException in an ErrorResult before forwarding.
 */
package com.milerio.stdio.android.service;

import app.stdio.platform.ErrorResult;
import app.device.status.CombinedException;
import comm.channel.DeviceState;

public class CallbackDispatcher {

	/**
	 * Null until setHandler is called, and null again after clear; notifications arriving then are
	 * dropped, not queued.
	 */
	private EventHandler handler = null;

	public CallbackDispatcher() {
	}

	public synchronized void clear() {
		handler = null;
	}

	public synchronized void onFatalError(int handle, CombinedException errorCode) {
		if (handler != null)
			handler.onConnectionLost(handle, new ErrorResult(errorCode));
	}

	public synchronized void onTransportError(int handle, CombinedException errorCode) {
		if (handler != null)
			handler.onError(handle, new ErrorResult(errorCode));
	}

	public synchronized void setHandler(EventHandler handler) {
		this.handler = handler;
	}

	/**
	 * The client is turned into a string with toString, so a null client throws
	 * NullPointerException here.
	 */
	public synchronized void onDataReceived(int handle, Object client) {
		if (handler != null)
			handler.onClientDisconnected(handle, client.toString());
	}

	public synchronized void onDataWritten(int handle, int size) {
		if (handler != null)
			handler.onDataSent(handle, size);
	}

	public synchronized void onStateChanged(int handle, DeviceState state) {
		if (handler != null)
			handler.onStateChanged(handle, state);
	}

	public synchronized void onDataBuffered(int handle, int size) {
		if (handler != null)
			handler.onDataReceived(handle, size);
	}

	public synchronized void onPacketsAvailable(int handle, int sleepsize) {
		if (handler != null)
			handler.onConnecting(handle, sleepsize);
	}

	public synchronized void onDeviceOpened(int handle) {
		if (handler != null)
			handler.onConnected(handle);
	}

	public synchronized void onOpenFailed(int handle, CombinedException errorCode) {
		if (handler != null)
			handler.onConnectionFailed(handle, new ErrorResult(errorCode));
	}

	public synchronized void onObjectNotified(int handle,  Object client) {
		if (handler != null)
			handler.onClientConnected(handle, client.toString());
	}
}
