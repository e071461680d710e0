/*
 * Receives the bind result for StdIOClient, updates its shared service and state fields, then
 * tells the client's callback.
 */
package com.milerio.stdio.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionListener implements ServiceConnection {
	final StdIOClient owner;

	ServiceConnectionListener(StdIOClient context) {
		owner = context;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder binder) {

		// Casting to LocalBinder assumes the binding is to the in-process StdIOLocalService.
		owner.service = ((LocalBinder)binder).service;
		owner.state = ServiceState.CONNECTED;
		owner.logger.warn("ServiceState.CONNECTED"); //$NON-NLS-1$
		// Registered before notifying, so service events reach the handler from then on.
		owner.service.setCallback(owner.callback);
		if (owner.callback != null)
			owner.callback.onServiceConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.state = ServiceState.DISCONNECTED;
		owner.service = null;
		owner.logger.warn("ServiceState.DISCONNECTED"); //$NON-NLS-1$
		if (owner.callback != null)
			owner.callback.onServiceDisconnected();
	}
}
