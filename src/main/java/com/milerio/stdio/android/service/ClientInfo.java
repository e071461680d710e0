/*
 * Wraps a client name as a message payload; only name is kept.
 */
package com.milerio.stdio.android.service;

class ClientInfo {
	String name;

	public ClientInfo(EventHandler handler, String name, String string) {
		this.name = name;
	}
}
