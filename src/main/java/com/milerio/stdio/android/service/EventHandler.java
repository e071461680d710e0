/*
 * Moves StdIOListener callbacks onto this Handler's message queue. Each callback method packs its
 * arguments into a Message whose what is the ServiceEvent ordinal. handleMessage later unpacks it
 * and calls the wrapped listener on the Looper thread the handler is bound to. Handles go in arg1,
 * sizes and sleep times in arg2, and errors, states or ClientInfo in obj. Once the listener is
 * cleared, messages already queued are discarded when they arrive.
 */
package com.milerio.stdio.android.service;

import android.os.Handler;
import android.os.Message;

import app.stdio.platform.ErrorResult;
import comm.channel.DeviceState;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

public class EventHandler extends Handler implements StdIOListener {
	private static final Logger logger = LoggerRegistry.getLogger("StdIO"); //$NON-NLS-1$

	/**
	 * Set to null by clearListener; handleMessage then drops every event instead of delivering it.
	 */
	private StdIOListener listener;


	public EventHandler(StdIOListener listener) {
		this.listener = listener;
	}


	private void sendMessage2(ServiceEvent event, Object obj, int arg1, int arg2) {
		logger.warn("sendMessage(" + event + ")"); //$NON-NLS-1$
		// obtainMessage takes a pooled Message with this handler as target and the event ordinal
		// as what, which handleMessage maps back through ServiceEvent.values().
		Message msg = obtainMessage(event.ordinal());
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		// Delivery is asynchronous: the caller returns at once and the listener runs later on the
		// handler's thread.
		msg.sendToTarget();
	}

	@Override
	public void onServiceConnected() {
		sendMessage2(ServiceEvent.SERVICE_CONNECTED, null, 0, 0);
	}

	public void clearListener() {
		listener = null;
	}

	public StdIOListener getListener() {
		return listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// The field is read once so that a clearListener on another thread, between the null check
		// and the call, cannot cause a NullPointerException.
		StdIOListener listener = this.listener;
		if (listener != null) {
			// Relies on ServiceEvent declaration order; for example ERROR is ordinal 2, so what 2
			// becomes ERROR again.
			ServiceEvent event = ServiceEvent.values()[msg.what];

			switch (event) {
			case SERVICE_CONNECTED:
				listener.onServiceConnected();
				break;

			case SERVICE_DISCONNECTED:
				listener.onServiceDisconnected();
				break;

			case ERROR:
				listener.onError(msg.arg1, (ErrorResult)msg.obj);
				break;

			case STATE_CHANGED:
				listener.onStateChanged(msg.arg1, (DeviceState)msg.obj);
				break;

			case CONNECTING:
				listener.onConnecting(msg.arg1, msg.arg2);
				break;

			case CONNECTED:
				listener.onConnected(msg.arg1);
				break;

			case CONNECTION_FAILED:
				listener.onConnectionFailed(msg.arg1, (ErrorResult)msg.obj);
				break;

			case CONNECTION_LOST:
				listener.onConnectionLost(msg.arg1, (ErrorResult)msg.obj);
				break;

			case CLIENT_CONNECTED:
				// Client names travel wrapped in ClientInfo, built by onClientConnected and
				// onClientDisconnected.
				ClientInfo ci = (ClientInfo)msg.obj;
				listener.onClientConnected(msg.arg1, ci.name);
				break;

			case CLIENT_DISCONNECTED:
				ci = (ClientInfo)msg.obj;
				listener.onClientDisconnected(msg.arg1, ci.name);
				break;

			case DATA_RECEIVED:
				listener.onDataReceived(msg.arg1, msg.arg2);
				break;

			case DATA_SENT:
				listener.onDataSent(msg.arg1, msg.arg2);
				break;
			}
		}
	}

	@Override
	public void onError(int handle, ErrorResult error) {
		sendMessage2(ServiceEvent.ERROR, error, handle, 0);
	}

	@Override
	public void onConnectionFailed(int handle, ErrorResult err) {
		sendMessage2(ServiceEvent.CONNECTION_FAILED, err, handle, 0);
	}

	@Override
	public void onClientDisconnected(int handle, String info) {
		sendMessage2(ServiceEvent.CLIENT_DISCONNECTED, new ClientInfo(this, info, null), handle, 0);
	}

	@Override
	public void onDataSent(int handle, int size) {
		sendMessage2(ServiceEvent.DATA_SENT, null, handle, size);
	}

	@Override
	public void onDataReceived(int handle, int size) {
		sendMessage2(ServiceEvent.DATA_RECEIVED, null, handle, size);
	}

	@Override
	public void onServiceDisconnected() {
		sendMessage2(ServiceEvent.SERVICE_DISCONNECTED, null, 0, 0);
	}

	@Override
	public void onStateChanged(int handle, DeviceState state) {
		sendMessage2(ServiceEvent.STATE_CHANGED, state, handle, 0);
	}

	@Override
	public void onConnecting(int handle, int sleeptime) {
		sendMessage2(ServiceEvent.CONNECTING, null, handle, sleeptime);
	}

	@Override
	public void onConnected(int handle) {
		sendMessage2(ServiceEvent.CONNECTED, null, handle, 0);
	}

	@Override
	public void onConnectionLost(int handle, ErrorResult err) {
		sendMessage2(ServiceEvent.CONNECTION_LOST, err, handle, 0);
	}

	@Override
	public void onClientConnected(int handle, String info) {
		sendMessage2(ServiceEvent.CLIENT_CONNECTED, new ClientInfo(this, info, null), handle, 0);
	}
}
