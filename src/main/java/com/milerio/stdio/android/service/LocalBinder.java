package com.milerio.stdio.android.service;

import android.os.Binder;

/**
 * Class used for the client Binder.  Because we know this service always
 * runs in the same process as its clients, we don't need to deal with IPC.
 */
public class LocalBinder extends Binder {
	/**
	 * Direct reference to the service, so clients call it without IPC.
	 */
	final StdIOLocalService service;

	public LocalBinder(StdIOLocalService service) {
		this.service = service;
	}

}
